package com.dravitra.larkapp.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.standin.AppHost;
import com.peltebex.larkcore.LarkCoreController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;

/** Issue 12: device H5 panels, opened from the home cards, and the larkjs bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5JobsTest {

    @Test
    public void deviceCardOpensPanelFromDownloadedZip() {
        org.robolectric.shadows.ShadowLog.stream = System.out; com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = true;
        Activity main = TestSession.signIn();
        Activity page = openPanel(main, "Living room plug");
        assertTrue(new File(LarkCoreController.getPidResourceRootDir(), "SN1-0000001/detail.html").isFile());
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(url, url.contains("SN1-0000001/detail.html?") && url.contains("dsn=AC000W000000001") && url.contains("mode=1"));
    }

    /** Taps the home card that shows this name and follows to the panel. */
    private static Activity openPanel(Activity main, String name) {
        View text = TestSession.find(main.getWindow().getDecorView(), name);
        assertNotNull(name, text);
        View card = text;
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        return awaitPanel(main);
    }

    /** Follows the app until the panel opens (the download answers from other threads). */
    static Activity awaitPanel(Activity from) {
        Activity page = from;
        long end = System.currentTimeMillis() + 60000;
        while (!(page instanceof DeviceRelevantH5PageActivity) && System.currentTimeMillis() < end) {
            startServices();
            page = AppHost.follow(page, 2000);
        }
        assertTrue(String.valueOf(page), page instanceof DeviceRelevantH5PageActivity);
        return page;
    }

    /** As Android does for a started service of the app (here the downloader's): creates it and hands it the start. */
    static void startServices() {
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

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.web_view);
    }
}
