/*
 * Checks two launcher starts. A first run must land on GuideActivity, with MyApplication's JS
 * callback set and handed to LarkJSController. A start after a sign-in must reach MainActivity
 * from the cached credentials, and while it runs, no record may reach the okhttp3.OkHttpClient
 * logger.
 */
package com.dravitra.larkapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.MyApplication;
import com.dravitra.larkapp.refactor.login.GuideActivity;
import com.dravitra.standin.AppHost;
import com.peltebex.larkcore.user.LarkCachedAuthProvider;
import com.peltebex.larkjs.LarkJSController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The app starts from the launcher through MyApplication and SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunLandsOnTheGuide() {
        AppHost.firstRun();
        Activity screen = AppHost.launch();
        assertEquals(GuideActivity.class, screen.getClass());
        // MyApplication set up its main-process members (ProcessUtils.isMainProcess() holds here), and the splash handed them on.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getJs2NativeCallback());
        // assertSame demands the very same instance in both places, not an equal one.
        assertSame(app.getJs2NativeCallback(), LarkJSController.js2NativeCallback);
    }

    @Test
    public void cachedUserLandsOnMain() {
        TestSession.signIn();
        assertNotNull(LarkCachedAuthProvider.getCachedProvider(RuntimeEnvironment.getApplication()));
        // a start as released (no debug log) writes none of the cloud's requests and answers to the log
        List<LogRecord> logged = new ArrayList<>();
        // java.util.logging loggers are shared across the JVM, so the handler is removed in
        // finally; otherwise later tests would keep feeding this list.
        Logger okhttp = Logger.getLogger("okhttp3.OkHttpClient");
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        okhttp.addHandler(handler);
        try {
            // After reaching MainActivity, follows for 2000 ms more so that the screen's own loads
            // run while the handler is listening.
            AppHost.follow(TestSession.followTo(AppHost.launch(), MainActivity.class), 2000);
        } finally {
            okhttp.removeHandler(handler);
        }
        // On failure, the message of the first record captured becomes the assertion text.
        assertTrue(logged.isEmpty() ? "" : logged.get(0).getMessage(), logged.isEmpty());
    }
}
