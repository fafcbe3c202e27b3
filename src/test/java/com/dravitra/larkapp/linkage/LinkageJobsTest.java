package com.dravitra.larkapp.linkage;

import static com.dravitra.larkapp.TestSession.eventually;
import static com.dravitra.larkapp.TestSession.next;
import static com.dravitra.larkapp.TestSession.press;
import static com.dravitra.larkapp.TestSession.tap;
import static com.dravitra.larkapp.TestSession.tapInDialog;
import static com.dravitra.larkapp.TestSession.tapItem;
import static com.dravitra.larkapp.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.refactor.device.add.gateway.ZigBeeLinkageEditActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.ZigBeeLinkageListActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.ZigbeeGatewayStatusActivity;
import com.dravitra.larkapp.widget.TimePickerView;
import com.dravitra.standin.AppHost;
import com.dravitra.standin.AylaCloud;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Zigbee gateway linkages, reached from the home screen's gateway card and the gateway status screen. */
@RunWith(RobolectricTestRunner.class)
public class LinkageJobsTest {

    private static final String GATEWAY = "AC000W000000003";

    /** Create, edit and delete: a linkage made here is stored on the gateway, reads back in the list and the editor, is renamed, then deleted. */
    @Test
    public void createEditAndDeleteLinkage() {
        Activity list = openLinkageList();
        Activity edit = addLinkage(list, "Door alarm");
        list = save(edit);
        JsonObject stored = storedLinkage("Door alarm");
        assertNotNull("linkage on the gateway", stored);
        assertEquals("VD000N000000001:door_state:1:15:1", stored.getAsJsonObject("conditions").getAsJsonArray("props").get(0).getAsString());
        assertEquals("VD000N000000004:siren:15:1", stored.getAsJsonObject("actions").getAsJsonArray("props").get(0).getAsString());

        edit = open(list, "Door alarm");
        assertEquals("Door alarm", ((EditText) edit.findViewById(R.id.group_name)).getText().toString());
        assertNotNull(waitFor(edit.getWindow().getDecorView(), "Siren:On"));
        List<String> shown = AppHost.visibleTexts(edit);
        assertTrue(shown.toString(), shown.contains("Door:Opened") && shown.contains("Siren:On"));
        ((EditText) edit.findViewById(R.id.group_name)).setText("Door siren");
        edit.findViewById(R.id.smart_bg).performClick();
        Activity bg = next(edit);
        tapItem(bg.findViewById(R.id.recycler_view), 2);
        assertTrue(next(bg) == edit);
        list = save(edit);
        assertNotNull(waitFor(list.getWindow().getDecorView(), "Door siren"));
        assertNull(storedLinkage("Door alarm"));
        assertEquals("Door siren%8899;smart3", storedLinkage("Door siren").get("alias").getAsString());
        String sceneId = storedLinkage("Door siren").get("scene_id").getAsString();

        edit = open(list, "Door siren");
        edit.findViewById(R.id.delete_tv).performClick();
        tapInDialog(edit.getString(R.string.ok));
        list = next(edit);
        assertTrue(list instanceof ZigBeeLinkageListActivity);
        assertNull(TestSession.find(list.getWindow().getDecorView(), "Door siren"));
        assertEquals("", AylaCloud.propertyValue(GATEWAY, sceneId).getAsString());
    }

    /** A second linkage of a name that the gateway already holds is refused with the code's message. */
    @Test
    public void linkageNameMustBeUnique() {
        Activity list = openLinkageList();
        Activity edit = addLinkage(list, "Night watch");
        edit.findViewById(R.id.tv_right).performClick();
        AppHost.follow(edit, 1000);
        assertTrue(!edit.isFinishing());
        assertEquals(edit.getString(R.string.this_name_exist), ShadowToast.getTextOfLatestToast());
    }

    /** The list shows the gateway's linkages; its switch turns one off and on again on the gateway. */
    @Test
    public void listLinkagesAndSwitchOneOff() throws Exception {
        Activity list = openLinkageList();
        boolean was = enableSwitch(list, "Night watch").isChecked();
        press(enableSwitch(list, "Night watch"));
        assertTrue(eventually(() -> storedLinkage("Night watch").get("enable").getAsInt() == (was ? 0 : 1)));
        AppHost.follow(list, 300);
        assertEquals(!was, enableSwitch(list, "Night watch").isChecked());
        press(enableSwitch(list, "Night watch"));
        assertTrue(eventually(() -> storedLinkage("Night watch").get("enable").getAsInt() == (was ? 1 : 0)));
    }

