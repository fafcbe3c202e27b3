package com.dravitra.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larkcore.LarkCoreController;
import com.peltebex.larksdkcommon.h5.LarkJavaScriptNotificationManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's host here, in place of a device: under Robolectric it launches the app's launcher
 * activity as a person would, and follows each screen that the app starts until it settles.
 */
public final class AppHost {

    /** Each activity started for a result, with the activity that started it and its request code. */
    private static final Map<Activity, Object[]> CALLERS = new IdentityHashMap<>();

    private AppHost() {
    }

    /** Starts the stand-in servers, launches the launcher activity and returns the screen that the start lands on. */
    public static Activity launch() {
        // As on a device, binding a service of the app creates it and hands over its onBind binder.
        System.setProperty("robolectric.bindRealServices", "true");
        StandInCloud.start();
        Application app = RuntimeEnvironment.getApplication();
        // As utilcode's own provider does when the app's process starts: Robolectric creates no
        // content providers, and each test brings a new application.
        Utils.init(app);
        // As on a device, external storage is mounted: the app keeps its panels in its own
        // external files dir (Robolectric's, one per application), not in "/products".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As in a new process: the screens and receivers of earlier tests' applications leave the
        // bus (else each of them reloads and uploads again on every event of this test), the
        // panels' folder that LarkCoreController keeps is found again in this application's dir,
        // and the larkjs command receiver, registered once per process, is registered with it.
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field panels = LarkCoreController.class.getDeclaredField("pidResourceRootDir");
            panels.setAccessible(true);
            panels.set(null, null);
            Field commands = LarkJavaScriptNotificationManager.class.getDeclaredField("receiverRegistered");
            commands.setAccessible(true);
            commands.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        main.setClassName(app, launchers.get(0).activityInfo.name);
        return follow(start(main), 15000);
    }

    /**
     * As after a fresh install: the settings that the app saved through utilcode's SPUtils are
     * gone. (Each test brings a new application with empty preferences, but SPUtils keeps the
     * preferences of the first test's application in a static cache for the whole JVM.)
     */
    @SuppressWarnings("unchecked")
    public static void firstRun() {
        try {
            Field cache = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
            cache.setAccessible(true);
            ((Map<String, SPUtils>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Utils.init(RuntimeEnvironment.getApplication());
    }

    /** Creates, starts and resumes the activity of an intent that the app started. */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run: the main looper idles while background work (network, timers) answers,
     * and each activity that the app starts is brought up in turn. Returns the last one when
     * nothing new has started for a while, or at the time limit.
     */
    public static Activity follow(Activity current, long limitMillis) {
        long end = System.currentTimeMillis() + limitMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            idle();
            if (current != null && current.isFinishing() && CALLERS.containsKey(current)) {
                current = deliverResult(current);
                quietSince = System.currentTimeMillis();
                continue;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && current != null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                ShadowActivity.IntentForResult forResult = current == null ? null : shadowOf(current).peekNextStartedActivityForResult();
                Activity caller = current;
                current = start(next);
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    CALLERS.put(current, new Object[]{caller, forResult.requestCode});
                }
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
            SystemClock.sleep(20);
        }
        return current;
    }

    /** As Android does when the screen turns: rebuilds the activity, which keeps its caller, and returns the new one once it has run 1 s. */
    public static Activity recreate(Activity activity) {
        activity.recreate();
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.visible();
        Object[] caller = CALLERS.remove(activity);
        if (caller != null) {
            CALLERS.put(controller.get(), caller);
        }
        return follow(controller.get(), 1000);
    }

    /** As Android does when an activity started for a result finishes: hands its result to the caller and returns the caller. */
    private static Activity deliverResult(Activity finished) {
        Object[] caller = CALLERS.remove(finished);
        Activity to = (Activity) caller[0];
        shadowOf(to).receiveResult(new Intent(finished.getIntent()), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
        return to;
    }

    /** As Android does for a started service of the app (here the downloader's): creates it and hands it the start. */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs what is due on the main looper, including delayed messages that are now due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts on the screen that a person sees, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
