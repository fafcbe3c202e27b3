package com.dravitra.larkapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.famiry.home.MessageListActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.standin.AppCloud;
import com.dravitra.standin.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

/** Issue 17: push registration, pushed messages and what opening them does. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void signInRegistersPushAndSignOutDropsIt() {
        Activity main = TestSession.signIn();
        String registrationId = JPushInterface.getRegistrationID(main);
        awaitChannel(registrationId, true);
        TestSession.find(main.getWindow().getDecorView(), "Me").performClick();
        AppHost.idle();
        main.findViewById(R.id.btn_setting).performClick();
        Activity setting = AppHost.follow(main, 3000);
        setting.findViewById(R.id.btn_signout).performClick();
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.followTo(setting, SignInActivity.class);
        awaitChannel(registrationId, false);
    }

    @Test
    public void openedMessageShowsTheMessageList() {
        Activity main = TestSession.signIn();
        Controller.setMsgHasNew(false);
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = "Door sensor";
        message.notificationContent = "Door opened";
        message.notificationExtras = "{\"msg_type\":\"alarm_msg\",\"data\":\"{}\"}";
        JPushInterface.deliverNotification(main, message);
        AppHost.idle();
        assertTrue(Controller.isMsgHasNew());
        JPushInterface.openNotification(main, message);
        Activity list = TestSession.followTo(main, MessageListActivity.class);
        assertEquals(1, list.getIntent().getIntExtra("type", 0));
    }

    private static void awaitChannel(String registrationId, boolean online) {
        long end = System.currentTimeMillis() + 10000;
        while (AppCloud.pushChannels(TestSession.EMAIL).contains(registrationId) != online && System.currentTimeMillis() < end) {
            AppHost.idle();
            SystemClock.sleep(50);
        }
        assertEquals(online, AppCloud.pushChannels(TestSession.EMAIL).contains(registrationId));
    }
}