    /** Conditions: a timer on every day but Monday and a device condition, all of them to hold (the sheet asks at the second). */
    @Test
    public void timerAndDeviceConditionsAllToHold() {
        Activity list = openLinkageList();
        list.findViewById(R.id.iv_right).performClick();
        Activity edit = next(list);
        ((EditText) edit.findViewById(R.id.group_name)).setText("Monday door");
        edit.findViewById(R.id.add_condition_iv).performClick();
        Activity screen = next(edit);
        tap(screen, "Time");
        Activity timer = next(screen);
        press((CompoundButton) timer.findViewById(R.id.week_1));
        timer.findViewById(R.id.tv_right).performClick();
        assertTrue(next(timer) == edit);
        edit.findViewById(R.id.add_condition_iv).performClick();
        tapInDialog(edit.getString(R.string.linkage_if_all_condition));
        pick(edit, "Device", "Door sensor", "Door", "Opened");
        edit.findViewById(R.id.add_action_iv).performClick();
        pick(edit, "Device", "Siren", "Siren", "On");
        save(edit);

        JsonObject conditions = storedLinkage("Monday door").getAsJsonObject("conditions");
        assertEquals(1, conditions.get("condition").getAsInt());
        assertEquals("0,2,3,4,5,6", conditions.getAsJsonArray("schedules").get(0).getAsString().split(" ")[2]);
        assertEquals(1, conditions.getAsJsonArray("props").size());
    }

    /** The value screens of a list and of a range condition, rebuilt while they show, still set their conditions. */
    @Test
    public void conditionValueScreensSurviveATurn() {
        Activity list = openLinkageList();
        list.findViewById(R.id.iv_right).performClick();
        Activity edit = next(list);
        edit.findViewById(R.id.add_condition_iv).performClick();
        pick(edit, "Device", "Door sensor", "Door", "Opened", true);
        edit.findViewById(R.id.add_condition_iv).performClick();
        tapInDialog(edit.getString(R.string.linkage_if_any_condition));
        pick(edit, "Device", "Door sensor", "Battery", null, true);
        String shown = AppHost.visibleTexts(edit).toString();
        assertTrue(shown, shown.contains("Opened") && shown.contains("Battery"));
    }

    /** Actions: a notification, as the notify screen offers it. */
    @Test
    public void notifyAction() {
        Activity list = openLinkageList();
        list.findViewById(R.id.iv_right).performClick();
        Activity edit = next(list);
        ((EditText) edit.findViewById(R.id.group_name)).setText("Door notice");
        edit.findViewById(R.id.add_condition_iv).performClick();
        pick(edit, "Device", "Door sensor", "Door", "Opened");
        edit.findViewById(R.id.add_action_iv).performClick();
        Activity screen = next(edit);
        tap(screen, "Notify");
        Activity notify = next(screen);
        notify.findViewById(R.id.tv_right).performClick();
        assertTrue(next(notify) == edit);
        save(edit);
        assertEquals("[\"1\"]", storedLinkage("Door notice").getAsJsonObject("actions").getAsJsonArray("triggers").toString());
    }

