/*
 * Drives the main screen's Smart tab end to end under Robolectric: one-key scenes and automation
 * rules are created, run, switched, renamed and deleted. smart finds SmartFragment among the
 * activity's fragments, and child finds OneKeyFragment or RuleEngineFragment among SmartFragment's
 * child fragments. Each click that opens a screen is followed with next, and the activity it
 * returns is the one the next step uses. Scenes come from addScene; rules come from newRule or
 * from pick, which walks type, device, property and value screens. Results are read from visible
 * texts, toasts or AylaCloud property values, with eventually and waitFor waiting out asynchronous
 * loads.
 */
package com.dravitra.larkapp.smart;

import static com.dravitra.larkapp.TestSession.eventually;
import static com.dravitra.larkapp.TestSession.next;
import static com.dravitra.larkapp.TestSession.press;
import static com.dravitra.larkapp.TestSession.tap;
import static com.dravitra.larkapp.TestSession.tapInDialog;
import static com.dravitra.larkapp.TestSession.tapItem;
import static com.dravitra.larkapp.TestSession.tapView;
import static com.dravitra.larkapp.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.refactor.smart.OneKeyFragment;
import com.dravitra.larkapp.refactor.smart.RuleEngineEditActivity;
import com.dravitra.larkapp.refactor.smart.RuleEngineFragment;
import com.dravitra.larkapp.refactor.smart.SmartFragment;
import com.dravitra.larkapp.refactor.smart.add.SmartAddActivity;
import com.dravitra.larkapp.refactor.smart.edit.SmartEditActivity;
import com.dravitra.standin.AppHost;
import com.dravitra.standin.AylaCloud;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The smart tab: one-key scenes and automation rules, reached from the main screen's "Smart" tab. */
@RunWith(RobolectricTestRunner.class)
public class SmartJobsTest {

