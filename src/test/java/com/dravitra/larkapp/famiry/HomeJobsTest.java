/*
 * Robolectric tests that drive the app's home tab through its views: each test signs in with
 * TestSession, clicks and types into real views, and checks on-screen text, toasts, the message
 * bell's drawable and the Switch_Control values that AylaCloud reports. Groups and rooms are
 * sometimes made directly through LarkGroupManager, and then pull reloads the home list so the
 * screen sees them. The helpers poll rather than wait a fixed time: card waits for a name to
 * appear on screen, room waits for MainActivity.getNormalGroups to gain or lose a name, and await
 * idles the main looper until an RxJava call ends. AylaCloud's connection status, system
 * properties and location settings are shared across tests, so a test that changes the connection
 * status puts it back in a finally block.
 */
package com.dravitra.larkapp.famiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.famiry.home.MessageListActivity;
import com.dravitra.larkapp.famiry.home.UpdateHomeNameActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.standin.AppHost;
import com.dravitra.standin.AylaCloud;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.LarkGroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tab: devices in tabs, switching, scenes, rooms, home name, weather and messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Serials whose Switch_Control the tests read from AylaCloud; the tests assume the plug is the
     * card named "Living room plug" and the bulb is "Bedroom bulb".
     */
    private static final String PLUG = "AC000W000000001";
    private static final String BULB = "AC000W000000002";

    @Test
    public void homeShowsDevicesInTabsAfterStartAndRecreation() {
        Activity main = TestSession.signIn();
        // Waits for the list to load before reading visible texts, since card polls for up to 10
        // seconds while visibleTexts reads once.
        card(main, "Bedroom bulb");
        assertTrue(AppHost.visibleTexts(main).containsAll(java.util.Arrays.asList("All devices", "Living room plug", "Bedroom bulb")));
        // The visible texts are passed as the assertion message so a failure shows what the
        // recreated screen held.
        Activity again = AppHost.follow(AppHost.recreate(main), 5000);
        assertTrue(AppHost.visibleTexts(again).toString(), AppHost.visibleTexts(again).containsAll(java.util.Arrays.asList("All devices", "Living room plug", "Bedroom bulb")));
    }

    @Test
    public void pullToRefreshShowsARoomMadeElsewhere() {
        Activity main = TestSession.signIn();
        // A suffix in 0..9999 keeps names apart across runs against the same data; for example,
        // nanoTime 123456789 gives "Attic 6789".
        String room = "Attic " + System.nanoTime() % 10000;
        BaseGroupBean bean = new BaseGroupBean(null);
        bean.setName(room);
        bean.setType(2);
        // The room is made through the SDK rather than the UI, so only the pull that follows lets
        // the home screen show it.
        await(LarkGroupManager.createGroup(bean.getStorageName(), null));
        pull(main);
        assertTrue(AppHost.visibleTexts(main).contains(room));
    }

    @Test
    public void switchesADeviceAndADeviceGroupFromTheirCards() throws Exception {
        Activity main = TestSession.signIn();
        String plugBefore = AylaCloud.propertyValue(PLUG, "Switch_Control").getAsString();
        View plugCard = card(main, "Living room plug");
        plugCard.findViewById(R.id.iv_switch).performClick();
        AppHost.follow(main, 3000);
        // The expected value is the opposite of the old one: "0" gives "1", and anything else, "1"
        // included, gives "0".
        String plugNow = "0".equals(plugBefore) ? "1" : "0";
        assertEquals(plugNow, AylaCloud.propertyValue(PLUG, "Switch_Control").getAsString());
        // the group card's state is read from the plug's, which the app takes once the cloud has answered
        assertTrue(TestSession.eventually(() -> plugNow.equals(String.valueOf(LarkDeviceManager.getDevice(PLUG).getProperty("Switch_Control").getValue()))));

        DeviceGroupBean group = new DeviceGroupBean(null);
        group.setName("Plugs " + System.nanoTime() % 10000);
        group.setType(4);
        group.setPid("SN1-0000001");
        // The group's only member is the plug, keyed by the LarkDevice wrapper's key, so switching
        // the group card should flip the plug.
        await(LarkGroupManager.createGroup(group.getStorageName(), new int[]{new com.dravitra.larkapp.device.beans.LarkDevice(LarkDeviceManager.getDevice(PLUG)).getKey()}));
        pull(main);
        // Read again here because the first click already flipped the plug, so the old value is
        // stale.
        String groupBefore = AylaCloud.propertyValue(PLUG, "Switch_Control").getAsString();
        card(main, group.getShowName()).findViewById(R.id.iv_switch).performClick();
        AppHost.follow(main, 3000);
        assertEquals("0".equals(groupBefore) ? "1" : "0", AylaCloud.propertyValue(PLUG, "Switch_Control").getAsString());
    }

    @Test
    public void anOfflineDeviceIsNotSwitched() {
        // Set before sign-in so the app loads the bulb as offline; the finally block turns it back
        // on even when an assertion fails.
        AylaCloud.setConnectionStatus(BULB, false);
        try {
            Activity main = TestSession.signIn();
            String before = AylaCloud.propertyValue(BULB, "Switch_Control").getAsString();
            card(main, "Bedroom bulb").findViewById(R.id.iv_switch).performClick();
            AppHost.follow(main, 2000);
            assertEquals(main.getString(R.string.device_offline_and_inoperable), ShadowToast.getTextOfLatestToast());
            // An offline card must both show the toast and leave the cloud value as it was.
            assertEquals(before, AylaCloud.propertyValue(BULB, "Switch_Control").getAsString());
        } finally {
            AylaCloud.setConnectionStatus(BULB, true);
        }
    }

    @Test
    public void runsASceneAndEditsItsDevices() {
        Activity main = TestSession.signIn();
        card(main, "Bedroom bulb");
        // The edit view's tag is kept as the scene's key, so the same scene's page can be found
        // again after the editor closes and the banner is redrawn.
        View edit = main.findViewById(R.id.onekey_list).findViewById(R.id.edit);
        Object scene = edit.getTag();
        edit.performClick();
        Activity editor = AppHost.follow(main, 5000);
        assertTrue(editor instanceof SceneEditActivity);
        // The scene's name field is disabled in this editor, so only its devices can change.
        assertTrue(!editor.findViewById(R.id.et_group_name).isEnabled());
        View bulbRow = (View) find(editor.findViewById(R.id.recycler_view), "Bedroom bulb").getParent();
        // The row is clicked only when the box is unchecked, so the test passes whichever state
        // the scene started in and leaves the bulb in it.
        if (!((android.widget.CheckBox) bulbRow.findViewById(R.id.temp2)).isChecked()) {
            bulbRow.performClick();
            AppHost.follow(editor, 2000);
        }
        assertTrue(((android.widget.CheckBox) bulbRow.findViewById(R.id.temp2)).isChecked());
        editor.finish();
        AppHost.follow(editor, 5000);
        // a tap on the scene, on its page as the banner shows it now, switches its devices as the scene says
        View page = scenePage(main.findViewById(R.id.onekey_list), scene);
        // The page's label decides the expected result: if it reads PowerOn_Group, the toast is
        // success_operate with scene_open and the bulb should read "1"; otherwise scene_close and
        // "0".
        boolean on = main.getString(R.string.PowerOn_Group).contentEquals(((TextView) page.findViewById(R.id.control_tv)).getText());
        page.findViewById(R.id.smart_item_iv).performClick();
        AppHost.follow(main, 3000);
        assertEquals(String.format(main.getString(R.string.success_operate), main.getString(on ? R.string.scene_open : R.string.scene_close)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(on ? "1" : "0", AylaCloud.propertyValue(BULB, "Switch_Control").getAsString());
    }

    /** An empty device group's card offers to disband it; turned with the screen, the offer closes, and the card offers it again. */
    @Test
    public void emptyDeviceGroupIsDisbandedFromItsCard() {
        Activity main = TestSession.signIn();
        // The group is stored as raw JSON with no members, which is what makes its card offer to
        // disband it.
        await(LarkGroupManager.createGroup("{\"groupName\":\"Spare plugs\",\"groupType\":4,\"groupTime\":1765000000001,\"param\":{\"groupPid\":\"SN1-0000001\"}}", null));
        pull(main);
        card(main, "Spare plugs").performClick();
        AppHost.idle();
        main = AppHost.recreate(main);
        // After recreation the dialog fragment must not survive under its tag.
        assertNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("DevicesGroupManageDialog"));
        card(main, "Spare plugs").performClick();
        AppHost.idle();
        DialogFragment offer = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("DevicesGroupManageDialog");
        // The fragment is fetched by tag after the second click, since the first dialog went away
        // with the old activity.
        offer.getDialog().findViewById(R.id.tv_disband_devices_group).performClick();
        Activity again = AppHost.follow(main, 3000);
        // find returns null once no view on the new screen shows the disbanded group's name.
        assertNull(AppHost.visibleTexts(again).toString(), find(again.getWindow().getDecorView(), "Spare plugs"));
    }

    @Test
    public void createsRenamesFillsAndDeletesARoom() {
        Activity main = TestSession.signIn();
        main.findViewById(R.id.add_group_iv).performClick();
        Activity list = AppHost.follow(main, 5000);
        assertTrue(list instanceof NormalGroupListActivity);
        list.findViewById(R.id.add_onekey).performClick();
        Activity add = AppHost.follow(list, 5000);
        // Picking this preset fills the name field, checked below as "Kitchen", before the test
        // swaps in a unique name.
        add.findViewById(R.id.room_2_1).performClick();
        AppHost.idle();
        String preset = ((EditText) add.findViewById(R.id.name_et)).getText().toString();
        assertEquals("Kitchen", preset);
        String name = "Den " + System.nanoTime() % 10000;
        ((EditText) add.findViewById(R.id.name_et)).setText(name);
        AppHost.idle();
        add.findViewById(R.id.tv_right).performClick();
        // followTo is used to wait until a NormalGroupEditActivity is in front after the save.
        Activity edit = TestSession.followTo(add, NormalGroupEditActivity.class);
        assertTrue(edit instanceof NormalGroupEditActivity);
        ((View) find(edit.findViewById(R.id.recycler_view), "Living room plug").getParent()).performClick();
        AppHost.follow(edit, 2000);
        // a new name is saved when the person leaves the screen
        ((EditText) edit.findViewById(R.id.et_group_name)).setText(name + " 2");
        // Leaving by back is what saves the new name, so the test asserts the editor finished
        // instead of pressing a save button.
        edit.onBackPressed();
        AppHost.follow(edit, 3000);
        assertTrue(edit.isFinishing());
        // back on the home screen (which reloads) the room is a tab with its device
        list.finish();
        // Closing the list returns to MainActivity; room then polls the app's data until the
        // renamed room is there.
        main = TestSession.followTo(list, MainActivity.class);
        BaseGroupBean room = room(main, name + " 2", true);
        assertNotNull(room);
        assertEquals(1, room.getGroupResultBean().getDeviceCount());
        main.findViewById(R.id.add_group_iv).performClick();
        list = AppHost.follow(main, 5000);
        View row = find(list.findViewById(R.id.recycler_view), name + " 2");
        View swipe = row;
        // Climbs from the row's text to the first ancestor holding the delete view, the swipe item
        // that owns the button.
        while (swipe.findViewById(R.id.delete) == null) {
            swipe = (View) swipe.getParent();
        }
        swipe.findViewById(R.id.delete).performClick();
        AppHost.idle();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow(list, 3000);
        assertNull(find(list.findViewById(R.id.recycler_view), name + " 2"));
        // With present false, room waits for the name to leave getNormalGroups and returns null
        // once it has.
        assertNull(room(list, name + " 2", false));
    }

    @Test
    public void renamesTheHome() {
        Activity main = TestSession.signIn();
        card(main, "Bedroom bulb");
        // The home name header opens the rename screen; saving there is followed back to the home
        // screen.
        main.findViewById(R.id.rl_appName).performClick();
        Activity rename = AppHost.follow(main, 5000);
        assertTrue(rename instanceof UpdateHomeNameActivity);
        ((EditText) rename.findViewById(R.id.et_homename)).setText("Lake house");
        rename.findViewById(R.id.tv_right).performClick();
        main = AppHost.follow(rename, 5000);
        assertEquals("Lake house", ((TextView) main.findViewById(R.id.tv_appName)).getText().toString());
        // The name is checked again after a reload, so it must come back from the refreshed data
        // and not only from the label set on return.
        pull(main);
        assertEquals("Lake house", ((TextView) main.findViewById(R.id.tv_appName)).getText().toString());
    }

    @Test
    public void showsTheLocalWeatherAndItsDetail() {
        System.setProperty("lark.location", "51.507,-0.128"); // west of Greenwich
        // The permission and an enabled GPS provider are both needed for the weather guide to use
        // the location above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity main = TestSession.signIn();
        main.findViewById(R.id.tv_weather_guide).performClick();
        AppHost.follow(main, 3000);
        assertEquals("London", ((TextView) main.findViewById(R.id.tv_weather_city)).getText().toString());
        main.findViewById(R.id.ll_weather_info).performClick();
        Activity detail = AppHost.follow(main, 5000);
        assertTrue(detail instanceof WeatherDetailActivity);
        assertTrue(AppHost.visibleTexts(detail).toString(), AppHost.visibleTexts(detail).contains("Light rain"));
    }

    @Test
    public void showsNewMessagesAndTheMessagePages() {
        // The flag is cleared before sign-in, so the bell showing ic_notify_new means sign-in
        // itself found new messages.
        com.dravitra.larkapp.refactor.Controller.setMsgHasNew(false);
        Activity main = TestSession.signIn();
        card(main, "Bedroom bulb");
        ImageView bell = main.findViewById(R.id.message_center);
        assertEquals(R.drawable.ic_notify_new, shadowOf(bell.getDrawable()).getCreatedFromResId());
        bell.performClick();
        Activity messages = AppHost.follow(main, 5000);
        assertTrue(messages instanceof MessageListActivity);
        androidx.viewpager.widget.ViewPager pager = messages.findViewById(R.id.viewpager);
        // The second pager page lists the welcome message; follow lets it load before texts are
        // read.
        pager.setCurrentItem(1);
        AppHost.follow(messages, 3000);
        assertTrue(AppHost.visibleTexts(messages).toString(), AppHost.visibleTexts(messages).contains("Welcome to Lark."));
    }

    /** The room of this name in the app's data once it is there (or, with present false, once it is gone). */
    private static BaseGroupBean room(Activity screen, String name, boolean present) {
        // Polls in 300 ms steps for up to 10 seconds until the room's presence matches present; if
        // two rooms share the name, the last one in the list is returned.
        long end = System.currentTimeMillis() + 10000;
        BaseGroupBean room;
        do {
            AppHost.follow(screen, 300);
            room = null;
            for (BaseGroupBean b : MainActivity.getNormalGroups()) {
                if (b.getShowName().equals(name)) {
                    room = b;
                }
            }
        } while ((room != null) != present && System.currentTimeMillis() < end);
        return room;
    }

    /** Pulls the home list down as a person does and waits for the reload. */
    private static void pull(Activity main) {
        ((TwinklingRefreshLayout) main.findViewById(R.id.srl)).startRefresh();
        AppHost.follow(main, 5000);
    }

    /** The card (recycler row) that shows this name. */
    private static View card(Activity main, String name) {
        // Polls every 200 ms for up to 10 seconds, then fails with the name as the message if the
        // text never shows.
        long end = System.currentTimeMillis() + 10000;
        while (find(main.getWindow().getDecorView(), name) == null && System.currentTimeMillis() < end) {
            AppHost.follow(main, 200);
        }
        View text = find(main.getWindow().getDecorView(), name);
        assertNotNull(name, text);
        View card = text;
        // A card is taken to be the nearest ancestor that holds an iv_switch, so clicks on it
        // reach the card's own switch.
        while (card.findViewById(R.id.iv_switch) == null) {
            card = (View) card.getParent();
        }
        return card;
    }

    private static View find(View root, String text) {
        return TestSession.find(root, text);
    }

    /** Waits, idling the main looper, for an SDK call to finish. */
    private static void await(io.reactivex.Observable<?> observable) {
        // A one-element array lets the lambdas set the flag; an error ends the wait just as
        // completion does, and after 5 seconds the method simply returns, leaving the caller's
        // later checks to decide.
        final boolean[] done = {false};
        observable.subscribe(o -> { }, e -> done[0] = true, () -> done[0] = true);
        long end = System.currentTimeMillis() + 5000;
        while (!done[0] && System.currentTimeMillis() < end) {
            AppHost.idle();
            // The short sleep spaces out the looper idles while the SDK call works.
            android.os.SystemClock.sleep(10);
        }
    }

    /** The banner page of the scene with this key, or null. */
    private static View scenePage(View view, Object key) {
        // Searches depth first for the edit view tagged with this key, then climbs to the page
        // holding smart_item_iv; the first match in child order wins, and key must not be null.
        if (view.getId() == R.id.edit && key.equals(view.getTag())) {
            View page = view;
            while (page.findViewById(R.id.smart_item_iv) == null) {
                page = (View) page.getParent();
            }
            return page;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scenePage(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
