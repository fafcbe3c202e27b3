/*
 * Tests the SDK's device and user managers and its remote-control binder against the Ayla cloud.
 * Each test signs in through TestSession and then works on the Switch_Control property of one
 * plug. The result is checked at AylaCloud, not on the local device object. Blocking calls go
 * through onBinderThread, which runs them on another thread while this thread idles the main
 * looper for their answers. The remote-control test ends with a sign-out, because the last check
 * needs a signed-out user.
 */
package com.peltebex.larksdkcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;

import com.aylanetworks.aylasdk.AylaDevice;
import com.dravitra.larkapp.TestSession;
import com.dravitra.standin.AppHost;
import com.dravitra.standin.AylaCloud;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.ipc.RemoteControlService;
import com.peltebex.larksdkcommon.ipc.RemoteController;
import com.peltebex.larksdkcommon.user.LarkUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The SDK layers against the stand-in cloud: devices of the signed-in user, a switch, remote control by another app. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    /**
     * The plug both tests switch, which must be among the signed-in user's devices.
     */
    private static final String PLUG = "AC000W000000001";

    @Test
    public void signedInUserSwitchesADeviceThroughLarkDeviceManager() throws Exception {
        TestSession.signIn();
        assertEquals(TestSession.EMAIL, LarkUserManager.getAylaUser().getEmail());
        AylaDevice plug = LarkDeviceManager.getDevice(PLUG);
        // One minus the current value flips it, so 0 gives 1 and 1 gives 0, and the write always
        // changes the cloud's value.
        int on = 1 - Integer.parseInt(String.valueOf(plug.getProperty("Switch_Control").getValue()));

        // blockingFirst blocks its thread until the answer comes, so it runs away from this
        // thread, which keeps the main looper moving.
        onBinderThread(() -> LarkDeviceManager.updateProperty(PLUG, "Switch_Control", on).blockingFirst());

        assertEquals(on, AylaCloud.propertyValue(PLUG, "Switch_Control").getAsInt());
    }

    @Test
    public void anotherAppControlsADeviceWithAnEnabledTokenOnly() throws Exception {
        TestSession.signIn();
        RemoteController remote = bind();
        String product = LarkDeviceManager.getDevice(PLUG).getProductName();
        // A one-entry JSON command list, and %d is filled with the value to set.
        String request = "[{\"product_name\":\"" + product + "\",\"property_name\":\"Switch_Control\",\"property_value\":\"%d\"}]";

        // A token that is not enabled is refused before anything is sent.
        assertEquals(RemoteController.CODE_AUTH_TOKEN_ERROR,
                (int) onBinderThread(() -> remote.requestControl("other token", String.format(request, 1))));
        assertEquals(RemoteController.CODE_EXECUTE_SUCCESS,
                (int) onBinderThread(() -> remote.requestControl("YOUR_REMOTE_CONTROL_TOKEN", String.format(request, 0))));
        assertEquals(0, AylaCloud.propertyValue(PLUG, "Switch_Control").getAsInt());
        // queryProperty answers a map with "code" and "value", and only the value's leading
        // character is checked.
        Map<?, ?> read = onBinderThread(() -> remote.queryProperty("YOUR_REMOTE_CONTROL_TOKEN", product, "Switch_Control"));
        assertEquals(RemoteController.CODE_EXECUTE_SUCCESS, read.get("code"));
        assertTrue(String.valueOf(read.get("value")).startsWith("0"));

        onBinderThread(() -> LarkUserManager.signOut().blockingFirst());
        // After sign-out, the same enabled token is refused with the login-state code.
        assertEquals(RemoteController.CODE_LOGIN_STATE_ERROR,
                (int) onBinderThread(() -> remote.requestControl("YOUR_REMOTE_CONTROL_TOKEN", String.format(request, 1))));
    }

    /** Runs a call as a binder thread would, off the main thread, while the main looper runs. */
    private static <T> T onBinderThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        long end = System.currentTimeMillis() + 15000;
        // Waits at most 15 s, idling the main looper every 10 ms.
        while (!task.isDone() && System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(10);
        }
        // get rethrows the call's exception inside an ExecutionException, or throws
        // TimeoutException if the call is still running.
        return task.get(1, TimeUnit.SECONDS);
    }

    /** Binds the remote-control service as another app would, by its action. */
    private static RemoteController bind() {
        Intent intent = new Intent("com.peltebex.larksdkcommon.ipc.RemoteController");
        IBinder binder = Robolectric.buildService(RemoteControlService.class, intent).create().get().onBind(intent);
        // Within one process asInterface returns the service's own stub, so calls run on the
        // caller's thread with no binder thread of their own.
        return RemoteController.Stub.asInterface(binder);
    }
}
