package com.peltebex.larkjs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;

/**
 * Entry of the web side of the bridge: holds the app's callback for the pages' native requests
 * and passes the SDK's replies ({@code LARKCOMMON_CALL_TO_LARKJS}) on to the open pages.
 */
public class LarkJSController {

    /** Both directions of the bridge require this permission (larksdkcommon's). */
    public static final String BROADCAST_PERMISSION = AppUtils.getAppPackageName() + ".larksdkcommon.permission.sdk_inner";

    public static Js2NativeCallback js2NativeCallback;

    private static BroadcastReceiver replyReceiver;

    /** The application the reply receiver is registered with: once per application. */
    private static Context registeredWith;

    public static void init(Js2NativeCallback callback) {
        js2NativeCallback = callback;
        if (registeredWith != Utils.getApp()) {
            registeredWith = Utils.getApp();
            replyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LarkWebViewNotificationManager.deliver(intent.getStringExtra("data"));
                }
            };
            Utils.getApp().registerReceiver(replyReceiver, new IntentFilter("LARKCOMMON_CALL_TO_LARKJS"), BROADCAST_PERMISSION, null);
        }
    }
}
