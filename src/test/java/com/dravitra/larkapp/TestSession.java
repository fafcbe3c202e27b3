package com.dravitra.larkapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.larkapp.region.ChooseCountry4RegionActivity;
import com.dravitra.standin.AppHost;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Shared start of the tests: a person's way from the launcher to the main screen, signed in. */
public final class TestSession {

    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "demo1234";

    private TestSession() {
    }

    /** Launches the app on a first run (guide already seen), chooses the United States, signs in as the demo user, returns MainActivity with the devices loaded. */
    public static Activity signIn() {
        AppHost.firstRun();
        Controller.saveHideGuide("20190916");
        Activity signIn = AppHost.launch();
        check(signIn instanceof SignInActivity, "sign-in screen", signIn);
        chooseCountry(signIn, "United States");
        ((EditText) signIn.findViewById(R.id.userNameEditText)).setText(EMAIL);
        ((EditText) signIn.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        signIn.findViewById(R.id.buttonSignIn).performClick();
        Activity main = followTo(signIn, MainActivity.class);
        long end = System.currentTimeMillis() + 10000;
        while (!devicesLoaded() && System.currentTimeMillis() < end) {
            main = AppHost.follow(main, 200);
        }
        check(devicesLoaded(), "devices loaded", main);
        return main;
    }

    /** The device list and each device's properties are fetched (the device manager is ready). */
    private static boolean devicesLoaded() {
        return !LarkDeviceManager.getDevices().isEmpty()
                && LarkDeviceManager.getAylaDeviceManager().getState() == AylaDeviceManager.DeviceManagerState.Ready;
    }

    /** On a screen with the region row: opens the region screen, picks the country by name, returns to the screen. */
    public static Activity chooseCountry(Activity screen, String country) {
        screen.findViewById(R.id.tv_country).performClick();
        Activity region = followTo(screen, ChooseCountry4RegionActivity.class);
        RecyclerView list = region.findViewById(R.id.recycler_view);
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            AppHost.follow(region, 100); // the list loads in the background; a person types once it shows
        }
        ((EditText) region.findViewById(R.id.choose_country_et)).setText(country);
        AppHost.idle();
        View row = find(list, country);
        check(row != null, "row " + country, region);
        row.performClick();
        Activity back = followTo(region, screen.getClass());
        check(back == screen, "back on " + screen.getClass().getSimpleName(), back);
        return back;
    }

    /** Lets the app run until it shows a screen of this type (at most 20 s), and returns that screen. */
    public static Activity followTo(Activity from, Class<? extends Activity> screen) {
        Activity current = from;
        long end = System.currentTimeMillis() + 20000;
        while (!screen.isInstance(current) && System.currentTimeMillis() < end) {
            current = AppHost.follow(current, 200);
        }
        AppHost.idle();
        check(screen.isInstance(current), screen.getSimpleName(), current);
        return current;
    }

    /** The shown text view whose text is exactly this, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app run until another screen is on top (one it started, or the one it returned to); at most 8 s. */
    public static Activity next(Activity from) {
        long end = System.currentTimeMillis() + 8000;
        Activity now = from;
        while (now == from && System.currentTimeMillis() < end) {
            now = AppHost.follow(from, 150);
        }
        while (now.isFinishing() && System.currentTimeMillis() < end) {
            now = AppHost.follow(now, 150);
        }
        return now;
    }

    /** Lets the app run until the text shows under the view (a list filled from the network); at most 8 s. */
    public static View waitFor(View root, String text) {
        long end = System.currentTimeMillis() + 8000;
        View found = find(root, text);
        while (found == null && System.currentTimeMillis() < end) {
            AppHost.idle();
            android.os.SystemClock.sleep(20);
            found = find(root, text);
        }
        return found;
    }

    /** Lets the app run until the check holds; at most 8 s. */
    public static boolean eventually(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!check.call() && System.currentTimeMillis() < end) {
            AppHost.idle();
            android.os.SystemClock.sleep(20);
        }
        return check.call();
    }

    /**
     * The H5 server's page of a URL that the app opened, as it shows: the page's script sends the
     * route's query (after the '#', which a browser does not send) as the request's query.
     */
    public static String h5Page(String url) throws IOException {
        int route = url.indexOf('#');
        return pageText(url.substring(0, route) + url.substring(url.indexOf('?', route)));
    }

    /** The text of the page at a URL, as the server sends it. */
    public static String pageText(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the row at that position of a list. */
    public static void tapItem(View list, int position) {
        RecyclerView rv = (RecyclerView) list;
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        tapView(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    /** A finger's press on a switch or box: the screens act only on pressed changes. */
    public static void press(CompoundButton button) {
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        AppHost.idle();
    }

    /** Taps the text in the dialog on top (a sheet or an alert). */
    public static void tapInDialog(String text) {
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = waitFor(dialog.getWindow().getDecorView(), text);
        assertNotNull("'" + text + "' in the dialog", view);
        tapView(view);
    }

    /** Taps the shown text as a person would: the nearest view around it that takes clicks. */
    public static void tap(Activity screen, String text) {
        View view = waitFor(screen.getWindow().getDecorView(), text);
        assertNotNull("'" + text + "' on " + screen.getClass().getSimpleName() + " " + AppHost.visibleTexts(screen), view);
        tapView(view);
    }

    /** Clicks the nearest view around it that takes clicks, as a finger on it would. */
    public static void tapView(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    private static void check(boolean ok, String expected, Activity on) {
        if (!ok) {
            throw new AssertionError("expected " + expected + ", on " + (on == null ? null : on.getClass().getSimpleName())
                    + " showing " + (on == null ? null : AppHost.visibleTexts(on)));
        }
    }
}
