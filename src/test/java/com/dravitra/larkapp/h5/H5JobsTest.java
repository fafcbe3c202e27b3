/*
 * Robolectric tests that sign in, open device and group H5 panels from the home screen's cards,
 * and drive the page bridge registered as larkjsNative the way a page script would. openPanel
 * finds a card by its text and clicks it, then awaitPanel keeps following the app until a
 * DeviceRelevantH5PageActivity is shown. call posts a JSON command through the bridge's
 * postMessage and steps the main looper until the JavaScript the app evaluates in the WebView
 * names that command's jscallback. The help and feedback pages are reached from the Me tab
 * instead, and their URLs and bridge are checked directly.
 */
package com.dravitra.larkapp.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.me.AppBarH5PageActivity;
import com.dravitra.larkapp.refactor.H5PageActivity;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.device.more.DeviceMoreActivity;
import com.peltebex.larkcore.user.LarkAuthManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.standin.AppHost;
import com.dravitra.standin.AylaCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;

/** Device H5 panels, opened from the home cards, and the larkjs bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5JobsTest {

    /**
     * The group test reads Switch_Control on both serials to check that one group write reached
     * each member device.
     */
    private static final String PLUG = "AC000W000000001";
    private static final String BULB = "AC000W000000002";

    @Test
    public void deviceCardOpensPanelFromDownloadedZip() {
        Activity main = TestSession.signIn();
        File products = new File(main.getExternalFilesDir(null), "products");
        // Deleting the product folder first means the detail.html check below only passes if
        // opening the panel wrote the file again.
        FileUtils.delete(new File(products, "SN1-0000001"));
        Activity page = openPanel(main, "Living room plug");
        assertTrue(new File(products, "SN1-0000001/detail.html").isFile());
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        // The URL passed as the message shows the actual value on failure; both dsn and mode must
        // appear as query parameters after detail.html.
        assertTrue(url, url.contains("SN1-0000001/detail.html?") && url.contains("dsn=AC000W000000001") && url.contains("mode=1"));
    }

    @Test
    public void panelCommandsAnswerThePage() throws Exception {
        Activity page = openPanel(TestSession.signIn(), "Living room plug");
        // params is spliced raw into the command envelope, so it must already be JSON object text.
        String reply = call(page, "larkjs.notify.device.set.property", "set1",
                "{\"dsn\":\"AC000W000000001\",\"propertyName\":\"outlet1\",\"propertyValue\":1}");
        assertTrue(reply, reply.contains("\"code\":200") && reply.contains("AC000W000000001"));
        // the device's local property takes the new value in a task after the reply
        assertTrue(TestSession.eventually(() -> ((Number) LarkDeviceManager.getDevice("AC000W000000001").getProperty("outlet1").getValue()).intValue() == 1));
        // the value's log, asked for over the last seconds to the millisecond
        long now = System.currentTimeMillis();
        // Both bounds are epoch milliseconds; with now = 1000000 the request asks for 995000 to
        // 1000000.
        reply = call(page, "larkjs.notify.device.get.logs.duration", "logs1", "{\"dsn\":\"AC000W000000001\",\"sinceDate\":"
                + (now - 5000) + ",\"endDate\":" + now + ",\"logs\":[{\"propertyName\":\"outlet1\"}]}");
        assertTrue(reply, reply.contains("\"propertyName\":\"outlet1\""));
        reply = call(page, "larkjs.notify.device.datum.create", "datum1",
                "{\"dsn\":\"AC000W000000001\",\"key\":\"panel_note\",\"value\":\"hello\"}");
        assertTrue(reply, reply.contains("\"code\":200"));
        // This fetch depends on the create above having run first, since its reply must hold the
        // value "hello".
        reply = call(page, "larkjs.notify.device.datum.fetch_list", "datum2",
                "{\"dsn\":\"AC000W000000001\",\"keys\":[\"panel_note\"]}");
        assertTrue(reply, reply.contains("hello"));
    }

    @Test
    public void groupCardOpensGroupPanelThatSetsAGroupProperty() throws Exception {
        Activity page = openPanel(TestSession.signIn(), "Demo device group");
        Uri url = Uri.parse(shadowOf(webView(page)).getLastLoadedUrl());
        // The group panel is loaded with mode=2, where a device panel gets mode=1.
        assertEquals("2", url.getQueryParameter("mode"));
        assertNull(page.getIntent().getStringExtra("match_key"));
        // Writing 1 minus the current value flips it, 0 to 1 or 1 to 0, so the change shows
        // whatever state the plug started in.
        int value = 1 - AylaCloud.propertyValue(PLUG, "Switch_Control").getAsInt();
        String reply = call(page, "larkjs.notify.deviceGroup.set.property", "group1", "{\"groupId\":"
                + url.getQueryParameter("groupId") + ",\"propertyName\":\"Switch_Control\",\"propertyValue\":" + value + "}");
        assertTrue(reply, reply.contains("\"code\":200"));
        assertEquals(value, AylaCloud.propertyValue(PLUG, "Switch_Control").getAsInt());
        assertEquals(value, AylaCloud.propertyValue(BULB, "Switch_Control").getAsInt());
    }

    @Test
    public void panelJumpsToNativeScreens() throws Exception {
        Activity page = openPanel(TestSession.signIn(), "Living room plug");
        // Its reply is not checked; the get that follows proves the value was stored.
        call(page, "larkjs.app.storage.set", "st1", "{\"key\":\"k\",\"value\":\"v1\"}");
        String reply = call(page, "larkjs.app.storage.get", "st2", "{\"key\":\"k\"}");
        assertTrue(reply, reply.contains("\"value\":\"v1\""));
        call(page, "larkjs.app.pushDeviceMoreInfo", "more1", "{\"dsn\":\"AC000W000000001\"}");
        // The command returns no activity; the next screen is picked up by following from the
        // panel.
        Activity more = AppHost.follow(page, 3000);
        assertEquals(DeviceMoreActivity.class, more.getClass());
        assertEquals("AC000W000000001", more.getIntent().getStringExtra("dsn"));
    }

    @Test
    public void helpAndFeedbackPages() throws Exception {
        Activity main = TestSession.signIn();
        TestSession.find(main.getWindow().getDecorView(), "Me").performClick();
        // Idling lets the tab switch finish before the help row is looked up by id.
        AppHost.idle();
        main.findViewById(R.id.uil_help).performClick();
        Activity help = AppHost.follow(main, 3000);
        assertEquals(AppBarH5PageActivity.class, help.getClass());
        WebView web = help.findViewById(R.id.webview);
        // The help page loads from the bundled assets, with appName as its first query parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/help/helpCenter/helpCenter.html?appName="));
        assertNotNull(shadowOf(web).getJavascriptInterface("larkjsNative"));
        // Finishing help puts main back in front, so the feedback click and follow start from
        // main.
        help.finish();
        main.findViewById(R.id.uil_feedback).performClick();
        Activity feedback = AppHost.follow(main, 3000);
        assertEquals(H5PageActivity.class, feedback.getClass());
        String url = shadowOf((WebView) feedback.findViewById(R.id.webview)).getLastLoadedUrl();
        // The access token travels in the URL's hash fragment, after #/?, not in the query string.
        assertTrue(url, url.contains("/feedback.html#/?token=" + LarkAuthManager.getsAccessToken() + "&lang="));
        assertTrue(url, TestSession.h5Page(url).contains(TestSession.EMAIL));
    }

    /**
     * The page's part: posts a command to larkjsNative as its script would and returns the reply
     * that the app evaluates in the page for this jscallback.
     */
    static String call(Activity page, String name, String jscallback, String params) throws Exception {
        WebView web = webView(page);
        Object bridge = shadowOf(web).getJavascriptInterface("larkjsNative");
        // getMethod sees only public methods, and setAccessible lets invoke succeed even when the
        // bridge's class itself is not public.
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        // name and jscallback are inserted without escaping, so they must not contain quotes.
        post.invoke(bridge, "{\"name\":\"" + name + "\",\"jscallback\":\"" + jscallback + "\",\"params\":" + params + "}");
        // Wall-clock deadline of 10 seconds for the reply.
        long end = System.currentTimeMillis() + 10000;
        String js = null;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end) {
            // one task at a time: a push evaluated after the reply would hide it
            if (main.isIdle()) {
                // Sleeping while idle gives other threads time to post the reply task to the main
                // looper.
                SystemClock.sleep(10);
            } else {
                main.runOneTask();
            }
            js = shadowOf(web).getLastEvaluatedJavascript();
            // Matching the id with its quotes keeps "set1" from matching a reply for "set10".
            if (js != null && js.contains("\"" + jscallback + "\"")) {
                return js;
            }
        }
        // The last evaluated script goes into the message to show what arrived instead.
        throw new AssertionError("no reply to " + name + ", last: " + js);
    }

    /** Taps the home card that shows this name and follows to the panel. */
    private static Activity openPanel(Activity main, String name) {
        View text = null;
        long end = System.currentTimeMillis() + 10000;
        // The home list may fill in late, so the search repeats for up to 10 seconds, following
        // the app between tries.
        while (text == null && System.currentTimeMillis() < end) {
            AppHost.follow(main, 200);
            text = TestSession.find(main.getWindow().getDecorView(), name);
        }
        assertNotNull(name, text);
        View card = text;
        // Climbs from the matched text view up to the item view held directly by the RecyclerView,
        // and the click goes to that card.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        return awaitPanel(main);
    }

    /** Follows the app until the panel opens (the download answers from other threads). */
    public static Activity awaitPanel(Activity from) {
        Activity page = from;
        // A 30 second deadline, longer than the other waits, because the panel opens only after
        // work on other threads answers.
        long end = System.currentTimeMillis() + 30000;
        while (!(page instanceof DeviceRelevantH5PageActivity) && System.currentTimeMillis() < end) {
            AppHost.startServices();
            // page becomes whatever activity follow returns, so the loop tracks the screen that is
            // now in front.
            page = AppHost.follow(page, 2000);
        }
        // On timeout the message is the toString of the activity reached last.
        assertTrue(String.valueOf(page), page instanceof DeviceRelevantH5PageActivity);
        return page;
    }

    private static WebView webView(Activity page) {
        // Panels hold their WebView under web_view; the help and feedback pages use the id
        // webview.
        return page.findViewById(R.id.web_view);
    }
}
