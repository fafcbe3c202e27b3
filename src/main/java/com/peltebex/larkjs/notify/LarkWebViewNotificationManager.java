package com.peltebex.larkjs.notify;

import android.webkit.WebView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Pushes app-side notifications into the open H5 pages.
 */
public class LarkWebViewNotificationManager {

    private static final Set<WebView> webViews = new CopyOnWriteArraySet<>();

    public static void register(WebView webView) {
        webViews.add(webView);
    }

    public static void unregister(WebView webView) {
        webViews.remove(webView);
    }

    /**
     * Tells every open page the app's language tag.
     */
    public static void handlePushLanguage(String language) {
        for (WebView webView : webViews) {
            webView.evaluateJavascript("window.larkjs && larkjs.onNotify && larkjs.onNotify("
                    + "{\"name\":\"larkjs.notify.app.language\",\"params\":{\"language\":\"" + language + "\"}})", null);
        }
    }
}
