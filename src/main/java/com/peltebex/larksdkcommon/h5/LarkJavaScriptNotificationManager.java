/*
 * Bridges the web page and the native SDK through app broadcasts. Requests arrive as
 * "LARKJS_CALL_TO_LARKCOMMON" broadcasts whose "data" extra is JSON; they are parsed into
 * LarkJavaScriptMode and dispatched by name to LarkDeviceJsManager or LarkGroupJsManager. Replies
 * and device pushes go out through replyLarkJS as "LARKCOMMON_CALL_TO_LARKJS" broadcasts, and both
 * directions require the same app-specific permission. Disposables returned by handlers are
 * grouped by the request's "webID", so a page that detaches can cancel its pending work.
 * beginNotify must run before any request can be handled, since it registers the receiver.
 */
package com.peltebex.larksdkcommon.h5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.change.PropertyChange;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larksdkcommon.h5.param.LarkBridgeParam;
import com.peltebex.larksdkcommon.h5.param.LarkBridgePushOutputParam;
import com.peltebex.larksdkcommon.h5.param.LarkBridgeResponseOutputParam;
import com.peltebex.larksdkcommon.h5.param.LarkJavaScriptMode;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LarkJavaScriptNotificationManager {


    private static final String TAG = LarkJavaScriptNotificationManager.class.getSimpleName();


    /**
     * 任务列表
     */
    private static Map<Integer, CompositeDisposable> taskDisposableMap = new HashMap<>();


    /**
     * Built from the app's package name, so it differs per app; the receiver only accepts
     * broadcasts from holders of this permission, and replies only reach receivers holding it.
     */
    public static final String BROADCAST_PERMISSION_DISC = AppUtils.getAppPackageName() + ".larksdkcommon.permission.sdk_inner";

    //处理JS的接收事件

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // Declared outside the try so the catch block can still answer the request's callback.
            LarkJavaScriptMode mode = null;
            try {
                String jsonContent = data.getStringExtra("data");
                mode = LarkJavaScriptMode.getInstance(jsonContent);
                Disposable disposable = null;
                // Read before dispatch because it is needed both by the detach command and for
                // filing the returned disposable afterwards.
                int taskKey = mode.intValueFromParams("webID");
                switch (mode.getName()) {

                    case "larkjs.notify.device.get.countDownSchedule":
                        disposable = LarkDeviceJsManager.getCountdownSchedule(mode);
                        break;
                    // Both device list and property requests use getDevices, whose result is not
                    // kept, so detaching the page does not cancel them.
                    case "larkjs.notify.device.get.deviceList":
                        LarkDeviceJsManager.getDevices(mode);
                        break;
                    case "larkjs.notify.device.get.properties":
                        LarkDeviceJsManager.getDevices(mode);
                        break;
                    case "larkjs.notify.device.set.property":
                        disposable = LarkDeviceJsManager.setProperty(mode);
                        break;
                    case "larkjs.notify.device.set.properties":
                        disposable = LarkDeviceJsManager.setProperties(mode);
                        break;
                    case "larkjs.notify.device.set.property.displayname":
                        disposable = LarkDeviceJsManager.setPropertyDisplayName(mode);
                        break;
                    case "larkjs.notify.device.create.countDownSchedule":
                        disposable = LarkDeviceJsManager.createCountdownSchedule(mode);
                        break;
                    case "larkjs.notify.device.update.countDownSchedule":
                        disposable = LarkDeviceJsManager.updateCountdownSchedule(mode);
                        break;
                    case "larkjs.notify.deviceGroup.set.property":
                        disposable = LarkGroupJsManager.updateGroupAllDeviceProperty(mode);
                        break;
                    case "larkjs.notify.deviceGroup.set.properties":
                        disposable = LarkGroupJsManager.updateGroupAllDeviceProperties(mode);
                        break;
                    case "larkjs.notify.device.get.logs":
                        disposable = LarkDeviceJsManager.getPropertyDataPointsLog(mode);
                        break;
                    case "larkjs.notify.device.get.logs.duration":
                        disposable = LarkDeviceJsManager.getPropertyDataPointsLogWithDuration(mode);
                        break;
                    case "larkjs.notify.device.delete.countDownSchedule":
                        disposable = LarkDeviceJsManager.deleteCountdownSchedule(mode);
                        break;
                    case "larkjs.notify.device.datum.update":
                        disposable = LarkDeviceJsManager.datumUpdate(mode);
                        break;
                    case "larkjs.notify.device.datum.delete":
                        disposable = LarkDeviceJsManager.datumDelete(mode);
                        break;
                    case "larkjs.notify.device.datum.create":
                        disposable = LarkDeviceJsManager.datumCreate(mode);
                        break;
                    case "larkjs.notify.device.datum.fetch_list":
                        disposable = LarkDeviceJsManager.datumFetchList(mode);
                        break;
                    case "larkjs.notify.device.schedule.fetch_list":
                        disposable = LarkDeviceJsManager.scheduleFetchList(mode);
                        break;
                    case "larkjs.notify.device.schedule.create":
                        disposable = LarkDeviceJsManager.createSchedule(mode);
                        break;
                    case "larkjs.notify.device.schedule.update":
                        disposable = LarkDeviceJsManager.updateSchedule(mode);
                        break;
                    case "larkjs.notify.device.schedule.delete":
                        disposable = LarkDeviceJsManager.deleteSchedule(mode);
                        break;
                    // The page is going away: every pending request filed under its webID is
                    // cancelled.
                    case "local.notify.detachedFromWindow":
                        releaseAllTask(taskKey);
                        break;
                    // Unknown names get a false result whose message names the command.
                    default:
                        String callbackKey = mode.getJscallback();
                        LarkBridgeParam param = new LarkBridgeResponseOutputParam(false, callbackKey);
                        param.appendParamItem("msg", "未定义命令:" + mode.getName());
                        replyLarkJS(param.toJson());
                        break;
                }

                // Commands that return no disposable leave the map untouched; otherwise the page's
                // composite is created on first use.
                if (disposable != null) {
                    CompositeDisposable compositeDisposable = taskDisposableMap.get(taskKey);
                    if (compositeDisposable == null) {
                        compositeDisposable = new CompositeDisposable();
                        taskDisposableMap.put(taskKey, compositeDisposable);
                    }
                    compositeDisposable.add(disposable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If parsing failed there is no callback key to answer, so the error is only
                // printed. Otherwise the page gets a false result with the exception message, or
                // "null" when it has none.
                if (mode != null) {
                    try {
                        LarkBridgeParam param = new LarkBridgeResponseOutputParam(false, mode.getJscallback());
                        param.appendParamItem("msg", String.valueOf(e.getMessage()));
                        replyLarkJS(param.toJson());
                    } catch (Exception replyError) {
                        replyError.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Keeps repeated beginNotify calls from registering the same receiver twice.
     */
    private static boolean receiverRegistered = false;

    /**
     * clear disposes the page's tasks and the entry is removed; a composite that is already
     * disposed is left in the map.
     */
    private static void releaseAllTask(int taskKey) {
        CompositeDisposable compositeDisposable = taskDisposableMap.get(taskKey);
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
            taskDisposableMap.remove(taskKey);
        }
    }

    /**
     * Resets state for a fresh session: cancels every task of every page, then registers the
     * receiver if that has not happened yet.
     */
    public static void beginNotify() {
        // Iterate over a copy, releaseAllTask removes entries from the map
        for (Integer key : new ArrayList<>(taskDisposableMap.keySet())) {
            releaseAllTask(key);
        }
        // Removes the entries that releaseAllTask left behind because their composite was already
        // disposed.
        taskDisposableMap.clear();
        if (!receiverRegistered) {
            // With a null scheduler handler, onReceive runs on the app's main thread.
            Utils.getApp().registerReceiver(receiver, new IntentFilter("LARKJS_CALL_TO_LARKCOMMON"),
                    BROADCAST_PERMISSION_DISC, null);
            receiverRegistered = true;
        }
    }

    /**
     * 获取设备列表的时候，推送
     *
     * @param devices
     */
    public static void pushDevices(List<AylaDevice> devices) {
        // Null or empty input pushes nothing.
        if (devices == null || devices.isEmpty()) {
            return;
        }
        List<LarkDeviceWrapper> deviceWrappers = new ArrayList<>();
        for (AylaDevice aylaDevice : devices) {
            deviceWrappers.add(new LarkDeviceWrapper(aylaDevice));
        }
        // Every device is sent as a full LarkDeviceWrapper snapshot under the "devices" key.
        LarkBridgePushOutputParam param = new LarkBridgePushOutputParam("larkjs.deviceManager.pushDevice");
        param.appendParamItem("devices", deviceWrappers);
        replyLarkJS(param.toJson());
    }

    /**
     * 推送已经变化的属性
     *
     * @param changedData
     */
    public static void pushDeviceWithChangedPro(AylaDevice aylaDevice, PropertyChange changedData) {
        LarkDeviceWrapper wrapperDevice = new LarkDeviceWrapper(aylaDevice);
        // A one-device push that also names the property that changed, with its new value and base
        // type.
        wrapperDevice.setChangedProperty(new LarkDeviceWrapper.ChangedProperty(aylaDevice, changedData));
        LarkBridgePushOutputParam param = new LarkBridgePushOutputParam("larkjs.deviceManager.pushDevice");
        param.appendParamItem("devices", Arrays.asList(wrapperDevice));
        replyLarkJS(param.toJson());
    }

    public static void pushRemoveDevices(Set<String> removedDsn) {
        if (removedDsn == null || removedDsn.isEmpty()) {
            return;
        }
        LarkBridgePushOutputParam param = new LarkBridgePushOutputParam("larkjs.deviceManager.pushRemovedDevice");
        List<Map> devices = new ArrayList<>();
        // Removed devices are sent as maps holding only the DSN.
        for (String d : removedDsn) {
            Map map = new HashMap();
            map.put("dsn", d);
            devices.add(map);
        }
        param.appendParamItem("devices", devices);
        replyLarkJS(param.toJson());
    }

    /**
     * 定时结束推送
     */
    public static void pushRemovedCountDownSchedule(List<AylaDevice> devices) {
        if (devices == null || devices.isEmpty()) {
            return;
        }
        List<LarkDeviceWrapper> deviceWrappers = new ArrayList<>();
        for (AylaDevice aylaDevice : devices) {
            deviceWrappers.add(new LarkDeviceWrapper(aylaDevice));
        }
        // Uses the same snapshot format as pushDevices, under its own push name.
        LarkBridgePushOutputParam param = new LarkBridgePushOutputParam("larkjs.deviceManager.pushRemovedCountDownSchedule");
        param.appendParamItem("devices", deviceWrappers);
        replyLarkJS(param.toJson());
    }

    /**
     * Every reply and push goes through here: the JSON is logged at debug level and broadcast so
     * that only receivers holding the permission get it.
     */
    public static void replyLarkJS(String content) {
        Log.d(TAG, "replyLarkJS: "+content);
        Intent intent = new Intent("LARKCOMMON_CALL_TO_LARKJS");
        intent.putExtra("data", content);
        Utils.getApp().sendBroadcast(intent, BROADCAST_PERMISSION_DISC);
    }
}
