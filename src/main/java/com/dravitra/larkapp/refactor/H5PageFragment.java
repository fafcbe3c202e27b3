/*
 * Builds a full-size WebView in code and enables JavaScript, DOM storage and file access on it. It
 * registers the view with the notification manager and loads the page path taken from the
 * arguments. onDestroyView unregisters and destroys the view.
 */
package com.dravitra.larkapp.refactor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;

/**
 * A main-screen tab that shows a web page (the tab's page of app.json).
 */
public class H5PageFragment extends Fragment {

    private static final String ARG_PAGE_PATH = "pagePath";

    private WebView webView;

    /**
     * Sets the arguments that onCreateView reads; a fragment made without them makes
     * requireArguments throw.
     */
    public static H5PageFragment newInstance(String pagePath) {
        H5PageFragment fragment = new H5PageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE_PATH, pagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // A plain WebViewClient keeps links that are followed inside this view.
        webView.setWebViewClient(new WebViewClient());
        LarkWebViewNotificationManager.register(webView);
        webView.loadUrl(requireArguments().getString(ARG_PAGE_PATH));
        return webView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the register made in onCreateView before the view is destroyed; nulling the field
        // then drops the destroyed view.
        LarkWebViewNotificationManager.unregister(webView);
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
