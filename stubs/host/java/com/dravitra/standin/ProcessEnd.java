package com.dravitra.standin;

import com.android.volley.RequestQueue;
import com.aylanetworks.aylasdk.AylaNetworks;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * The host's part of a process that ends between two tests (a Robolectric plugin, run before each
 * test's application is set up): the requests that the last test's app still has on the SDK's
 * Volley queue are cancelled, as they would die with its process. Else an answer that comes late
 * is handed to the old app while Robolectric sets up the next one and has no activity thread yet.
 */
public final class ProcessEnd implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = AylaNetworks.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            Object networks = instance.get(null);
            if (networks != null) {
                Field queue = AylaNetworks.class.getDeclaredField("requestQueue");
                queue.setAccessible(true);
                ((RequestQueue) queue.get(networks)).cancelAll(request -> true);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
