/*
 * Handles JPush callbacks for this app. An opened notification is forwarded to
 * NotificationHandleReceiver as a "Push_Action" broadcast that carries its extras. An arrived
 * notification marks the message center as having new items and posts an EventBus event. On
 * connection the receiver subscribes to EventBus and uploads the push registration for the
 * signed-in user. A later SignInSuccessEvent repeats that upload. On disconnection it unsubscribes
 * and cancels any upload still running.
 */
package com.dravitra.larkapp.push;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.aylanetworks.aylasdk.AylaUser;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larkcore.api.PushInfoBean;
import com.peltebex.larkcore.user.LarkAuthManager;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.refactor.Controller;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JPushBroadcastReceiver extends JPushMessageReceiver {


    public final static String TAG = "JPushBroadcastReceiver";

    /**
     * Tracks the running push-info upload so a disconnect can cancel it. doFinally resets it to
     * null when the upload ends.
     */
    private Disposable setAliasDisposable;

    /**
     * The instance currently registered with EventBus. Each broadcast gets a new receiver
     * instance, so the registered one is kept here to be unregistered later.
     */
    private static JPushBroadcastReceiver registeredReceiver;

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.d(TAG, "onAliasOperatorResult: " + jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.d(TAG, "onNotifyMessageOpened: " + notificationMessage);
        // An explicit intent, so only NotificationHandleReceiver gets the raw notification extras
        // string.
        Intent dialog = new Intent(context, com.dravitra.larkapp.push.NotificationHandleReceiver.class);
        dialog.setAction("Push_Action");
        dialog.putExtra("push_extras", notificationMessage.notificationExtras);
        context.sendBroadcast(dialog);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Log.d(TAG, "onNotifyMessageArrived: " + notificationMessage);
        // The flag is set before the event is posted, so subscribers that read it while handling
        // the event already see true.
        Controller.setMsgHasNew(true);
        EventBus.getDefault().post(new Events.MsgCenterNewArrived());
    }

    @Override
    public void onRegister(Context context, String s) {
        Log.d(TAG, "onRegister: " + s);
        super.onRegister(context, s);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        Log.d(TAG, "onConnected," + b + ", " + JPushInterface.getRegistrationID(context));
        if (b) {
            // Registering makes handleUploadAlias receive later sign-in events. It is then called
            // once directly with null to upload right away.
            if (registeredReceiver != null) {
                EventBus.getDefault().unregister(registeredReceiver);
                registeredReceiver.destroySetAliasTask();
            }
            registeredReceiver = this;
            EventBus.getDefault().register(this);
            handleUploadAlias(null);
        } else {
            if (registeredReceiver != null) {
                EventBus.getDefault().unregister(registeredReceiver);
                registeredReceiver.destroySetAliasTask();
                registeredReceiver = null;
            }
        }
    }

    /**
     * The event argument is never read, which is why the direct call with null works.
     */
    @Subscribe
    public void handleUploadAlias(Events.SignInSuccessEvent signInSuccessEvent) {
        String registrationID = JPushInterface.getRegistrationID(Utils.getApp());
        AylaUser user = LarkUserManager.getAylaUser();
        // Returns without doing anything when no user is signed in or JPush has no registration ID
        // yet. A later sign-in or reconnect tries again.
        if (user == null || TextUtils.isEmpty(registrationID)) {
            return;
        }
        // Uses the registration ID itself as the JPush alias, with sequence 0.
        JPushInterface.setAlias(Utils.getApp(), 0, registrationID);
        // Sends the current OEM and app credentials, the application id, the tag language, the
        // user's uuid and email, and the registration ID to the server.
        setAliasDisposable = LarkAuthManager.updatePushInfo(
                LarkConfigManager.currentOemConfigBean.getOemId(),
                LarkConfigManager.currentOemConfigBean.getAppId(),
                LarkConfigManager.currentOemConfigBean.getAppSecret(),
                LarkConfigManager.larkAppConfig.getApplicationId(),
                Controller.transferTagLanguage(),
                user.getUuid(),
                user.getEmail(),
                registrationID,
                true)
                .retry(1)
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        setAliasDisposable = null;
                    }
                })
                .subscribe(new Consumer<PushInfoBean>() {
                    @Override
                    public void accept(PushInfoBean pushInfoBean) throws Exception {
                        Log.d(TAG, "updatePushInfo: " + pushInfoBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "updatePushInfo: ", throwable);
                        // Failures are only logged and reported to Bugly as a caught exception.
                        // Nothing is retried beyond the single retry above.
                        CrashReport.postCatchedException(new Throwable("用户上报alias异常", throwable));
                    }
                });
    }

    private void destroySetAliasTask() {
        // Skips the dispose when the upload already ended, because doFinally has cleared or
        // finished it by then.
        if (setAliasDisposable != null && !setAliasDisposable.isDisposed()) {
            setAliasDisposable.dispose();
            setAliasDisposable = null;
        }
    }

    private void wakeUpWhenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The screen is woken only when the keyguard is showing. ACQUIRE_CAUSES_WAKEUP turns the
        // display on even though the lock is released right away.
        if (km.isKeyguardLocked()) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // 获取电源管理器对象  
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.SCREEN_DIM_WAKE_LOCK,
                    "lark:bright"); //后面的参数是LogCat里用的Tag
            wl.acquire(); //点亮屏幕
            wl.release(); //任务结束后释放
        }
    }
}
