/*
 * Keeps a periodic heartbeat going to each known device while the app is in the foreground.
 * buildTasks reads the device list from LarkDeviceManager and keeps one repeating task per device
 * serial; each run calls doNotifyWork, which writes a small JSON command to the device's control
 * property. Tasks for devices no longer listed are cancelled, and releaseAllTasks cancels all of
 * them. Activity starts, screen-on broadcasts and bound clients (through NotifyBinder) trigger
 * rebuilds; the app leaving the foreground, screen-off and onDestroy trigger releases. Both
 * methods are synchronized on the service, and the task map is only changed inside them.
 */
package com.peltebex.larksdkcommon;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.blankj.utilcode.util.AppUtils;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NotifyTaskService extends Service {
    private String TAG = getClass().getSimpleName();
    public static abstract class NotifyBinder extends Binder {
        public abstract void notifyBuildTask();
    }

    /**
     * 3 * 60 * 1000 = 180000 ms, three minutes. It is passed to scheduleWithFixedDelay, so it is
     * the gap between the end of one heartbeat run and the start of the next, not a fixed
     * start-to-start rate.
     */
    public static final long sNotifyTaskRate = 3 * 60 * 1000;
    private ScheduledThreadPoolExecutor executor;
    /**
     * Keyed by the value of getDsn(), with at most one future per key; the key being present is
     * what stops buildTasks from scheduling a second task for the same device.
     */
    private Map<String, ScheduledFuture> scheduledFutureMap = new HashMap<>();
    /**
     * Screen-on only asks for a rebuild, which buildTasks still skips unless the app is in the
     * foreground; screen-off drops every task at once.
     */
    private BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {    // 开屏
                buildTasks();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {   // 锁屏
                releaseAllTasks();
            }
        }
    };
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            buildTasks();
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        // onActivityStopped also fires when moving between this app's own activities, so the
        // foreground check keeps tasks running until the whole app is in the background.
        @Override
        public void onActivityStopped(Activity activity) {
            if (!AppUtils.isAppForeground()) {
                releaseAllTasks();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    /**
     * Lets a bound client request a rebuild, for example after the device list changes, through
     * the same foreground-guarded buildTasks path.
     */
    private NotifyBinder mNotifyBinder = new NotifyBinder() {
        @Override
        public void notifyBuildTask() {
            buildTasks();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: ");
        return mNotifyBinder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        super.onCreate();
        // Created per service instance; onDestroy shuts it down and sets the field to null.
        executor = new ScheduledThreadPoolExecutor(0);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver and the lifecycle callbacks registered here are both unregistered in
        // onDestroy, so the two methods must stay in step.
        registerReceiver(mScreenStateReceiver, screenFilter);

        getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    private synchronized void buildTasks() {
        Log.d(TAG, "buildTasks1: ");
        // Nothing is scheduled while the app is in the background, so a screen-on broadcast or a
        // bind made from the background leaves the map unchanged.
        if (!AppUtils.isAppForeground()) return;
        Log.d(TAG, "buildTasks2: ");
        List<AylaDevice> devices = LarkDeviceManager.getDevices();
        // 构建新增的任务
        for (AylaDevice aylaDevice : devices) {
            final String dsn = aylaDevice.getDsn();
            // A device with no control property, or one that is offline now, gets no task and no
            // map entry, so a later buildTasks call can still add it.
            if (!scheduledFutureMap.containsKey(dsn)) {
                AylaProperty property = aylaDevice.getProperty("jv_ctrl");
                if (property == null) {
                    property = aylaDevice.getProperty("Jv_Ctrl");
                }
                if (property == null) {
                    continue;
                }
                if (LarkDeviceManager.queryDeviceOnlineState(dsn)) {
                    // An initial delay of 0 sends the first heartbeat right away; later runs
                    // follow 180000 ms after the previous run finishes.
                    ScheduledFuture future = executor.scheduleWithFixedDelay(new Runnable() {
                        String _dsn = dsn;
                        @Override
                        public void run() {
                            if(!_dsn.equals(dsn)){
                                new Throwable("bug埋点4触发 ,_dsn:"+_dsn+" ,dsn:"+dsn).printStackTrace();
                            }
                            // An exception escaping a periodic task would stop all its later runs,
                            // so the catch keeps the heartbeat scheduled after a failed run.
                            try {
                                doNotifyWork(_dsn);
                            }catch (Exception e){

                            }
                        }
                    }, 0, sNotifyTaskRate, TimeUnit.MILLISECONDS);
                    Log.d(TAG, "buildTasks add task: " + dsn);
                    scheduledFutureMap.put(dsn, future);
                }
            }
        }

        // 移除掉已经不存在的任务
        Iterator<String> iterator = scheduledFutureMap.keySet().iterator();
        for (; iterator.hasNext(); ) {
            String dsn = iterator.next();
            boolean found = false;
            for (AylaDevice aylaDevice : devices) {
                if (aylaDevice.getDsn().equals(dsn)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Log.d(TAG, "buildTasks remove task: " + dsn);
                // cancel(true) also interrupts a run that is in progress; iterator.remove() is
                // used so the key set can change while it is being iterated.
                scheduledFutureMap.get(dsn).cancel(true);
                iterator.remove();
            }
        }
    }

    /**
     * 释放所有任务
     */
    private synchronized void releaseAllTasks() {
        Log.d(TAG, "releaseAllTasks: ");
        Collection<ScheduledFuture> futures = scheduledFutureMap.values();
        for (ScheduledFuture future : futures) {
            future.cancel(true);
        }
        // Emptying the map lets the next buildTasks schedule fresh tasks for every device.
        scheduledFutureMap.clear();
    }

    /**
     * 实际的心跳包通知
     */
    private void doNotifyWork(final String dsn) {
        Log.d(TAG, "doNotifyWork1: " + dsn);
        // utc is whole seconds: a currentTimeMillis() value of 12345678 gives "utc":12345.
        String jsonstr = "{\"cmd\":1,\"utc\":" + (System.currentTimeMillis() / 1000) + "}";
        AylaDevice device = LarkDeviceManager.getDevice(dsn);
        AylaProperty property = device.getProperty("jv_ctrl");
        if (property == null) {
            property = device.getProperty("Jv_Ctrl");
        }
        if(property == null){
            return;
        }
        // A device can go offline after its task was scheduled, and a task is kept while the
        // device stays listed, so online state is checked again on every run.
        if(!LarkDeviceManager.queryDeviceOnlineState(dsn))  return;
        Log.d(TAG, "doNotifyWork2: " + dsn);
        // The result of each write is ignored; the next run sends a new datapoint regardless of
        // whether this one succeeded.
        property.createDatapoint(jsonstr, null, new Response.Listener<AylaDatapoint>() {
            @Override
            public void onResponse(AylaDatapoint response) {
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        unregisterReceiver(mScreenStateReceiver);
        getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        // Tasks are cancelled before the executor is shut down; after this the executor field is
        // null.
        releaseAllTasks();
        executor.shutdown();
        executor = null;
    }
}
