/*
 * Base class for screens tied to one device. Each instance reads a match_key extra and registers a
 * DeviceRelevantEvent on the default EventBus. That listener closes the screen when the device
 * leaves the device list or reports an error. It is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the activity. buildIntent is the matching way to start
 * such a screen with its key.
 */
package com.dravitra.larkapp.refactor.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.aylanetworks.aylasdk.AylaDevice;
import com.blankj.utilcode.util.ActivityUtils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.refactor.BaseActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备相关的Activity,用户在操作的过程中如果设备被删除或解绑,则退出该页面
 */
public abstract  class DeviceRelevantActivity<P extends MvpPresenter> extends BaseActivity<P> {

    private DeviceRelevantEvent eventBean;

    private  String match_key;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra may be absent. match_key is then null, and list changes never close the page.
        match_key = getIntent().getStringExtra("match_key");

        eventBean = new DeviceRelevantEvent(match_key,this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters from EventBus; without this the bus would keep the listener, and through it
        // the destroyed activity.
        eventBean.release();
        eventBean = null;
    }

    public static Intent buildIntent(String match_key, Context context, Class activityClass){
        Intent intent = new Intent(context,activityClass);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context.
        if (!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("match_key",match_key);
        return intent;
    }

    public static class DeviceRelevantEvent{

        private Activity activity;

        private String match_key;

        public DeviceRelevantEvent(String match_key,Activity activity){
            this.match_key = match_key;
            this.activity = activity;
            EventBus.getDefault().register(this);
        }

        public void release(){
            EventBus.getDefault().unregister(this);
        }

        /**
         * Runs on EventBus's default posting thread. It reads the current device list and keeps
         * the page only if some device's DSN appears inside match_key as a substring. For example,
         * key "X-ABC123" stays open while a device with DSN "ABC123" is listed. With a non-null
         * key, an empty list closes the page.
         */
        @Subscribe
        public void deviceListChanged(Events.deviceChanged event){

            List<AylaDevice> devices =  LarkDeviceManager.getDevices();

            boolean isDeviceExist = true;

            if (match_key != null) {
                isDeviceExist = false;
                for (AylaDevice aylaDevice : devices) {

                    if ((match_key.contains(aylaDevice.getDsn()))) {
                        isDeviceExist = true;
                        break;
                    }
                }
            }

            if (!isDeviceExist){
                // 设备不存在了，关闭当前页面
                ActivityUtils.finishActivity(activity,true);
            }


        }

        // 接收获取设备失败的消息，关闭当前页面。
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void deviceError(Events.deviceError event){
            // Closes the page only when match_key is set and contains the failing device's DSN;
            // errors for other devices are ignored.
            boolean isDeviceExist = true;

            if (match_key != null && match_key.contains(event.dsn)) {
                isDeviceExist = false;
            }else {
                isDeviceExist = true;
            }

            if (!isDeviceExist){
                // 设备出错，关闭当前页面
                ActivityUtils.finishActivity(activity,true);
            }

        }
    }

}
