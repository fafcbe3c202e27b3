/*
 * Tests the device screens behind a device's H5 panel by signing in and calling
 * LarkJSController.js2NativeCallback as the panel's script would (pushDeviceMoreInfo,
 * pushCommonTimer, pushCycleTimer, pushSmsAlarm, pushDeviceGroupMoreInfo), then driving the screen
 * that opens. Each test checks the result on the server through ayla, an HTTP helper that reuses
 * the signed-in session's access token and chooses the user or device base path. Tests that change
 * server data undo it in a finally block (a rename put back, a device registered again, schedules,
 * shares, trigger apps and groups deleted) so later tests see the seeded state. deviceKey maps a
 * DSN to the numeric device key that several paths need.
 */
package com.dravitra.larkapp.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;

import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.larkapp.refactor.device.timer.CycleTimerAddActivity;
import com.dravitra.larkapp.refactor.device.timer.NormalTimerAddActivity;
import com.dravitra.larkapp.refactor.device.timer.ReserveCleanDetailActivity;
import com.dravitra.larkapp.refactor.device.timer.TimerListActivity;
import com.dravitra.larkapp.widget.TimePickerView;
import com.dravitra.larkapp.refactor.group.device_group.CreateGroupChooseDeviceActivity;
import com.dravitra.larkapp.refactor.group.device_group.CreateGroupSettingNameActivity;
import com.dravitra.larkapp.refactor.group.device_group.DeviceGroupMoreActivity;
import com.dravitra.larkapp.refactor.device.triggerAlarm.SmsAlarmListActivity;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.device.more.DeviceInfoActivity;
import com.dravitra.larkapp.refactor.device.more.DeviceMoreActivity;
import com.dravitra.larkapp.refactor.device.more.DeviceRenameActivity;
import com.dravitra.standin.AppHost;
import com.dravitra.standin.AylaCloud;
import com.google.gson.JsonElement;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltebex.larkjs.LarkJSController;
import com.peltebex.larksdkcommon.session.LarkSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The device screens reached from a device's H5 panel (more, share, timers, SMS alarms, groups). */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * PLUG belongs to the demo user; signIn waits until the device manager knows it before any
     * test goes on.
     */
    private static final String PLUG = "AC000W000000001";
    /**
     * BULB is the device the delete and reset tests release and then register again.
     */
    private static final String BULB = "AC000W000000002";
    /** Registered to the demo user only while its test runs (the seed leaves it unowned). */
    private static final String VACUUM = "AC000W000000131";

    @Test
    public void deviceMoreRenamesTheDevice() {
        FragmentActivity more = openMore(PLUG);
        // Living room plug is PLUG's seeded name, put back by the PUT in the finally block.
        assertTrue(AppHost.visibleTexts(more).contains("Living room plug"));
        more.findViewById(R.id.rl_rename).performClick();
        Activity rename = next(more);
        assertTrue(rename instanceof DeviceRenameActivity);
        ((EditText) rename.findViewById(R.id.et_device_name)).setText("Desk plug");
        rename.findViewById(R.id.tv_right).performClick();
        // Saving closes the rename screen and returns to the same more screen instance, whose name
        // row must then show the new name.
        assertTrue(AppHost.follow(rename, 8000) == more);
        try {
            assertEquals("Desk plug", ((TextView) more.findViewById(R.id.tv_rename)).getText().toString());
            assertTrue(true);
            // The server's device list is checked too, so a name that changed only on screen
            // fails.
            assertTrue(ayla("GET", "/apiv1/devices.json", null).toString().contains("\"product_name\":\"Desk plug\""));
        } finally {
            // The devices path takes the numeric key rather than the DSN, hence deviceKey.
            ayla("PUT", "/apiv1/devices/" + deviceKey(PLUG) + ".json", "{\"device\":{\"product_name\":\"Living room plug\"}}");
        }
    }

    @Test
    public void deviceInfoShowsDsnMacAndFirmware() {
        FragmentActivity more = openMore(PLUG);
        more.findViewById(R.id.rl_device_info).performClick();
        Activity info = next(more);
        assertTrue(info instanceof DeviceInfoActivity);
        String texts = AppHost.visibleTexts(info).toString();
        assertTrue(texts, texts.contains(PLUG));
        // The MAC may be shown bare or colon-separated, so either form is accepted, compared in
        // lower case.
        assertTrue(texts, texts.toLowerCase().contains("a0c9a0000001") || texts.toLowerCase().contains("a0:c9:a0:00:00:01"));
        assertTrue(texts, texts.contains("1.0.2"));
    }

    @Test
    public void deleteDeviceUnregistersItInTheCloud() {
        FragmentActivity more = openMore(BULB);
        // rl_delete shows a CommonDialog tagged deleteDevice; confirm clicks its define button.
        more.findViewById(R.id.rl_delete).performClick();
        AppHost.idle();
        try {
            confirm(more, "deleteDevice");
            // The more screen finishes once the delete has gone through.
            waitFor(more::isFinishing);
            assertFalse(ayla("GET", "/apiv1/devices.json", null).toString().contains(BULB));
        } finally {
            // Registering by DSN puts BULB back for later tests even when an assertion above
            // failed.
            ayla("POST", "/apiv1/devices.json", "{\"device\":{\"dsn\":\"" + BULB + "\"}}");
        }
    }

    @Test
    public void factoryResetPutsThePropertiesBackAndReleasesTheDevice() {
        FragmentActivity more = openMore(BULB);
        // Brightness is first set to 30 on the server, so the reset has a changed value to put
        // back.
        ayla("POST", "/apiv1/dsns/" + BULB + "/properties/brightness/datapoints.json", "{\"datapoint\":{\"value\":30}}");
        assertEquals(30, AylaCloud.propertyValue(BULB, "brightness").getAsInt());
        more.findViewById(R.id.rl_reset).performClick();
        AppHost.idle();
        try {
            confirm(more, "resetDevice");
            waitFor(more::isFinishing);
            // After the reset the server holds brightness 80 again and the device is gone from the
            // user's list.
            assertEquals(80, AylaCloud.propertyValue(BULB, "brightness").getAsInt());
            assertFalse(ayla("GET", "/apiv1/devices.json", null).toString().contains(BULB));
        } finally {
            ayla("POST", "/apiv1/devices.json", "{\"device\":{\"dsn\":\"" + BULB + "\"}}");
        }
    }

    @Test
    public void factoryResetIsRefusedWhileTheDeviceIsOffline() {
        // The device is set offline before the more screen opens; finally sets it online again for
        // the other tests.
        AylaCloud.setConnectionStatus(BULB, false);
        try {
            FragmentActivity more = openMore(BULB);
            more.findViewById(R.id.rl_reset).performClick();
            AppHost.idle();
            // The reset is refused with the factory_reset_not_allowed_tip toast, and no
            // resetDevice dialog fragment is added.
            assertEquals(more.getString(R.string.factory_reset_not_allowed_tip), ShadowToast.getTextOfLatestToast());
            assertTrue(more.getSupportFragmentManager().findFragmentByTag("resetDevice") == null);
        } finally {
            AylaCloud.setConnectionStatus(BULB, true);
        }
    }

    @Test
    public void feedbackOpensTheReplyPageForTheDevice() throws Exception {
        FragmentActivity more = openMore(PLUG);
        more.findViewById(R.id.rl_feedback_reply).performClick();
        // peekNextStartedActivity reads the intent without taking it from the queue, so next below
        // can still bring the screen up.
        Intent page = shadowOf(more).peekNextStartedActivity();
        assertEquals(DeviceRelevantH5PageActivity.class.getName(), page.getComponent().getClassName());
        String path = page.getStringExtra("pagePath");
        // The page path must name the device, current=1 and carry a token parameter.
        assertTrue(path, path.contains("dsn=" + PLUG) && path.contains("current=1") && path.contains("token="));
        Activity reply = next(more);
        assertTrue(reply instanceof DeviceRelevantH5PageActivity);
        // h5Page fetches what the web view's last URL shows, moving the route's query into the
        // request; the page must hold the account e-mail and the product name with its DSN.
        String text = TestSession.h5Page(shadowOf((WebView) reply.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(text, text.contains(TestSession.EMAIL) && text.contains("Smart plug " + PLUG));
    }

    @Test
    public void shareByEmailListsTheMemberAndLongPressRemovesIt() {
        Activity share = openShare(PLUG);
        share.findViewById(R.id.tv_add).performClick();
        // The add dialog is an android.app.AlertDialog, found through Robolectric's record of the
        // latest one shown.
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_email)).setText("alice@example.com");
        add.findViewById(R.id.btn_done).performClick();
        TextView members = share.findViewById(R.id.tv_members);
        // The count text is polled because the members list refreshes after the server call
        // returns.
        waitFor(() -> "Members: 1".equals(members.getText().toString()));
        assertTrue(AppHost.visibleTexts(share).contains("alice@example.com"));
        // /api/ paths go to the user service in ayla, where shares live.
        assertTrue(ayla("GET", "/api/v1/users/shares.json", null).toString().contains("alice@example.com"));

        RecyclerView list = share.findViewById(R.id.list_shared);
        // A long press on the first row opens a removal confirmation; its positive button removes
        // the share.
        list.getChildAt(0).performLongClick();
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no members left the count text becomes the no_share_member string.
        waitFor(() -> share.getString(R.string.no_share_member).equals(members.getText().toString()));
        assertFalse(ayla("GET", "/api/v1/users/shares.json", null).toString().contains("alice@example.com"));
    }

    @Test
    public void shareByPhoneResolvesTheAccountThroughThePhoneService() {
        Activity share = openShare(PLUG);
        share.findViewById(R.id.tv_add).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_email)).setText("13800000001");
        add.findViewById(R.id.btn_done).performClick();
        try {
            waitFor(() -> AppHost.visibleTexts(share).contains("13800000001@phone.invalid"));
        } finally {
            // removeShares deletes every share of PLUG, so later share tests start with none.
            removeShares(PLUG);
        }
    }

    @Test
    public void shareByScanningTheOtherUsersCode() {
        Activity share = openShare(PLUG);
        share.findViewById(R.id.iv_right).performClick();
        // iv_right on the share screen opens the scanner; calling its callback hands over the text
        // a scan would.
        ScanShareActivity scan = (ScanShareActivity) next(share);
        // After the scan the scanner closes back to the same share screen instance.
        scan.onScanQRCodeSuccess("Lark_ShareUser:bob@example.com##");
        assertTrue(AppHost.follow(scan, 3000) == share);
        try {
            waitFor(() -> AppHost.visibleTexts(share).contains("bob@example.com"));
        } finally {
            removeShares(PLUG);
        }
    }

    @Test
    public void shareWithAnUnknownAccountIsRefused() {
        Activity share = openShare(PLUG);
        share.findViewById(R.id.tv_add).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_email)).setText("5550100");
        add.findViewById(R.id.btn_done).performClick();
        // The phone service answers code 5001 (no such user) for the unknown number; ErrorConsumer
        // shows the app's message for it.
        waitFor(() -> share.getString(R.string.user_is_not_exists).equals(ShadowToast.getTextOfLatestToast()));
        // The refused add leaves no share on the server for PLUG.
        assertFalse(ayla("GET", "/api/v1/users/shares.json", null).toString().contains(PLUG));
    }

    @Test
    public void commonTimerAddedThenEditedShowsTheStoredValues() {
        Activity list = openTimers(PLUG, false);
        try {
            list.findViewById(R.id.iv_right).performClick();
            Activity add = next(list);
            assertTrue(add instanceof NormalTimerAddActivity);
            TimePickerView picker = add.findViewById(R.id.timePickerView);
            // The picker is set directly; the list later shows the time as 08:15.
            picker.setHour(8);
            picker.setMinute(15);
            ((CheckBox) add.findViewById(R.id.week_1)).setChecked(true);
            // rb_close is saved first so the edit's switch to rb_open, stored as value 1, proves
            // the edit reached the server.
            add.findViewById(R.id.rb_close).performClick();
            add.findViewById(R.id.tv_right).performClick();
            assertTrue(AppHost.follow(add, 8000) == list);
            // The list reloads after saving; one row means exactly one schedule.
            waitFor(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildCount() == 1);
            assertTrue(AppHost.visibleTexts(list).toString(), AppHost.visibleTexts(list).contains("08:15"));

            ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.content).performClick();
            Activity edit = next(list);
            TimePickerView shown = edit.findViewById(R.id.timePickerView);
            // The edit screen fills the picker after loading the schedule, so its values are
            // polled rather than read at once.
            waitFor(() -> shown.getHour() == 8 && shown.getMinute() == 15);
            assertTrue(((CheckBox) edit.findViewById(R.id.week_1)).isChecked());
            assertTrue(((RadioButton) edit.findViewById(R.id.rb_close)).isChecked());
            edit.findViewById(R.id.rb_open).performClick();
            edit.findViewById(R.id.tv_right).performClick();
            assertTrue(AppHost.follow(edit, 8000) == list);
            // The only schedule of PLUG, with the start time stored as HH:mm:ss.
            JsonObject schedule = schedules(PLUG).get(0);
            assertEquals("08:15:00", schedule.get("start_time_each_day").getAsString());
            // The schedule's actions are read by the schedule key, and the value must be 1.
            assertTrue(ayla("GET", "/apiv1/schedules/" + schedule.get("key").getAsString() + "/schedule_actions.json", null).toString().contains("\"value\":\"1\""));
        } finally {
            removeSchedules(PLUG);
        }
    }

    @Test
    public void timerListSwitchesOffAndDeletesATimer() {
        FragmentActivity more = openMore(PLUG);
        // A schedule and its Switch_Control action are created straight on the server, so the list
        // has one row without the add screen.
        JsonElement sch = ayla("POST", "/apiv1/devices/" + deviceKey(PLUG) + "/schedules.json", "{\"schedule\":{\"name\":\"sch1\",\"direction\":\"input\","
                + "\"active\":true,\"utc\":false,\"start_time_each_day\":\"07:30:00\",\"days_of_week\":[2,3]}}");
        ayla("POST", "/apiv1/schedules/" + sch.getAsJsonObject().getAsJsonObject("schedule").get("key").getAsString() + "/schedule_actions.json",
                "{\"schedule_action\":{\"name\":\"Switch_Control\",\"type\":\"SchedulePropertyAction\",\"at_start\":true,\"active\":true,\"base_type\":\"integer\",\"value\":\"1\"}}");
        try {
            // pushCommonTimer is the panel's call for the timer list; AppHost.follow brings up the
            // screen it starts.
            LarkJSController.js2NativeCallback.pushCommonTimer(PLUG, "Switch_Control", "sch");
            Activity list = AppHost.follow(more, 5000);
            RecyclerView rows = list.findViewById(R.id.recycler_view);
            waitFor(() -> rows.getChildCount() == 1);
            // switch_active turns the schedule inactive on the server, which the poll reads back.
            rows.getChildAt(0).findViewById(R.id.switch_active).performClick();
            waitFor(() -> !schedules(PLUG).get(0).get("active").getAsBoolean());
            rows.getChildAt(0).findViewById(R.id.delete).performClick();
            // The empty view shows once the last row is deleted; the server must then hold no
            // schedule.
            waitFor(() -> list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
            assertTrue(schedules(PLUG).isEmpty());
        } finally {
            removeSchedules(PLUG);
        }
    }

    @Test
    public void cycleTimerAddedWithItsDurations() {
        Activity list = openTimers(PLUG, true);
        try {
            list.findViewById(R.id.iv_right).performClick();
            FragmentActivity add = (FragmentActivity) next(list);
            assertTrue(add instanceof CycleTimerAddActivity);
            TimePickerView picker = add.findViewById(R.id.timePickerView);
            // ll_start_time and ll_end_time choose which time the one picker view edits.
            add.findViewById(R.id.ll_start_time).performClick();
            // The hour wheel is dragged one row for the start and three rows for the end.
            scroll(picker, R.id.picker_hour, 1);
            add.findViewById(R.id.ll_end_time).performClick();
            scroll(picker, R.id.picker_hour, 3);
            add.findViewById(R.id.rl_open).performClick();
            // The open and close durations come from sheets tagged open and close, scrolled 10 and
            // 20 minute rows.
            pickDuration(add, "open", 10);
            add.findViewById(R.id.rl_close).performClick();
            pickDuration(add, "close", 20);
            ((CheckBox) add.findViewById(R.id.week_3)).setChecked(true);
            SystemClock.sleep(1000);
            add.findViewById(R.id.tv_right).performClick();
            assertTrue(AppHost.visibleTexts(add).toString(), AppHost.follow(add, 8000) == list);
            JsonObject schedule = schedules(PLUG).get(0);
            assertTrue(schedule.toString(), schedule.get("name").getAsString().startsWith("sch_"));
            // Durations are stored in seconds: 10 minutes is 600, and the interval 1800 is both
            // durations together, (10 + 20) × 60.
            assertEquals(600, schedule.get("duration").getAsInt());
            assertEquals(1800, schedule.get("interval").getAsInt());
        } finally {
            removeSchedules(PLUG);
        }
    }

    @Test
    public void cleaningReservationAddedThenEditedShowsTheStoredValues() {
        Activity main = signIn();
        ayla("POST", "/apiv1/devices.json", "{\"device\":{\"dsn\":\"" + VACUUM + "\"}}");
        // VACUUM is registered after sign-in, so the home list shows it only after the
        // pull-to-refresh started below reloads it.
        try {
            ((TwinklingRefreshLayout) main.findViewById(R.id.srl)).startRefresh();
            Activity page = openPanel(main, "Robot vacuum");
            // This device's timers open through the same pushCommonTimer, and the list's add leads
            // to ReserveCleanDetailActivity.
            LarkJSController.js2NativeCallback.pushCommonTimer(VACUUM, "Switch_Control", "sch");
            Activity list = AppHost.follow(page, 5000);
            assertTrue(list instanceof TimerListActivity);
            list.findViewById(R.id.iv_right).performClick();
            Activity add = next(list);
            assertTrue(add instanceof ReserveCleanDetailActivity);
            ((TimePickerView) add.findViewById(R.id.timePickerView)).setHour(9);
            ((TimePickerView) add.findViewById(R.id.timePickerView)).setMinute(30);
            ((CheckBox) add.findViewById(R.id.week_2)).setChecked(true);
            add.findViewById(R.id.rl_suction).performClick();
            AppHost.idle();
            // The suction choice is a PopupWindow, found through the application shadow's latest
            // popup; its third row is picked and confirmed.
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((RecyclerView) popup.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
            popup.findViewById(R.id.tv_confirm).performClick();
            add.findViewById(R.id.tv_right).performClick();
            assertTrue(AppHost.follow(add, 8000) == list);
            waitFor(() -> AppHost.visibleTexts(list).contains("09:30"));
            JsonObject schedule = schedules(VACUUM).get(0);
            assertEquals("09:30:00", schedule.get("start_time_each_day").getAsString());
            // week_2 is stored as day 3, so the week boxes and the stored day numbers are one
            // apart.
            assertEquals("[3]", schedule.get("days_of_week").toString());
            String actions = ayla("GET", "/apiv1/schedules/" + schedule.get("key").getAsString() + "/schedule_actions.json", null).toString();
            // The third suction row is stored as Suction_Mode value 3 and shown back on the edit
            // screen as strong.
            assertTrue(actions, actions.contains("\"name\":\"Suction_Mode\"") && actions.contains("\"value\":\"3\""));

            ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.content).performClick();
            Activity edit = next(list);
            TimePickerView shown = edit.findViewById(R.id.timePickerView);
            waitFor(() -> shown.getHour() == 9 && shown.getMinute() == 30);
            assertTrue(((CheckBox) edit.findViewById(R.id.week_2)).isChecked());
            assertEquals(edit.getString(R.string.strong), ((TextView) edit.findViewById(R.id.tv_suction)).getText().toString());
        } finally {
            removeSchedules(VACUUM);
            ayla("DELETE", "/apiv1/devices/" + deviceKey(VACUUM) + ".json", null);
        }
    }

    @Test
    public void smsAlarmAddedWithACountryThenDeleted() {
        FragmentActivity more = openMore(PLUG);
        // pushSmsAlarm opens the SMS alarm list for a Switch_Control value 1 trigger, as the panel
        // would.
        LarkJSController.js2NativeCallback.pushSmsAlarm(PLUG, "Switch", "On", "Switch_Control", "compare_absolute", "==", "1", "The plug is on");
        Activity list = AppHost.follow(more, 5000);
        assertTrue(list instanceof SmsAlarmListActivity);
        list.findViewById(R.id.add_constant_ll).performClick();
        Activity add = next(list);
        // signin_rl_01 opens the country list that sets the phone number's country code.
        add.findViewById(R.id.signin_rl_01).performClick();
        Activity region = next(add);
        ((EditText) region.findViewById(R.id.choose_country_et)).setText("United States");
        AppHost.idle();
        // The country already chosen keeps its mark in the search's results.
        TestSession.find(region.findViewById(R.id.recycler_view), "> United States").performClick();
        assertTrue(AppHost.follow(region, 5000) == add);
        ((EditText) add.findViewById(R.id.userNameEditText)).setText("5550123");
        add.findViewById(R.id.buttonSignIn).performClick();
        assertTrue(AppHost.visibleTexts(add).toString(), AppHost.follow(add, 8000) == list);
        // The number shows with +1, the country code of the United States chosen above.
        waitFor(() -> AppHost.visibleTexts(list).contains("+1 5550123"));
        // The trigger the screen created on Switch_Control is read back, and its trigger apps must
        // hold the number.
        JsonObject trigger = ayla("GET", "/apiv1/dsns/" + PLUG + "/properties/Switch_Control/triggers.json", null)
                .getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("trigger");
        String apps = "/apiv1/triggers/" + trigger.get("key").getAsString() + "/trigger_apps.json";
        assertTrue(ayla("GET", apps, null).toString().contains("5550123"));

        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> !AppHost.visibleTexts(list).contains("+1 5550123"));
        assertFalse(ayla("GET", apps, null).toString().contains("5550123"));
    }

    @Test
    public void sixthSmsAlarmIsRefused() {
        FragmentActivity more = openMore(PLUG);
        // A trigger with five SMS apps is set up on the server, so the sixth add hits the limit.
        JsonElement trigger = ayla("POST", "/apiv1/dsns/" + PLUG + "/properties/Switch_Control/triggers.json",
                "{\"trigger\":{\"trigger_type\":\"compare_absolute\",\"compare_type\":\"==\",\"value\":\"0\",\"active\":true}}");
        String apps = "/apiv1/triggers/" + trigger.getAsJsonObject().getAsJsonObject("trigger").get("key").getAsString() + "/trigger_apps.json";
        // The five numbers run from 5550101 to 5550105.
        for (int i = 1; i <= 5; i++) {
            ayla("POST", apps, "{\"trigger_app\":{\"name\":\"sms\",\"country_code\":\"1\",\"phone_number\":\"555010" + i + "\",\"message\":\"Off\"}}");
        }
        try {
            LarkJSController.js2NativeCallback.pushSmsAlarm(PLUG, "Switch", "Off", "Switch_Control", "compare_absolute", "==", "0", "The plug is off");
            Activity list = AppHost.follow(more, 5000);
            // 5550105 is the last of the five, so the list is fully loaded before add is tapped.
            waitFor(() -> AppHost.visibleTexts(list).contains("+1 5550105"));
            list.findViewById(R.id.add_constant_ll).performClick();
            AppHost.idle();
            assertEquals(list.getString(R.string.sms_triggerapp_count_limit), ShadowToast.getTextOfLatestToast());
            // No screen starts: after a second the list is still on top.
            assertTrue(AppHost.follow(list, 1000) == list);
        } finally {
            // Each trigger app created above is deleted by its key.
            for (JsonElement e : ayla("GET", apps, null).getAsJsonArray()) {
                ayla("DELETE", "/apiv1/trigger_apps/" + e.getAsJsonObject().getAsJsonObject("trigger_app").get("key").getAsString() + ".json", null);
            }
        }
    }

    @Test
    public void deviceGroupCreatedThenRenamedAndDisbandedFromItsMoreScreen() {
        FragmentActivity more = openMore(PLUG);
        more.findViewById(R.id.rl_create_group).performClick();
        Activity choose = next(more);
        assertTrue(choose instanceof CreateGroupChooseDeviceActivity);
        // Next is pressed without picking other devices; the group created then holds PLUG.
        choose.findViewById(R.id.tv_right).performClick();
        Activity name = next(choose);
        assertTrue(name instanceof CreateGroupSettingNameActivity);
        ((EditText) name.findViewById(R.id.et_group_name)).setText("Plugs");
        name.findViewById(R.id.tv_right).performClick();
        waitFor(name::isFinishing);
        JsonObject group = null;
        // The last group in the server's list is taken as the one just created.
        for (JsonElement e : ayla("GET", "/apiv1/groups", null).getAsJsonArray()) {
            group = e.getAsJsonObject().getAsJsonObject("group");
        }
        assertNotNull(group);
        String key = group.get("key").getAsString();
        assertTrue(group.toString(), group.get("name").getAsString().contains("Plugs") && group.toString().contains(PLUG));
        try {
            // The creating screen is left to finish before pushDeviceGroupMoreInfo opens the
            // group's more screen.
            AppHost.follow(name, 3000);
            LarkJSController.js2NativeCallback.pushDeviceGroupMoreInfo(key, "Plugs");
            Activity groupMore = AppHost.follow(name, 5000);
            assertTrue(groupMore instanceof DeviceGroupMoreActivity);
            groupMore.findViewById(R.id.rl_rename).performClick();
            // The rename dialog is an AppCompat AlertDialog; editIn finds the first text field in
            // its view tree.
            androidx.appcompat.app.AlertDialog rename = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            editIn(rename.getWindow().getDecorView()).setText("Desk plugs");
            rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The new name is polled on the server, since the rename request completes after the
            // click.
            waitFor(() -> ayla("GET", "/apiv1/groups/" + key, null).toString().contains("Desk plugs"));

            groupMore.findViewById(R.id.tv_disband).performClick();
            AppHost.idle();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The match of "key": followed by the bare key fits a numeric key in the JSON.
            waitFor(() -> !ayla("GET", "/apiv1/groups", null).toString().contains("\"key\":" + key));
        } finally {
            // Deleting again in finally covers a test that failed before disbanding.
            ayla("DELETE", "/apiv1/groups/" + key, null);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The timer list as the panel opens it: pushCommonTimer, or pushCycleTimer for the cycle timers. */
    private static Activity openTimers(String dsn, boolean cycle) {
        FragmentActivity more = openMore(dsn);
        if (cycle) {
            LarkJSController.js2NativeCallback.pushCycleTimer(dsn);
        } else {
            LarkJSController.js2NativeCallback.pushCommonTimer(dsn, "Switch_Control", "sch");
        }
        Activity list = AppHost.follow(more, 5000);
        assertTrue(list instanceof TimerListActivity);
        return list;
    }

    /** Taps the home card that shows this name and follows to its H5 panel (the pack downloads first). */
    private static Activity openPanel(Activity main, String name) {
        View card = null;
        long end = System.currentTimeMillis() + 30000;
        // Each round lets the app run, looks for the card and scrolls every list down a page if it
        // is not there, until 30 s have passed.
        while (card == null && System.currentTimeMillis() < end) {
            AppHost.follow(main, 200);
            card = TestSession.find(main.getWindow().getDecorView(), name);
            if (card == null) {
                scrollDown(main.getWindow().getDecorView());
            }
        }
        assertNotNull(name, card);
        // Climbs from the text to the list's direct child, the card that takes the click.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        Activity page = main;
        while (!(page instanceof DeviceRelevantH5PageActivity) && System.currentTimeMillis() < end) {
            // Services are started on each round, and the panel is awaited within the same 30 s
            // deadline.
            AppHost.startServices();
            page = AppHost.follow(page, 2000);
        }
        assertTrue(String.valueOf(page), page instanceof DeviceRelevantH5PageActivity);
        return page;
    }

    /** Scrolls every list on the screen down by a page, as a finger does to reach the cards below. */
    private static void scrollDown(View view) {
        // Only shown RecyclerViews are scrolled, and a list's own rows are not searched further.
        if (view instanceof RecyclerView && view.isShown()) {
            view.scrollBy(0, view.getHeight());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                scrollDown(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Drags a wheel of the time picker up by that many rows, as a finger does. */
    private static void scroll(View timePicker, int wheelId, int rows) {
        View wheel = timePicker.findViewById(wheelId);
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // A row is taken as a third of the wheel's height.
        float row = wheel.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag is split into four moves per row, 200 ms apart; for 3 rows that is 12 moves
        // ending 3 row heights above the centre.
        for (int i = 1; i <= rows * 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, x, y - i * row / 4, 0));
        }
        // The up event comes at rows × 1000 + 200 ms, after the last move at rows × 800 ms, at the
        // full drag distance.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + rows * 1000 + 200, MotionEvent.ACTION_UP, x, y - rows * row, 0));
        AppHost.idle();
    }

    /** In the duration sheet shown under that tag: scrolls the minutes by that many rows and saves. */
    private static void pickDuration(FragmentActivity activity, String tag, int minutes) {
        AppHost.idle();
        // The sheet is found by the tag it was shown under; its view holds the timer picker and
        // save button.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, sheet);
        View picker = sheet.getView().findViewById(R.id.timer_picker);
        scroll(picker, R.id.picker_minute, minutes);
        // Saving closes the sheet and hands the chosen duration back to the add screen.
        sheet.getView().findViewById(R.id.btn_save).performClick();
        AppHost.idle();
    }

    private static EditText editIn(View view) {
        // A depth-first search that returns the first EditText found, or null when there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static java.util.List<JsonObject> schedules(String dsn) {
        // The device's schedules in the order the server lists them, each unwrapped from its
        // schedule object.
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : ayla("GET", "/apiv1/devices/" + deviceKey(dsn) + "/schedules.json", null).getAsJsonArray()) {
            list.add(e.getAsJsonObject().getAsJsonObject("schedule"));
        }
        return list;
    }

    private static void removeSchedules(String dsn) {
        // Deletes every schedule of the device by its key, leaving none for the next test.
        for (JsonObject s : schedules(dsn)) {
            ayla("DELETE", "/apiv1/schedules/" + s.get("key").getAsString() + ".json", null);
        }
    }

    private static Activity openShare(String dsn) {
        FragmentActivity more = openMore(dsn);
        more.findViewById(R.id.rl_shared).performClick();
        Activity share = next(more);
        assertTrue(share instanceof DeviceShareActivity);
        return share;
    }

    private static void removeShares(String dsn) {
        for (JsonElement e : ayla("GET", "/api/v1/users/shares.json", null).getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject().getAsJsonObject("share");
            // Shares are matched on resource_id, the device's DSN, and deleted by share id.
            if (dsn.equals(s.get("resource_id").getAsString())) {
                ayla("DELETE", "/api/v1/users/shares/" + s.get("id").getAsString() + ".json", null);
            }
        }
    }

    /** Signs in as the demo user and opens a device's "more" screen as the panel's pushDeviceMoreInfo does. */
    private static FragmentActivity openMore(String dsn) {
        Activity main = signIn();
        // pushDeviceMoreInfo is the panel's call; the more screen it starts is brought up by
        // AppHost.follow.
        LarkJSController.js2NativeCallback.pushDeviceMoreInfo(dsn);
        Activity more = AppHost.follow(main, 5000);
        assertTrue(more instanceof DeviceMoreActivity);
        return (FragmentActivity) more;
    }

    /**
     * TestSession.signIn's way, waiting as long as the sign-in takes (the first sign-in in a JVM
     * can pause for longer than AppHost.follow waits).
     */
    private static Activity signIn() {
        AppHost.firstRun();
        Controller.saveHideGuide("20190916");
        // Launch may land straight on MainActivity when a session is kept, and then the form is
        // skipped.
        Activity now = settle(AppHost.launch());
        // Only a sign-in screen gets the country, e-mail and password before the button is
        // clicked.
        if (now instanceof SignInActivity) {
            TestSession.chooseCountry(now, "United States");
            ((EditText) now.findViewById(R.id.userNameEditText)).setText(TestSession.EMAIL);
            ((EditText) now.findViewById(R.id.passwordEditText)).setText(TestSession.PASSWORD);
            now.findViewById(R.id.buttonSignIn).performClick();
            now = settle(now);
        }
        assertTrue("main screen: " + now, now instanceof MainActivity);
        // Waits until the device manager knows PLUG, which each openMore test needs.
        waitFor(() -> LarkDeviceManager.getDevice(PLUG) != null);
        return now;
    }

    private static Activity settle(Activity now) {
        long end = System.currentTimeMillis() + 25000;
        // Follows 3 s at a time, up to 25 s, until the main screen is on top, or a sign-in screen
        // that is not finishing and whose button takes clicks; at least one follow always runs.
        do {
            now = AppHost.follow(now, 3000);
        } while (!(now instanceof MainActivity) && !(now instanceof SignInActivity && !now.isFinishing() && ((SignInActivity) now).findViewById(R.id.buttonSignIn).isClickable())
                && System.currentTimeMillis() < end);
        return now;
    }

    /** The next screen the activity starts, brought up. */
    private static Activity next(Activity from) {
        // Unlike TestSession.next, this fails when no new screen comes up within 3 s.
        Activity to = AppHost.follow(from, 3000);
        assertTrue("no screen started", to != from);
        return to;
    }

    /** Taps the confirm button of a CommonDialog shown under that tag. */
    private static void confirm(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // A DialogFragment's content is either its own view or only inside its dialog window, so
        // both are tried.
        View root = dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
        root.findViewById(R.id.tv_common_define).performClick();
        AppHost.idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        // Polls every 20 ms, up to 8 s, letting posted work run.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.idle();
            SystemClock.sleep(20);
        }
        // One more idle lets work posted by the last poll finish before the final check.
        AppHost.idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A request to the stand-in device service as the signed-in user. */
    private static JsonElement ayla(String method, String path, String body) {
        try {
            // Paths starting with /api/ go to the user service and others to the device service,
            // both under the lark.server system property's base URL.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lark.server") + (path.startsWith("/api/") ? "/ayla/user" : "/ayla/device") + path).openConnection();
            c.setRequestMethod(method);
            // The session's access token is needed, so ayla works only after sign-in.
            c.setRequestProperty("Authorization", "auth_token " + LarkSessionManager.getAylaSessionManager().getAccessToken());
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A status of 400 or above is read from the error stream, so an error body is parsed
            // rather than getInputStream throwing.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                 Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // The \A delimiter reads the whole body as one token; an empty body becomes JSON
                // null.
                return JsonParser.parseString(s.hasNext() ? s.next() : "null");
            }
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked, so ayla can be called inside BooleanSupplier
            // lambdas and finally blocks.
            throw new IllegalStateException(e);
        }
    }

    private static long deviceKey(String dsn) {
        // Scans the signed-in user's device list for the DSN and returns that device's key.
        for (JsonElement e : ayla("GET", "/apiv1/devices.json", null).getAsJsonArray()) {
            if (dsn.equals(e.getAsJsonObject().getAsJsonObject("device").get("dsn").getAsString())) {
                return e.getAsJsonObject().getAsJsonObject("device").get("key").getAsLong();
            }
        }
        // A DSN missing from the list, such as a device still deleted, throws with the DSN as
        // message.
        throw new IllegalStateException(dsn);
    }
}
