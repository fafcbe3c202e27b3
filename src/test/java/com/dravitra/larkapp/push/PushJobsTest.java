/*
 * Exercises the app's push handling under Robolectric. Each test signs in through TestSession,
 * drives push delivery through JPushInterface, and then checks the result on AppCloud or AylaCloud
 * or by the screen that opens. deliver builds a NotificationMessage whose extras carry msg_type
 * and a nested data string, registers NotificationHandleReceiver for "Push_Action", and hands the
 * message over. open then adds the person's tap and follows to the expected activity. Registration
 * and cloud writes finish asynchronously, so awaitChannel and the alarm test poll against a
 * ten-second deadline, idling the main looper between 50 ms sleeps.
 */
package com.dravitra.larkapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.famiry.home.MessageListActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.blankj.utilcode.util.FileUtils;
import com.dravitra.larkapp.h5.H5JobsTest;
import com.dravitra.standin.AppCloud;
import com.dravitra.standin.AylaCloud;

import java.io.File;
import java.util.List;
import com.dravitra.standin.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

/** Push registration, pushed messages and what opening them does. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void signInRegistersPushAndSignOutDropsIt() {
        Activity main = TestSession.signIn();
        String registrationId = JPushInterface.getRegistrationID(main);
        // Right after sign-in, the account's push channels must come to contain this device's
        // registration id.
        awaitChannel(registrationId, true);
        TestSession.find(main.getWindow().getDecorView(), "Me").performClick();
        AppHost.idle();
        main.findViewById(R.id.btn_setting).performClick();
        Activity setting = AppHost.follow(main, 3000);
        setting.findViewById(R.id.btn_signout).performClick();
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.followTo(setting, SignInActivity.class);
        // The same id must leave the channel list, which shows that signing out unregistered it.
        awaitChannel(registrationId, false);
    }

    @Test
    public void openedMessageShowsTheMessageList() throws Exception {
        Activity main = TestSession.signIn();
        deliver(main, "alarm_msg", "{}");
        // Robolectric's NotificationManager shadow records every posted notification, so the tray
        // is read from it rather than from a rendered shade.
        List<Notification> tray = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, tray.size());
        assertEquals("alarm_msg", tray.get(0).extras.getString(Notification.EXTRA_TITLE));
        // as Android delivers the tap's broadcast to the push receiver the manifest declares
        RuntimeEnvironment.getApplication().registerReceiver(new JPushBroadcastReceiver(), new IntentFilter(JPushInterface.ACTION_RECEIVE_MESSAGE));
        tray.get(0).contentIntent.send(); // the person taps it
        Activity list = TestSession.followTo(main, MessageListActivity.class);
        // getIntExtra falls back to 0 when the extra is absent, so reading 1 shows the list was
        // opened with type 1 for this alarm_msg push.
        assertEquals(1, list.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void alarmDialogTurnsTheDeviceOff() {
        Activity main = TestSession.signIn();
        // The data is escaped twice. In source, \\\" becomes \" in the string, so once it sits
        // inside the extras' quoted "data" field, that field parses back to a JSON object.
        Activity dialog = open(main, "alarm_system",
                "{\\\"title\\\":\\\"Overload\\\",\\\"content\\\":\\\"Plug overloaded\\\",\\\"actions\\\":[\\\"AC000W000000001:outlet1:boolean:1\\\"]}",
                DialogActivity.class);
        assertTrue(AppHost.visibleTexts(dialog).contains("Plug overloaded"));
        // rightbtn carries out the listed action, which sets outlet1 of AC000W000000001 to 1; the
        // final assertion reads that value back.
        dialog.findViewById(R.id.rightbtn).performClick();
        // The loop waits until the dialog finishes or 10 s pass; the assertion after it turns a
        // timeout into a failure.
        long end = System.currentTimeMillis() + 10000;
        while (!dialog.isFinishing() && System.currentTimeMillis() < end) {
            AppHost.idle();
            SystemClock.sleep(50);
        }
        assertTrue(dialog.isFinishing());
        assertEquals(1, AylaCloud.propertyValue("AC000W000000001", "outlet1").getAsInt());
    }

    @Test
    public void deviceAlarmDownloadsAndOpensThePanel() {
        Activity main = TestSession.signIn();
        File panel = new File(main.getExternalFilesDir(null), "products/SN2-0000002");
        // Deleting the unpacked panel makes the receiver take the download path.
        FileUtils.delete(panel);
        JPushInterface.openNotification(main, deliver(main, "doorbell", "{\\\"dsn\\\":\\\"AC000W000000002\\\"}"));
        // the panel is missing, so the receiver starts DownloadH5ZipActivity, which may have
        // downloaded it and moved on to the page before the next look
        Activity page = H5JobsTest.awaitPanel(main);
        assertTrue(new File(panel, "detail.html").isFile());
        assertTrue(page.getIntent().getStringExtra("pagePath").contains("dsn=AC000W000000002"));
    }

    /** The push service delivers a message of this type and the person opens it; returns the screen it leads to. */
    private static Activity open(Activity main, String type, String data, Class<? extends Activity> screen) {
        JPushInterface.openNotification(main, deliver(main, type, data));
        return TestSession.followTo(main, screen);
    }

    /** The push service delivers a message of this type. */
    private static NotificationMessage deliver(Activity main, String type, String data) {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = type;
        // data goes in raw between quotes, so it must already be escaped for JSON; "{}" needs no
        // escaping.
        message.notificationExtras = "{\"msg_type\":\"" + type + "\",\"data\":\"" + data + "\"}";
        // as Android delivers the app's explicit broadcast to the receiver its manifest declares
        RuntimeEnvironment.getApplication().registerReceiver(new NotificationHandleReceiver(), new IntentFilter("Push_Action"));
        JPushInterface.deliverNotification(main, message);
        return message;
    }

    private static void awaitChannel(String registrationId, boolean online) {
        long end = System.currentTimeMillis() + 10000;
        // The loop stops once the id's presence matches online, or at the deadline. The
        // assertEquals after it reports which case ended the loop.
        while (AppCloud.pushChannels(TestSession.EMAIL).contains(registrationId) != online && System.currentTimeMillis() < end) {
            AppHost.idle();
            SystemClock.sleep(50);
        }
        assertEquals(online, AppCloud.pushChannels(TestSession.EMAIL).contains(registrationId));
    }
}
