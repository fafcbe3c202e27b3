/*
 * Application start-up. In every process it sets up crash reporting and AutoSize scaling; only in
 * the main process does it start push and build the Js2NativeCallback that lets H5 pages drive
 * native screens. That callback turns page requests into activity launches and backs a small
 * key-value store with shared preferences. It also writes device and group switch changes into the
 * objects cached by MainActivity, then broadcasts a deviceChanged event. Language changes are
 * forwarded to web views whenever LarkJSController holds a callback.
 */
package com.dravitra.larkapp.refactor;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.peltebex.base.ui.base.BaseApp;
import com.peltebex.larkcore.LarkCoreController;
import com.peltebex.larkjs.Js2NativeCallback;
import com.peltebex.larkjs.LarkJSController;
import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.device.more.DeviceMoreActivity;
import com.dravitra.larkapp.refactor.device.timer.TimerListActivity;
import com.dravitra.larkapp.refactor.device.triggerAlarm.SmsAlarmListActivity;
import com.dravitra.larkapp.refactor.group.device_group.DeviceGroupMoreActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends BaseApp {

    private String TAG = getClass().getSimpleName();

    /**
     * Stays null in any process other than the main one, because initGlobalMember runs only there.
     */
    private Js2NativeCallback js2NativeCallback;

    public Js2NativeCallback getJs2NativeCallback() {
        return js2NativeCallback;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        buglyInit();

        // Scales layouts by screen width and uses millimetres as the subunit with dp and sp
        // adaptation turned off, so only mm-based sizes are adapted.
        AutoSizeConfig.getInstance().setBaseOnWidth(true).getUnitsManager().setSupportSP(false).setSupportDP(false).setSupportSubunits(Subunits.MM);

        // Push and the JS bridge are set up only in the main process; other processes skip them
        // and leave js2NativeCallback null.
        if (ProcessUtils.isMainProcess()) {
            jpushInit();
            //初始化一些全局对象
            initGlobalMember();
        }
    }

    private void jpushInit() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
    }

    private void buglyInit() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash reports are uploaded only from the main process; other processes initialise
        // reporting without uploading.
        strategy.setUploadProcess(ProcessUtils.isMainProcess());
        CrashReport.initCrashReport(this, "BUGLY_APP_ID", false, strategy);
        CrashReport.setAppVersion(this, "1.0.0" + " e29088a");
    }

    private void initGlobalMember() {
        js2NativeCallback = new Js2NativeCallback() {

            private Intent buildIntent(Class clazz) {
                Intent intent = new Intent(getApplicationContext(), clazz);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }


            @Override
            public String getCurrentLanguage() {
                // The language tag comes from Controller; onConfigurationChanged passes the same
                // value on to web views.
                return Controller.transferTagLanguage();
            }

            private void jump2WebView(@NonNull String url) {
                Log.d(TAG, "jump2WebView: " + url);

                // Null is passed as the first argument; the URL arrives here already made absolute
                // by pushCustomWebView.
                startActivity(DeviceRelevantH5PageActivity.buildIntent(null, getApplicationContext(), url));
            }

            @Override
            public void pushDeviceMoreInfo(String dsn) {
                // The DSN is given to buildIntent and is also added as an explicit "dsn" extra.
                Intent intent = DeviceMoreActivity.buildIntent(dsn, getApplicationContext(), DeviceMoreActivity.class);
                intent.putExtra("dsn", dsn);
                startActivity(intent);
            }

            @Override
            public void pushCommonTimer(String dsn, String actionName, String schPredicate) {

                Intent intent = TimerListActivity.buildIntent(dsn, getApplicationContext(), TimerListActivity.class);
                intent.putExtra("dsn", dsn);
                // Type 0 is used for the common timer list, which also carries the action name and
                // schedule predicate; pushCycleTimer sends type 1 with only the DSN.
                intent.putExtra("type", 0);
                intent.putExtra("actionName", actionName);
                intent.putExtra("schPredicate", schPredicate);

                startActivity(intent);

            }

            @Override
            public void pushCycleTimer(String dsn) {
                Intent intent = TimerListActivity.buildIntent(dsn, getApplicationContext(), TimerListActivity.class);
                intent.putExtra("dsn", dsn);
                intent.putExtra("type", 1);

                startActivity(intent);
            }

            @Override
            public void popPage() {
                // Simulates a hardware back press. Instrumentation blocks until the key events are
                // handled and cannot be called from the main thread.
                new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            }

            @Override
            public void storageSet(String key, String value) {
                // All three storage calls share the lark_js_storage preferences file, kept apart
                // from other app preferences; a missing key reads back as an empty string.
                SPUtils.getInstance("lark_js_storage").put(key, value);
            }

            @Override
            public String storageGet(String key) {
                return SPUtils.getInstance("lark_js_storage").getString(key);
            }

            @Override
            public void storageDelete(String key) {
                // The true flag commits the removal synchronously instead of applying it in the
                // background.
                SPUtils.getInstance("lark_js_storage").remove(key, true);
            }


            @Override
            public void pushCustomWebView(String url) {
                Log.d(TAG, "pushCustomWebView: " + url);

                if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file:")) {
                    url = "file://" + LarkCoreController.getPidResourceRootDir() + File.separator + url;
                }

                Log.d(TAG, "pushCustomWebView2: " + url);

                jump2WebView(url);
            }

            @Override
            public void pushDeviceGroupMoreInfo(String groupId, String groupName) {
                DeviceGroupMoreActivity.start(getApplicationContext(), groupId, groupName);
            }

            @Override
            public void notifyDevicePropertyChanged(String dsn, String propertyName, Object value) {
                // The list is a copy, but the LarkDevice objects in it are the cached ones, so
                // setting the switch state changes MainActivity's cache directly.
                List<LarkDevice> tempLarkDevices = MainActivity.getAllDevices();

                for (LarkDevice tempLarkDevice : tempLarkDevices) {
                    if (dsn.equals(tempLarkDevice.getDsn())) {

                        // Only Switch_Control is applied; for other properties the loop finds the
                        // device and stops. The value is parsed as a float and truncated, so "1"
                        // or "1.0" gives on, "0" gives off, and "1.9" also gives on.
                        if (propertyName.equals("Switch_Control")) {
                            tempLarkDevice.setSwitch_state(1 == Float.valueOf(value.toString()).intValue());
                            EventBus.getDefault().post(new Events.deviceChanged(null));
                        }
                        break;
                    }
                }

            }

            @Override
            public void notifyDeviceGroupSwitchChanged(int groupKey, boolean groupSwitch) {
                // Works the same way for groups: the copied list holds the cached DeviceGroupBean
                // objects, so the first group with a matching key is updated in place, and a
                // deviceChanged event with null tells listeners to refresh.
                List<DeviceGroupBean> tempDeviceGroups = MainActivity.getDeviceGroups();

                for (DeviceGroupBean tempDeviceGroup : tempDeviceGroups) {
                    if (tempDeviceGroup.getGroupResultBean().getKey() == groupKey) {

                        tempDeviceGroup.setSwitchState(groupSwitch);

                        EventBus.getDefault().post(new Events.deviceChanged(null));

                        break;
                    }
                }

            }

            @Override
            public void pushSmsAlarm(String dsn, String displayName, String subTitle, String propertyName, String triggerType, String compareType, String value, String content) {
                // Every alarm parameter is forwarded as a string extra under its own name for
                // SmsAlarmListActivity to read.
                Intent intent = SmsAlarmListActivity.buildIntent(dsn, getApplicationContext(), SmsAlarmListActivity.class);
                intent.putExtra("dsn", dsn);
                intent.putExtra("displayName", displayName);
                intent.putExtra("subTitle",subTitle);
                intent.putExtra("propertyName",propertyName);
                intent.putExtra("triggerType", triggerType);
                intent.putExtra("compareType", compareType);
                intent.putExtra("value", value);
                intent.putExtra("content", content);
                startActivity(intent);
            }

            @Override
            public void pushAddDevice() {

            }

        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the callback from LarkJSController, not the field in this class; when it is set,
        // the current language is pushed to web views after each configuration change.
        if (LarkJSController.js2NativeCallback != null) {
            LarkWebViewNotificationManager.handlePushLanguage(LarkJSController.js2NativeCallback.getCurrentLanguage());
        }
    }

    private void copyAssetsPIDFiles(String tempPid) {
        // An empty or null pid does nothing. An existing directory is emptied rather than deleted,
        // a missing one is created, and then the bundled files for that pid are copied in from
        // assets.
        if (TextUtils.isEmpty(tempPid)) return;
        File pidDir = new File(LarkCoreController.getPidResourceRootDir() + File.separator + tempPid);
        if (pidDir.exists()) {
            FileUtils.deleteAllInDir(pidDir);
        }else{
            pidDir.mkdirs();
        }

        ResourceUtils.copyFileFromAssets("Html5_Lark_Public/devices/" + tempPid, pidDir.getAbsolutePath());
    }
}
