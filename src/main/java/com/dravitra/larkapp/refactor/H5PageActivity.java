package com.dravitra.larkapp.refactor;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;
import com.dravitra.larkapp.R;

/**
 * Shows a web page in a WebView: the "pagePath" extra is its URL (an asset page or a web
 * address), the "title" extra the screen's title. Subclasses may give another layout that holds
 * the same webview.
 */
public class H5PageActivity extends BaseActivity {

    @BindView(R.id.webview)
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_page;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initDefault() {
        super.initDefault();
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        LarkWebViewNotificationManager.register(webView);
        String pagePath = getIntent().getStringExtra("pagePath");
        if (!TextUtils.isEmpty(pagePath)) {
            webView.loadUrl(pagePath);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            LarkWebViewNotificationManager.unregister(webView);
            webView.destroy();
        }
        super.onDestroy();
    }
}
