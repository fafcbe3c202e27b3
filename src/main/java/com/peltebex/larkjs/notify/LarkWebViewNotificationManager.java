/*
 * Keeps the registered WebViews and carries messages both ways between their pages and the native
 * side. register enables JavaScript and installs a "larkjsNative" object whose postMessage moves
 * each message to the main thread for handle; notify commands get the page's identity hash as
 * webID and are broadcast, while app commands call the callback held by LarkJSController and may
 * answer the sending page. deliver evaluates one data string in every registered page, and
 * unregister broadcasts a detach for that page's webID.
 */
package com.peltebex.larkjs.notify;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltebex.larkjs.Js2NativeCallback;
import com.peltebex.larkjs.LarkJSController;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The open H5 pages and their bridge. A page posts {@code {name, jscallback, params}} to
 * {@code larkjsNative.postMessage}: "larkjs.notify.*" commands go to larksdkcommon by the
 * {@code LARKJS_CALL_TO_LARKCOMMON} broadcast (with the page's webID), "larkjs.app.*" commands to
 * the app's {@link Js2NativeCallback}. Replies and pushes reach the pages as
 * {@code larkjs.onMessage(data)}.
 */
public class LarkWebViewNotificationManager {

    /**
     * CopyOnWriteArraySet lets deliver iterate while another thread registers or unregisters
     * without a ConcurrentModificationException; registering the same WebView twice keeps one
     * entry.
     */
    private static final Set<WebView> webViews = new CopyOnWriteArraySet<>();
    /**
     * JavascriptInterface methods run on a WebView background thread, while evaluateJavascript and
     * other WebView calls must come from the UI thread, so each message passes through this
     * handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static void register(final WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // On API 17 and later only methods annotated @JavascriptInterface are callable from the
        // page, so postMessage is the bridge's single entry point.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handle(webView, message);
                    }
                });
            }
        }, "larkjsNative");
        webViews.add(webView);
    }

    /** The page is gone: its tasks in larksdkcommon are released. */
    public static void unregister(WebView webView) {
        // remove is false for a WebView never registered or already removed, so the detach goes
        // out once per registration.
        if (webViews.remove(webView)) {
            JsonObject params = new JsonObject();
            // The same identity-hash value handle stamps on this page's notify commands, so
            // larksdkcommon can match them up.
            params.addProperty("webID", System.identityHashCode(webView));
            JsonObject command = new JsonObject();
            // A page cannot send this name itself, since handle forwards only names starting with
            // "larkjs.notify.".
            command.addProperty("name", "local.notify.detachedFromWindow");
            command.add("params", params);
            send(command);
        }
    }

    /**
     * Tells every open page the app's language tag.
     */
    public static void handlePushLanguage(String language) {
        JsonObject message = new JsonObject();
        message.addProperty("name", "larkjs.notify.app.language");
        message.addProperty("language", language);
        // For "en" the page receives {"name":"larkjs.notify.app.language","language":"en"} through
        // onMessage.
        deliver(message.toString());
    }

    /** Hands a reply or a push of larksdkcommon to the open pages. */
    public static void deliver(String data) {
        for (WebView webView : webViews) {
            // data is spliced in unquoted, so it must be a JSON expression; the "window.larkjs &&"
            // guard skips a page without that object instead of raising a ReferenceError.
            webView.evaluateJavascript("window.larkjs && larkjs.onMessage(" + data + ")", null);
        }
    }

    private static void send(JsonObject command) {
        Intent intent = new Intent("LARKJS_CALL_TO_LARKCOMMON");
        intent.putExtra("data", command.toString());
        Utils.getApp().sendBroadcast(intent, LarkJSController.BROADCAST_PERMISSION);
    }

    private static void handle(WebView webView, String message) {
        JsonObject command;
        String name;
        JsonObject params;
        try {
            // Non-JSON text, a non-object, a missing name or non-object params all throw a
            // RuntimeException here, and the message is dropped with no reply.
            command = JsonParser.parseString(message).getAsJsonObject();
            name = command.get("name").getAsString();
            // Missing params become an empty object so the webID stamp and the string() lookups
            // still work.
            params = command.has("params") ? command.getAsJsonObject("params") : new JsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (name.startsWith("larkjs.notify.")) {
            // Overwrites any webID the page sent; whatever larksdkcommon sends back arrives
            // through deliver, which reaches every registered page, not this one alone.
            params.addProperty("webID", System.identityHashCode(webView));
            command.add("params", params);
            send(command);
            return;
        }
        // Read once and kept final so the popPage thread uses this callback even if init replaces
        // it later.
        final Js2NativeCallback callback = LarkJSController.js2NativeCallback;
        // Before LarkJSController.init, app commands are dropped without a reply, even when a
        // jscallback is given.
        if (callback == null) {
            return;
        }
        JsonObject reply = new JsonObject();
        switch (name) {
            case "larkjs.app.getCurrentLanguage":
                reply.addProperty("language", callback.getCurrentLanguage());
                break;
            case "larkjs.app.pushDeviceMoreInfo":
                callback.pushDeviceMoreInfo(string(params, "dsn"));
                break;
            case "larkjs.app.pushCommonTimer":
                callback.pushCommonTimer(string(params, "dsn"), string(params, "actionName"), string(params, "schPredicate"));
                break;
            case "larkjs.app.pushCycleTimer":
                callback.pushCycleTimer(string(params, "dsn"));
                break;
            case "larkjs.app.popPage":
                // the back key is sent synchronously, which the main thread may not do
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.popPage();
                    }
                }).start();
                break;
            case "larkjs.app.storage.set":
                callback.storageSet(string(params, "key"), string(params, "value"));
                break;
            case "larkjs.app.storage.get":
                // A null from storageGet is stored as JSON null, giving "value":null in the reply.
                reply.addProperty("value", callback.storageGet(string(params, "key")));
                break;
            case "larkjs.app.storage.delete":
                callback.storageDelete(string(params, "key"));
                break;
            case "larkjs.app.pushCustomWebView":
                callback.pushCustomWebView(string(params, "url"));
                break;
            case "larkjs.app.pushDeviceGroupMoreInfo":
                callback.pushDeviceGroupMoreInfo(string(params, "groupId"), string(params, "groupName"));
                break;
            case "larkjs.app.notifyDevicePropertyChanged":
                // value goes on as its text, e.g. 25 arrives as "25", although the parameter is an
                // Object.
                callback.notifyDevicePropertyChanged(string(params, "dsn"), string(params, "propertyName"), string(params, "value"));
                break;
            case "larkjs.app.notifyDeviceGroupSwitchChanged":
                callback.notifyDeviceGroupSwitchChanged(params.get("groupKey").getAsInt(), params.get("groupSwitch").getAsBoolean());
                break;
            case "larkjs.app.pushSmsAlarm":
                callback.pushSmsAlarm(string(params, "dsn"), string(params, "displayName"), string(params, "subTitle"),
                        string(params, "propertyName"), string(params, "triggerType"), string(params, "compareType"),
                        string(params, "value"), string(params, "content"));
                break;
            case "larkjs.app.pushAddDevice":
                callback.pushAddDevice();
                break;
            default:
                // Code 0 marks an unknown command and keeps the 200 default below from applying.
                reply.addProperty("code", 0);
                reply.addProperty("msg", "unknown command " + name);
        }
        if (command.has("jscallback")) {
            reply.add("jscallback", command.get("jscallback"));
            // E.g. storage.get with jscallback "cb1" answers
            // {"value":"x","jscallback":"cb1","code":200,"msg":"ok"}; without a jscallback no
            // command gets any answer.
            if (!reply.has("code")) {
                reply.addProperty("code", 200);
                reply.addProperty("msg", "ok");
            }
            webView.evaluateJavascript("window.larkjs && larkjs.onMessage(" + reply + ")", null);
        }
    }

    private static String string(JsonObject params, String key) {
        // Null for an absent key or JSON null; numbers and booleans come back as text, e.g. 3
        // becomes "3".
        return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : null;
    }
}