    /** Enable time: not all day, from 07:00 to 22:30 on weekdays only. */
    @Test
    public void enableTimeOnWeekdays() {
        Activity list = openLinkageList();
        list.findViewById(R.id.iv_right).performClick();
        Activity edit = next(list);
        ((EditText) edit.findViewById(R.id.group_name)).setText("Weekday door");
        edit.findViewById(R.id.add_condition_iv).performClick();
        pick(edit, "Device", "Door sensor", "Door", "Opened");
        edit.findViewById(R.id.add_action_iv).performClick();
        pick(edit, "Device", "Siren", "Siren", "On");
        edit.findViewById(R.id.rl_enable_time).performClick();
        Activity time = next(edit);
        press((CompoundButton) time.findViewById(R.id.on_off));
        setTime(time, R.id.rl_start_time, 7, 0);
        setTime(time, R.id.rl_end_time, 22, 30);
        press((CompoundButton) time.findViewById(R.id.week_6));
        press((CompoundButton) time.findViewById(R.id.week_7));
        time.findViewById(R.id.tv_right).performClick();
        assertTrue(next(time) == edit);
        assertEquals("07:00 - 22:30", ((TextView) edit.findViewById(R.id.enable_time_top_tv)).getText().toString());
        save(edit);
        assertEquals("* ? 1,2,3,4,5 07:00~22:30 *", storedLinkage("Weekday door").getAsJsonArray("periods").get(0).getAsString());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in, taps the gateway card on the home screen, then the linkage row of the gateway status screen. */
    private static Activity openLinkageList() {
        Activity main = TestSession.signIn();
        tap(main, "ZigBee gateway");
        Activity status = next(main);
        assertTrue(status instanceof ZigbeeGatewayStatusActivity);
        status.findViewById(R.id.zigbee_unit).performClick();
        Activity list = next(status);
        assertTrue(list instanceof ZigBeeLinkageListActivity);
        return list;
    }

    /** From the list: the add icon, a name, condition Device → Door sensor → Door → Opened, action Device → Siren → Siren → On. */
    private static Activity addLinkage(Activity list, String name) {
        list.findViewById(R.id.iv_right).performClick();
        Activity edit = next(list);
        assertTrue(edit instanceof ZigBeeLinkageEditActivity);
        ((EditText) edit.findViewById(R.id.group_name)).setText(name);
        edit.findViewById(R.id.add_condition_iv).performClick();
        pick(edit, "Device", "Door sensor", "Door", "Opened");
        edit.findViewById(R.id.add_action_iv).performClick();
        pick(edit, "Device", "Siren", "Siren", "On");
        return edit;
    }

    /** Walks type → device → property → value screens that the editor opened, then saves the value. */
    private static void pick(Activity edit, String type, String device, String property, String value) {
        pick(edit, type, device, property, value, false);
    }

    /** As above; with turn, the value screen is rebuilt (as when the screen turns) before the value, if any, is chosen. */
    private static void pick(Activity edit, String type, String device, String property, String value, boolean turn) {
        Activity screen = next(edit);
        for (String text : new String[]{type, device, property, value}) {
            if (text != null) {
                tap(screen, text);
                screen = text == value ? screen : next(screen);
            }
            if (turn && text == property) {
                screen = AppHost.recreate(AppHost.follow(screen, 500));
            }
        }
        screen.findViewById(R.id.tv_right).performClick();
        Activity back = next(screen);
        assertTrue(AppHost.visibleTexts(back).toString(), back == edit);
    }

    private static Activity save(Activity edit) {
        edit.findViewById(R.id.tv_right).performClick();
        return next(edit);
    }

    /** The linkage of that name as the stand-in gateway stores it, or null. */
    private static JsonObject storedLinkage(String name) {
        for (int i = 1; i <= 8; i++) {
            JsonElement value = AylaCloud.propertyValue(GATEWAY, "scene_" + i);
            if (value != null && value.isJsonPrimitive() && value.getAsString().startsWith("{")) {
                JsonObject scene = JsonParser.parseString(value.getAsString()).getAsJsonObject();
                if (scene.get("alias").getAsString().startsWith(name + "%8899;")) {
                    return scene;
                }
            }
        }
        return null;
    }

    /** Taps the row of that name in the list and returns the editor it opens. */
    private static Activity open(Activity list, String name) {
        tap(list, name);
        Activity edit = next(list);
        assertTrue(edit instanceof ZigBeeLinkageEditActivity);
        return edit;
    }

    /** The enable switch of the list row of that name. */
    private static CompoundButton enableSwitch(Activity list, String name) {
        View row = waitFor(list.getWindow().getDecorView(), name);
        assertNotNull(AppHost.visibleTexts(list).toString(), row);
        return ((View) row.getParent()).findViewById(R.id.linkage_enable_sb);
    }

    /** Opens the time dialog of that row, turns the pickers to the time and confirms. */
    private static void setTime(Activity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePickerView picker = dialog.findViewById(R.id.timer_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.tv_task_message).performClick();
        AppHost.idle();
    }

}