    /** The tab shows both pages; pulling down reloads; the add sheet opens the rule editor. */
    @Test
    public void smartTabPagesRefreshAndAddSheet() {
        Activity main = openSmartTab();
        List<String> shown = AppHost.visibleTexts(main);
        // Both page titles must be on screen at once; the visible texts go into the failure
        // message.
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.smart_plug)) && shown.contains(main.getString(R.string.linkage_plug)));
        TwinklingRefreshLayout refresh = main.findViewById(R.id.trl);
        // startRefresh runs the pull-down reload, and follow gives it 1.5 s to settle before the
        // add button is used.
        refresh.startRefresh();
        AppHost.follow(main, 1500);
        // iv_right belongs to SmartFragment's view rather than the activity layout, which is why
        // it is found through smart(main).
        smart(main).getView().findViewById(R.id.iv_right).performClick();
        tapInDialog(main.getString(R.string.add_linkage));
        assertTrue(next(main) instanceof RuleEngineEditActivity);
    }

    /** Add a one-key scene (name, on, background, a device), then tap it: the device is switched on the stand-in. */
    @Test
    public void addOneKeySceneAndRunIt() throws Exception {
        Activity main = openSmartTab();
        Activity edit = addScene(main, "Movie time");
        tap(edit, "Living room plug");
        AppHost.follow(edit, 1000);
        // Leaving the scene editor returns to the main screen, where the new scene must then show
        // in the one-key list.
        edit.onBackPressed();
        next(edit);
        View row = waitFor(oneKey(main).getView(), "Movie time");
        assertNotNull(AppHost.visibleTexts(main).toString(), row);
        tapView(row);
        // Switch_Control of AC000W000000001 reaching 1 shows that running the scene switched on
        // the device chosen earlier.
        assertTrue(eventually(() -> AylaCloud.propertyValue("AC000W000000001", "Switch_Control").getAsInt() == 1));
    }

    /** A second scene of a name already in the list is refused. */
    @Test
    public void sceneNameMustBeUnique() {
        Activity main = openSmartTab();
        Activity edit = addScene(main, "Good night");
        edit.onBackPressed();
        next(edit);
        // A second add screen, given the name of the existing scene.
        oneKey(main).getView().findViewById(R.id.smart_add).performClick();
        Activity add = next(main);
        ((EditText) add.findViewById(R.id.smart_add_name_et)).setText("Good night");
        add.findViewById(R.id.tv_right).performClick();
        AppHost.follow(add, 1000);
        // The add screen staying open means the duplicate was not saved; the this_name_exist toast
        // says why.
        assertTrue(!add.isFinishing());
        assertEquals(add.getString(R.string.this_name_exist), ShadowToast.getTextOfLatestToast());
    }

    /** Edit a scene: switch it off (kept when reopened), change its background, then delete it. */
    @Test
    public void editAndDeleteOneKeyScene() throws Exception {
        Activity main = openSmartTab();
        Activity edit = addScene(main, "Wake up");
        edit.onBackPressed();
        next(edit);
        // itemOf climbs from the title text to its list row, where the row's edit button sits.
        itemOf(waitFor(oneKey(main).getView(), "Wake up")).findViewById(R.id.edit).performClick();
        edit = next(main);
        assertTrue(edit instanceof SmartEditActivity);
        CompoundButton on = edit.findViewById(R.id.smart_add_state_sb);
        assertTrue(on.isChecked());
        on.performClick();
        // Waiting for the loading dialog to close makes sure the off state was written before the
        // background is changed.
        assertTrue(saved(edit));
        edit.findViewById(R.id.smart_bg).performClick();
        Activity bg = next(edit);
        // Position 4 differs from the 2 chosen in addScene, so the background really changes.
        tapItem(bg.findViewById(R.id.recycler_view), 4);
        // Choosing a background must return to the same editor instance, not a new one.
        assertTrue(next(bg) == edit);
        assertTrue(saved(edit));
        edit.onBackPressed();
        next(edit);
        String off = main.getString(R.string.PowerOff_Group);
        // The row's control_tv must come to read PowerOff_Group, showing the off state reached the
        // list.
        assertTrue(eventually(() -> off.contentEquals(((TextView) itemOf(waitFor(oneKey(main).getView(), "Wake up")).findViewById(R.id.control_tv)).getText())));
        itemOf(waitFor(oneKey(main).getView(), "Wake up")).findViewById(R.id.edit).performClick();
        edit = next(main);
        // On reopening, the switch is still unchecked, so the off state was saved rather than only
        // shown.
        assertTrue(!((CompoundButton) edit.findViewById(R.id.smart_add_state_sb)).isChecked());
        edit.findViewById(R.id.smart_delete).performClick();
        tapInDialog(edit.getString(R.string.ok));
        next(edit);
        // The scene counts as deleted once its name can no longer be found in the one-key list.
        assertTrue(eventually(() -> TestSession.find(oneKey(main).getView(), "Wake up") == null));
    }

    /** A rule with two conditions (any to hold), one of them of two values, and an action is saved on the stand-in and decodes to what was saved. */
    @Test
    public void createRuleReadsBack() throws Exception {
        Activity main = openSmartTab();
        rules(main).getView().findViewById(R.id.smart_add).performClick();
        Activity edit = next(main);
        ((EditText) edit.findViewById(R.id.group_name)).setText("Porch light");
        edit.findViewById(R.id.add_condition_iv).performClick();
        pick(edit, "When a device changes", "Bedroom bulb", "Light", "Reading");
        edit.findViewById(R.id.add_condition_iv).performClick();
        // Adding a second condition first asks how the conditions combine; the any-condition
        // choice is picked here.
        tapInDialog(edit.getString(R.string.linkage_if_any_condition));
        // A null value skips the value tap, so Power is saved with whatever its value screen
        // starts with.
        pick(edit, "When a device changes", "Living room plug", "Power", null);
        edit.findViewById(R.id.add_action_iv).performClick();
        pick(edit, "Control a device", "Living room plug", "Switch", "On");
        // The editor's texts are captured before saving, to compare against the rule once it is
        // read back.
        List<String> made = AppHost.visibleTexts(edit);
        edit.findViewById(R.id.tv_right).performClick();
        next(edit);
        waitFor(rules(main).getView(), "Porch light");

        Activity again = openRule(main, "Porch light");
        // Conditions and actions load asynchronously, so the reopened editor is given time to show
        // at least as many texts as were made.
        assertTrue(eventually(() -> AppHost.visibleTexts(again).size() >= made.size()));
        List<String> shown = AppHost.visibleTexts(again);
        assertEquals("Porch light", ((EditText) again.findViewById(R.id.group_name)).getText().toString());
        assertTrue(shown.toString(), shown.contains(again.getString(R.string.linkage_if_any_condition)));
        // Apart from the first text, the reopened editor must list the same texts in the same
        // order.
        assertEquals(made.subList(1, made.size()), shown.subList(1, made.size()));
        assertTrue(shown.toString(), shown.contains("Switch:On") && shown.contains("Light:Reading"));
    }

    /** The value screens of a list and of a range property, rebuilt while they show, still set their conditions. */
    @Test
    public void conditionValueScreensSurviveATurn() {
        Activity main = openSmartTab();
        rules(main).getView().findViewById(R.id.smart_add).performClick();
        Activity edit = next(main);
        edit.findViewById(R.id.add_condition_iv).performClick();
        // turn is true, so each value screen is rebuilt after its property is chosen, as a
        // rotation would rebuild it.
        pick(edit, "When a device changes", "Bedroom bulb", "Light", "Reading", true);
        edit.findViewById(R.id.add_condition_iv).performClick();
        tapInDialog(edit.getString(R.string.linkage_if_any_condition));
        pick(edit, "When a device changes", "Living room plug", "Power", null, true);
        List<String> shown = AppHost.visibleTexts(edit);
        // Power was saved without a chosen value, so only its name is looked for, in the joined
        // text.
        assertTrue(shown.toString(), shown.contains("Light:Reading") && shown.toString().contains("Power"));
    }

    /** A rule is switched off from the list (shown off after a pull to refresh), renamed in its editor, then deleted. */
    @Test
    public void switchEditAndDeleteRule() throws Exception {
        Activity main = openSmartTab();
        Activity edit = newRule(main, "Hall light");
        edit.findViewById(R.id.tv_right).performClick();
        next(edit);
        View row = waitFor(rules(main).getView(), "Hall light");
        assertNotNull(AppHost.visibleTexts(main).toString(), row);
        CompoundButton enabled = itemOf(row).findViewById(R.id.linkage_enable_sb);
        assertTrue(enabled.isChecked());
        // The list switch sends its change at once; the updated_success toast confirms the save.
        press(enabled);
        String updated = main.getString(R.string.updated_success);
        assertTrue(eventually(() -> updated.equals(ShadowToast.getTextOfLatestToast())));
        ((TwinklingRefreshLayout) main.findViewById(R.id.trl)).startRefresh();
        assertTrue(AppHost.visibleTexts(main).toString(), eventually(() -> !((CompoundButton) itemOf(waitFor(rules(main).getView(), "Hall light")).findViewById(R.id.linkage_enable_sb)).isChecked()));
        edit = openRule(main, "Hall light");
        ((EditText) edit.findViewById(R.id.group_name)).setText("Hall lamp");
        edit.findViewById(R.id.tv_right).performClick();
        next(edit);
        // Finding the rule under its new name shows the rename was saved.
        edit = openRule(main, "Hall lamp");
        edit.findViewById(R.id.delete_tv).performClick();
        tapInDialog(edit.getString(R.string.ok));
        next(edit);
        assertTrue(eventually(() -> TestSession.find(rules(main).getView(), "Hall lamp") == null));
    }

    // ---------------------------------------------------------------- helpers

    private static Activity openSmartTab() {
        Activity main = TestSession.signIn();
        // The Smart tab is found by its label inside bottom_navigation and then tapped.
        tapView(TestSession.find(main.findViewById(R.id.bottom_navigation), "Smart"));
        return main;
    }

    /** A person waits until the screen's loading dialog (a save in flight) has closed. */
    private static boolean saved(Activity screen) throws Exception {
        // The save is treated as finished once no fragment tagged "loadingDialog" remains.
        return eventually(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("loadingDialog") == null);
    }

    private static Fragment smart(Activity main) {
        // The first SmartFragment wins; if none is present, the test fails with "no smart tab".
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof SmartFragment) {
                return f;
            }
        }
        throw new AssertionError("no smart tab");
    }

    private static Fragment oneKey(Activity main) {
        return child(main, OneKeyFragment.class);
    }

    private static Fragment rules(Activity main) {
        return child(main, RuleEngineFragment.class);
    }

    private static Fragment child(Activity main, Class<?> type) {
        // The pages live in SmartFragment's child manager, not the activity's, so they are
        // searched there.
        for (Fragment f : smart(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** From the one-key page: add, a name, on, a background, save; returns the scene editor that opens. */
    private static Activity addScene(Activity main, String name) {
        oneKey(main).getView().findViewById(R.id.smart_add).performClick();
        Activity add = next(main);
        assertTrue(add instanceof SmartAddActivity);
        ((EditText) add.findViewById(R.id.smart_add_name_et)).setText(name);
        // One click leaves the scene on; the scene editor later shows its switch checked.
        add.findViewById(R.id.smart_add_state_sb).performClick();
        add.findViewById(R.id.smart_bg).performClick();
        Activity bg = next(add);
        // Picking a background closes that screen and must return to the same add screen.
        tapItem(bg.findViewById(R.id.recycler_view), 2);
        assertTrue(next(bg) == add);
        add.findViewById(R.id.tv_right).performClick();
        // Saving a new scene opens the scene editor, where devices are added.
        Activity edit = next(add);
        assertTrue(AppHost.visibleTexts(edit).toString(), edit instanceof SmartEditActivity);
        return edit;
    }

    /** From the rules page: add, a name, one condition (plug switched on) and one action (bulb to reading light). */
    private static Activity newRule(Activity main, String name) {
        rules(main).getView().findViewById(R.id.smart_add).performClick();
        Activity edit = next(main);
        assertTrue(edit instanceof RuleEngineEditActivity);
        ((EditText) edit.findViewById(R.id.group_name)).setText(name);
        edit.findViewById(R.id.add_condition_iv).performClick();
        pick(edit, "When a device changes", "Living room plug", "Switch", "On");
        edit.findViewById(R.id.add_action_iv).performClick();
        pick(edit, "Control a device", "Bedroom bulb", "Light", "Reading");
        return edit;
    }

    private static Activity openRule(Activity main, String name) {
        // Tapping the rule's name in the list opens its editor.
        tapView(waitFor(rules(main).getView(), name));
        Activity edit = next(main);
        assertTrue(edit instanceof RuleEngineEditActivity);
        // the editor has the rule's actions once their values are read (every rule here sets the bulb to reading light)
        assertNotNull(waitFor(edit.getWindow().getDecorView(), "Light:Reading"));
        return edit;
    }

    /** Walks type → device → property → value screens that the editor opened, then saves the value. */
    private static void pick(Activity edit, String type, String device, String property, String value) {
        // Leaves the value screen as built, without a rebuild.
        pick(edit, type, device, property, value, false);
    }

    /** As above; with turn, the value screen is rebuilt (as when the screen turns) before the value is chosen. */
    private static void pick(Activity edit, String type, String device, String property, String value, boolean turn) {
        Activity screen = next(edit);
        // Screens are visited in order. Each non-null text is tapped on the current screen, and
        // the screen it opens becomes the current one.
        for (String text : new String[]{type, device, property, value}) {
            if (text != null) {
                tap(screen, text);
                // The identity test works because value is one of this array's own elements. After
                // type, device and property the walk moves on; after value it stays on the value
                // screen so it can be saved.
                screen = text == value ? screen : next(screen);
            }
            // Right after the property is chosen, the current screen is the new value screen. It
            // is given 500 ms and then rebuilt, so the value is chosen on the rebuilt one.
            if (turn && text == property) {
                screen = AppHost.recreate(AppHost.follow(screen, 500));
            }
        }
        // A short settle lets the chosen value take effect before tv_right saves it.
        AppHost.follow(screen, 300);
        screen.findViewById(R.id.tv_right).performClick();
        Activity back = next(screen);
        // The walk must end back on the editor it started from; otherwise the visible texts are
        // reported.
        assertTrue(AppHost.visibleTexts(back).toString(), back == edit);
    }

    /** The row of a list that holds the view. */
    private static View itemOf(View view) {
        // The view must be inside a RecyclerView. The climb stops at the ancestor whose parent is
        // the RecyclerView, which is the row itself.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

}
