package com.dravitra.larkapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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

    private static void check(boolean ok, String expected, Activity on) {
        if (!ok) {
            throw new AssertionError("expected " + expected + ", on " + (on == null ? null : on.getClass().getSimpleName())
                    + " showing " + (on == null ? null : AppHost.visibleTexts(on)));
        }
    }
}
