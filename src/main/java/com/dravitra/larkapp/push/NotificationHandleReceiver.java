/*
 * Handles the "Push_Action" broadcast by parsing the "push_extras" JSON and opening the screen
 * that suits its msg_type. onReceive reads msg_type and data and calls one of three handlers. Each
 * handler first calls checkSession, which relaunches the app and stops the handler when there is
 * no Ayla session or access token. Device alarms find a pid for the device's DSN and pass it to
 * jump2DeviceDetail. That method builds a file: URL to the pid's local detail.html and opens the
 * H5 page, or a download screen when the file is absent.
 */
package com.dravitra.larkapp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaDatum;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.peltebex.larkcore.LarkCoreController;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.famiry.home.MessageListActivity;
import com.dravitra.larkapp.push.beans.PushBeanAlarmSystem;
import com.dravitra.larkapp.push.beans.PushBeanNormalAlarm;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 在接收到通知后，进行数据解析，在通知栏进行点击跳转处理
 */
public class NotificationHandleReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    /**
     * Values of the msg_type field. The four device alarm types share one handler, and any type
     * not listed here is handled like alarm_msg.
     */
    private static final String sMSG_TYPE_ALARM_SYSTEM = "alarm_system";
    private static final String sMSG_TYPE_GUARD_ALARM = "guard_alarm";
    private static final String sMSG_TYPE_KIDNAP_ALARM = "kidnap_alarm";
    private static final String sMSG_TYPE_BATTERY_ALARM = "battery_alarm";
    private static final String sMSG_TYPE_DOORBELL_ALARM = "doorbell";
    private static final String sMSG_TYPE_ALARM_MSG = "alarm_msg";
    private static final String sMSG_TYPE_SYSTEM_MSG = "system_msg";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // A null action throws here, and the catch at the end of the method swallows it.
            if (action.equals("Push_Action")) {
                String data = intent.getStringExtra("push_extras");
                Log.d(TAG, "onReceive: " + data);
                // The extras must be a JSON object with string keys msg_type and data. The data
                // value is itself JSON text, which the matching case parses again with Gson.
                JSONObject jsonObject = new JSONObject(data);
                String msgType = jsonObject.getString("msg_type");
                String realData = jsonObject.getString("data");
                switch (msgType) {
                    case sMSG_TYPE_ALARM_SYSTEM:
                        PushBeanAlarmSystem bean = new Gson().fromJson(realData, PushBeanAlarmSystem.class);
                        handleAlarmSystem(bean);
                        break;
                    case sMSG_TYPE_GUARD_ALARM:
                    case sMSG_TYPE_KIDNAP_ALARM:
                    case sMSG_TYPE_BATTERY_ALARM:
                    case sMSG_TYPE_DOORBELL_ALARM:
                        PushBeanNormalAlarm bean1 = new Gson().fromJson(realData, PushBeanNormalAlarm.class);
                        handleDeviceAlarm(bean1);
                        break;
                    case sMSG_TYPE_ALARM_MSG:
                        handleNormalAlarm(sMSG_TYPE_ALARM_MSG);
                        break;
                    case sMSG_TYPE_SYSTEM_MSG:
                        handleNormalAlarm(sMSG_TYPE_SYSTEM_MSG);
                        break;
                    // Unknown message types still open the message list, in its alarm mode (type
                    // 1).
                    default:
                        handleNormalAlarm(sMSG_TYPE_ALARM_MSG);
                        break;
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a missing key or a Gson failure lands here and is only printed, so
            // nothing is opened.
            e.printStackTrace();
        }
    }

    /**
     * 处理通知栏常规推送,点击后跳转到消息列表页
     */
    private void handleNormalAlarm(String type) {
        Log.d(TAG, "handleNormalAlarm: 1");
        if (!checkSession()) {
            return;
        }
        Log.d(TAG, "handleNormalAlarm: 2");
        Intent intent = new Intent(Utils.getApp(), MessageListActivity.class);
        // system_msg opens the list with type 2; alarm_msg and every unknown type open it with
        // type 1.
        int type1 = type.equals(sMSG_TYPE_SYSTEM_MSG) ? 2 : 1;
        intent.putExtra("type", type1);
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity. CLEAR_TOP finishes any activities above an existing MessageListActivity in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    /**
     * 处理系統消息
     */
    private void handleAlarmSystem(PushBeanAlarmSystem bean) {
        if (!checkSession()) {
            return;
        }
        // With no actions, this falls back to the alarm message list. Otherwise DialogActivity
        // receives the title, the content and the actions as a String array.
        if (bean.getActions().isEmpty()) {
            handleNormalAlarm(sMSG_TYPE_ALARM_MSG);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("title", bean.getTitle());
            bundle.putString("content", bean.getContent());
            bundle.putStringArray("actions", bean.getActions().toArray(new String[]{}));
            ActivityUtils.startActivity(bundle, DialogActivity.class);
        }
    }

    /**
     * 处理通知栏设备推送,点击后跳到设备详情页
     */
    private void handleDeviceAlarm(PushBeanNormalAlarm bean) {
        if (!checkSession()) {
            return;
        }
        AylaSessionManager manager = LarkSessionManager.getAylaSessionManager();
        // The wrapper is built before the branch because its pid is the fallback on both paths.
        LarkDevice device = new LarkDevice(manager.getDeviceManager().deviceWithDSN(bean.getDsn()));
        // Only DSNs starting with "VD" look up their pid, in a datum keyed "Lark_Zip_VD_" plus the
        // DSN. For example, DSN VD123 gives the key Lark_Zip_VD_VD123.
        if (bean.getDsn().startsWith("VD")) {
            String proKey = "Lark_Zip_VD_" + bean.getDsn();
            LarkDeviceManager.fetchDevicePidDatum(proKey).subscribe(new Consumer<AylaDatum>() {
                @Override
                public void accept(AylaDatum datum) throws Exception {
                    if (datum != null) {
                        // The datum's value is used as the pid only when the datum is non-null and
                        // its key is longer than 12 characters. Otherwise this callback opens
                        // nothing.
                        if (datum.getKey().length() > 12) {
                            String pid = datum.getValue();
                            jump2DeviceDetail(bean.getDsn(), pid);
                        }
                    }
                }
            }, throwable -> {
                // If the datum fetch fails, the pid held by the device wrapper is used instead.
                jump2DeviceDetail(bean.getDsn(), device.getPid());
            });
        } else {
            jump2DeviceDetail(bean.getDsn(), device.getPid());
        }
    }

    /**
     * Builds a local file: URL with a query string for the pid's detail page, then opens it, or
     * first opens the zip download screen when the page file does not exist yet.
     */
    private void jump2DeviceDetail(String dsn, String pid) {
        //跳转
        Map<String, String> matchInfo = new HashMap<>();
        matchInfo.put("dsn", dsn);
        matchInfo.put("mode", "1");
        File file = new File(LarkCoreController.getPidResourceRootDir(), pid + File.separator
                + "detail.html");
        StringBuilder builder = new StringBuilder();
        builder.append("file:").append(file.getAbsolutePath());
        StringBuilder matchInfoS = new StringBuilder();
        // HashMap iteration order is unspecified, so dsn and mode may appear in either order. Each
        // pair is followed by "&".
        for (String key : matchInfo.keySet()) {
            matchInfoS.append(key).append("=").append(matchInfo.get(key)).append
                    ("&");
        }
        String appId = LarkConfigManager.larkAppConfig.getApplicationId();
        if (!TextUtils.isEmpty(appId)) {
            matchInfoS.append("applicationId").append("=").append(appId).append("&");
        }
        // matchInfo always holds two entries, so this branch always runs and removes the final
        // "&". Example: dsn AB1 and appId app give
        // file:<root>/<pid>/detail.html?dsn=AB1&mode=1&applicationId=app.
        if (matchInfo.size() > 0) {
            matchInfoS.deleteCharAt(matchInfoS.length() - 1);
            builder.append("?").append(matchInfoS);
        }
        // When detail.html is missing, the pid and the finished URL go to DownloadH5ZipActivity as
        // targetUrl. Otherwise the H5 page receives the same URL as both match_key and pagePath.
        if (!FileUtils.isFileExists(file)) {
            //需要先下载zip
            Intent intent = new Intent(Utils.getApp(), DownloadH5ZipActivity.class);
            intent.putExtra("pid", pid);
            intent.putExtra("targetUrl", builder.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getApp().startActivity(intent);
        } else {
            Intent intent = new Intent(Utils.getApp(), DeviceRelevantH5PageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("match_key", builder.toString());
            intent.putExtra("pagePath", builder.toString());
            Utils.getApp().startActivity(intent);
        }
    }

    /**
     * Returns true when a session manager exists and its access token is non-empty. Otherwise it
     * sets Controller.setNewNotificationFrom(true), relaunches the app and returns false, so the
     * caller stops.
     */
    private boolean checkSession() {
        AylaSessionManager manager = LarkSessionManager.getAylaSessionManager();
        boolean needReLogin = manager == null || TextUtils.isEmpty(manager.getAccessToken());
        if (needReLogin) {
            Controller.setNewNotificationFrom(true);
            AppUtils.relaunchApp(true);
        }
        return !needReLogin;
    }
}
