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
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
        mWebView.setWebViewClient(new WebViewClient());
        LarkWebViewNotificationManager.register(mWebView);
        String pagePath = getIntent().getStringExtra("pagePath");
        if (!TextUtils.isEmpty(pagePath)) {
            mWebView.loadUrl(pagePath);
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
