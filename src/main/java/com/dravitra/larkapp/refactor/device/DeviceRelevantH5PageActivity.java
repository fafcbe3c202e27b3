/*
 * A device's (or a device group's) H5 page: a full-screen WebView showing the "pagePath" extra,
 * usually a file:// page of the product's unpacked resource zip. As a DeviceRelevantActivity it
 * closes when the device named by match_key goes away. The WebView is registered with
 * larkjs's notification manager while the page is open, so app-side notifications reach it.
 */
package com.dravitra.larkapp.refactor.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;

import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;
import com.dravitra.larkapp.R;

public class DeviceRelevantH5PageActivity extends DeviceRelevantActivity {

    private WebView mWebView;

    public static Intent buildIntent(String matchKey, Context context, String url) {
        Intent intent = buildIntent(matchKey, context, DeviceRelevantH5PageActivity.class);
        intent.putExtra("pagePath", url);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_relevant_h5_page;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initDefault() {
        super.initDefault();
        mWebView = findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The panels are local files that load their own scripts and data beside them.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        // Links stay inside this page instead of opening a browser.
        // Local files outside the panel's own directory are not served to it.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (isOutsidePanel(request.getUrl())) {
                    return new WebResourceResponse("text/plain", "utf-8", null);
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        LarkWebViewNotificationManager.register(mWebView);
        String pagePath = getIntent().getStringExtra("pagePath");
        if (!TextUtils.isEmpty(pagePath)) {
            mWebView.loadUrl(pagePath);
        }
    }

    private boolean isOutsidePanel(Uri uri) {
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String pagePath = getIntent().getStringExtra("pagePath");
        Uri page = pagePath == null ? null : Uri.parse(pagePath);
        if (page == null || !"file".equalsIgnoreCase(page.getScheme())
                || page.getPath() == null || uri.getPath() == null) {
            return true;
        }
        try {
            String root = new File(page.getPath()).getCanonicalFile().getParent();
            String path = new File(uri.getPath()).getCanonicalPath();
            return root == null || !path.startsWith(root + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LarkWebViewNotificationManager.unregister(mWebView);
        // Taken out of the window first, so the destroyed WebView is no longer drawn.
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}
