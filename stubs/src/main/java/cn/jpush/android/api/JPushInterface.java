// Stands in for the JPush SDK (cn.jpush.android), which no registry serves: a plain stand-in
// push service. It keeps the registration id, alias and stopped state in memory and hands its
// events to the receiver declared for RECEIVE_MESSAGE. deliverNotification / openNotification
// let the host (or a test) push a notification, as the JPush cloud would; a delivered one is put
// in the tray, and tapping it opens it.
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    public static final String EXTRA_OP = "cn.jpush.android.OP";
    public static final String EXTRA_DATA = "cn.jpush.android.DATA";
    public static final String OP_REGISTER = "register";
    public static final String OP_CONNECTED = "connected";
    public static final String OP_ALIAS = "alias";
    public static final String OP_ARRIVED = "arrived";
    public static final String OP_OPENED = "opened";
    /** The channel of the tray notifications (Android O and later). */
    private static final String CHANNEL_ID = "jpush";

    private static String registrationId = "";
    private static String alias;
    private static boolean pushStopped;

    /** Registers this device: a registration id is given, then the receiver hears onRegister and onConnected. */
    public static synchronized void init(final Context context) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
        }
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                send(app, OP_REGISTER, registrationId);
                send(app, OP_CONNECTED, Boolean.TRUE);
            }
        });
    }

    /** The stand-in logs nothing either way. */
    public static void setDebugMode(boolean debug) {
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        send(context.getApplicationContext(), OP_ALIAS, new JPushMessage(newAlias, sequence, 0));
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        send(context.getApplicationContext(), OP_ALIAS, new JPushMessage(null, sequence, 0));
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    /** 1 when the app may show notifications, 0 when the user turned them off. */
    public static int isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }

    public static void goToAppNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Host entry: a notification arrives, unless push is stopped: it goes in the tray, as the SDK
     * shows notification messages, and the receiver hears onNotifyMessageArrived. Tapping it
     * broadcasts the "opened" event to the receiver (onNotifyMessageOpened).
     */
    public static void deliverNotification(Context context, NotificationMessage message) {
        if (!pushStopped) {
            Context app = context.getApplicationContext();
            notify(app, message);
            send(app, OP_ARRIVED, message);
        }
    }

    /** A plain tray notification with the message's title and content. */
    private static void notify(Context app, NotificationMessage message) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = app.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setAutoCancel(true);
        List<Intent> opened = intents(app, OP_OPENED, message);
        if (!opened.isEmpty()) {
            builder.setContentIntent(PendingIntent.getBroadcast(app, message.notificationId, opened.get(0),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(message.notificationId, builder.build());
    }

    /** Host entry: the user opens a notification (onNotifyMessageOpened). */
    public static void openNotification(Context context, NotificationMessage message) {
        send(context.getApplicationContext(), OP_OPENED, message);
    }

    /** Hands one event to each receiver declared for RECEIVE_MESSAGE in this package. */
    private static void send(Context context, String op, Serializable data) {
        for (Intent intent : intents(context, op, data)) {
            String name = intent.getComponent().getClassName();
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(name).newInstance();
                receiver.onReceive(context, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create receiver " + name, e);
            }
        }
    }

    /** The event as an explicit intent to each receiver declared for RECEIVE_MESSAGE in this package. */
    private static List<Intent> intents(Context context, String op, Serializable data) {
        Intent query = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        List<Intent> intents = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            if (info.activityInfo != null) {
                Intent intent = new Intent(query).setClassName(context, info.activityInfo.name);
                intent.putExtra(EXTRA_OP, op);
                intent.putExtra(EXTRA_DATA, data);
                intents.add(intent);
            }
        }
        return intents;
    }
}
