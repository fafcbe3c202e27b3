/*
 * Keeps a heartbeat task for each online device while the app is in the foreground and reports
 * whether each device still answers locally to a bound client. Screen-on, any activity start and
 * notifyBuildTask call buildTasks, which adds tasks for new devices and cancels tasks for devices
 * that are gone. Screen-off, or leaving the foreground, cancels all tasks. Each run compares the
 * update time of jv_send with the time saved in its Box, then writes the time to jv_recv.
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartBeatService extends Service {

  /**
   * This is the delay between the end of one run and the start of the next under
   * scheduleWithFixedDelay: 1000 * 10 ms = 10 seconds.
   */
  public static final long sHeartBeatRateMS = 1000 * 10;

  public interface LocalOnlineCallBack {
    void onLocalOnlineStateChanged(String dsn);
  }

  /**
   * onBind hands this binder to clients. The callback stored here is the one doHeartBeatWork
   * notifies from an executor thread, and onDestroy clears it.
   */
  public static abstract class LocalOnlineBinder extends Binder {

    private LocalOnlineCallBack localOnlineCallBack;

    public final void setCallBack(LocalOnlineCallBack callBack) {
      this.localOnlineCallBack = callBack;
    }

    public abstract boolean queryLocalOnline(String dsn);

    public abstract void notifyBuildTask();
  }

  private String TAG = getClass().getSimpleName();

  private ScheduledThreadPoolExecutor executor;

  /**
   * Keys are device serial numbers. A key is present exactly while a heartbeat task is scheduled
   * for that device.
   */
  private Map<String, Box> boxMap = new ConcurrentHashMap<>();

  private BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (Intent.ACTION_SCREEN_ON.equals(action)) {
        buildTasks();
      } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        releaseAllTasks();
      }
    }
  };

  private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
      //任何activity启动应用前台 移动应用已连接设备任务
      buildTasks();
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
      // Tasks are dropped only once no activity of the app is in the foreground.
      if (!AppUtils.isAppForeground()) {
        //应用退出后台 移除定时任务
        releaseAllTasks();
      }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
  };

  private LocalOnlineBinder mLocalOnlineBinder = new LocalOnlineBinder() {
    @Override
    public boolean queryLocalOnline(String dsn) {
      // The device is reported online when it has no task, or when its baseline is -1 (no run yet,
      // offline or a failed write). Otherwise the state from the last heartbeat is returned.
      Box box = boxMap.get(dsn);
      if (box != null) {
        if (box.backTime < 0) {
          return true;
        } else {
          return box.deviceOnline;
        }
      }
      return true;
    }

    @Override
    public void notifyBuildTask() {
      buildTasks();
    }
  };

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    Log.d(TAG, "onBind: ");
    return mLocalOnlineBinder;
  }

  @Override
  public void onCreate() {
    Log.d(TAG, "onCreate: ");
    super.onCreate();

    executor = new ScheduledThreadPoolExecutor(0);
    IntentFilter theFilter = new IntentFilter();
    theFilter.addAction(Intent.ACTION_SCREEN_OFF);
    theFilter.addAction(Intent.ACTION_SCREEN_ON);
    registerReceiver(mScreenStateReceiver, theFilter);

    getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
  }

  /**
   * Synchronized with releaseAllTasks so that adding and cancelling tasks cannot interleave. It
   * returns at once in the background, so nothing is scheduled there.
   */
  private synchronized void buildTasks() {
    if (!AppUtils.isAppForeground()) {
      return;
    }
    Log.d(TAG, "buildTasks: ");
    //创建新周期任务

    List<AylaDevice> devices = LarkDeviceManager.getDevices();
    for (AylaDevice device : devices) {
      final String dsn = device.getDsn();
      // The containsKey check stops repeated calls from giving one serial number a second task. A
      // task is added only for a device that is online and has both properties.
      if (!boxMap.containsKey(dsn) && device.getConnectionStatus() == AylaDevice.ConnectionStatus.Online) {
        AylaProperty jv_recv = device.getProperty("jv_recv");
        AylaProperty jv_send = device.getProperty("jv_send");
        if (jv_recv != null && jv_send != null) {
          ScheduledFuture<?> scheduledFuture = executor.scheduleWithFixedDelay(new Runnable() {
            String _dsn = dsn;

            @Override
            public void run() {
              if (!_dsn.equals(dsn)) {
                Throwable throwable = new Throwable("bug埋点3触发 ,_dsn:" + _dsn + " ,dsn:" + dsn);
                throwable.printStackTrace();
              }

              // Exceptions are swallowed because scheduleWithFixedDelay stops rescheduling a task
              // whose run throws. A failed run just waits for the next one.
              try {
                doHeartBeatWork(_dsn);
              } catch (Exception ignored) {

              }
            }
          }, 0, sHeartBeatRateMS, TimeUnit.MILLISECONDS);
          Log.d(TAG, "buildTasks add task: " + dsn);
          boxMap.put(dsn, new Box(scheduledFuture));
        }
      }
    }

    //删除无效旧任务
    Iterator<String> iterator = boxMap.keySet().iterator();
    // Any tracked serial number missing from the current device list has its task cancelled with
    // interruption and is removed through the iterator. A device that is listed but offline keeps
    // its task.
    whileLoop:
    while (iterator.hasNext()) {
      String removedDsn = iterator.next();
      for (AylaDevice device : devices) {
        if (device.getDsn().equals(removedDsn)) {
          continue whileLoop;
        }
      }
      Log.d(TAG, "buildTasks remove task: " + removedDsn);
      boxMap.get(removedDsn).scheduledFuture.cancel(true);
      iterator.remove();
    }
  }

  private synchronized void releaseAllTasks() {
    Log.d(TAG, "releaseAllTasks: ");
    Collection<Box> values = boxMap.values();
    for (Box value : values) {
      value.scheduledFuture.cancel(true);
    }
    // Emptying the map lets the next buildTasks give each device a fresh Box whose backTime is -1.
    boxMap.clear();
  }

  private void doHeartBeatWork(String dsn) {
    Log.d(TAG, "doHeartBeatWork " + dsn + ": start");
    AylaDevice device = LarkDeviceManager.getDevice(dsn);

    final AylaProperty jv_recv = device.getProperty("jv_recv");
    final AylaProperty jv_send = device.getProperty("jv_send");

    final Box box = boxMap.get(dsn);

    boolean isOnline = true;

    // A device the cloud reports as not online counts as not locally online. Setting backTime to
    // -1 makes the next comparison treat any jv_send time as new.
    if (device.getConnectionStatus() == AylaDevice.ConnectionStatus.Online) {
      if (jv_recv != null && jv_send != null) {
        //查询最后接收时间
        Log.d(TAG, "doHeartBeatWork " + dsn + ": received " + jv_send.getValue());
        Date dataUpdatedAt = jv_send.getDataUpdatedAt();
        long originTime = dataUpdatedAt == null ? 0 : dataUpdatedAt.getTime();
        // The device is online only if jv_send was updated since the last run. For example, with
        // backTime -1 and no update time, originTime 0 > -1, so the device is online. If the next
        // run still sees 0, 0 > 0 fails and the device is offline.
        if (originTime > box.backTime) {
          isOnline = true;
        } else {
          isOnline = false;
        }
        Log.d(TAG, "doHeartBeatWork " + dsn + ": backTime:" + box.backTime + "  ,originTime:" + originTime + " ,result:" + isOnline);
        box.backTime = originTime;
      }
    } else {
      isOnline = false;
      box.backTime = -1;
    }

    // The callback fires only on a change. deviceOnline starts false, so the first run that finds
    // the device online reports it.
    if (box.deviceOnline != isOnline) {
      box.deviceOnline = isOnline;
      LocalOnlineCallBack localOnlineCallBack = mLocalOnlineBinder.localOnlineCallBack;
      if (localOnlineCallBack != null) {
        localOnlineCallBack.onLocalOnlineStateChanged(dsn);
      }
    }
    // The current time in seconds goes to jv_recv. The next run then looks for a newer jv_send
    // update time.
    long ctm = System.currentTimeMillis() / 1000;
    Log.d(TAG, "doHeartBeatWork " + dsn + ": send cmd " + ctm);
    jv_recv.createDatapoint(ctm, null, new Response.Listener<AylaDatapoint<Long>>() {
      @Override
      public void onResponse(AylaDatapoint<Long> response) {

      }
    }, new ErrorListener() {
      @Override
      public void onErrorResponse(AylaError error) {
        Log.e(TAG, "onErrorResponse " + dsn + ": 写属性失败");
        // A failed write resets the baseline. The next comparison then counts any jv_send time as
        // new, and queryLocalOnline reports the device online in the meantime.
        box.backTime = -1;
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy: ");

    // Both event sources are unregistered before the tasks are cancelled, so no event can rebuild
    // them. Then the executor is shut down.
    mLocalOnlineBinder.localOnlineCallBack = null;
    unregisterReceiver(mScreenStateReceiver);
    getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    releaseAllTasks();
    executor.shutdown();
    executor = null;
  }

  private static class Box {
    /**
     * This holds the jv_send update time in ms seen on the last run, or -1 for no baseline. It is
     * volatile because executor threads write it and queryLocalOnline reads it on the caller's
     * thread.
     */
    volatile long backTime = -1;
    volatile boolean deviceOnline;
    ScheduledFuture scheduledFuture;

    public Box(ScheduledFuture scheduledFuture) {
      this.scheduledFuture = scheduledFuture;
    }
  }
}
