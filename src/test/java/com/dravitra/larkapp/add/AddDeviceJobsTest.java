/*
 * Drives the add-device screens end to end under Robolectric. Each test signs in through
 * TestSession, opens the category hub with openHub, then walks one way of adding a device: AP
 * mode, AirKiss, BLE, a scanned or typed gateway code, a ZigBee sub-device or a scanned share
 * code. Screens are reached by letting the app run with AppHost.follow, texts are looked up in the
 * visible view tree, and every wait polls with AppHost.idle until a deadline. Each adding test
 * ends in waitForDevice, which checks MainActivity's device list rather than the screen. Phone
 * state (permissions, Wi-Fi SSID, Bluetooth) is set through Robolectric shadows before the hub
 * opens.
 */
package com.dravitra.larkapp.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetup;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.widget.DeviceDSNInputDialog;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.device.ScanAddDeviceActivity;
import com.dravitra.larkapp.h5.H5JobsTest;
import com.dravitra.larkapp.refactor.device.add.DeviceAddGuideActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.DeviceCategoryListActivity;
import com.dravitra.standin.AirKissDevice;
import com.dravitra.standin.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding devices from the home screen's add button, against the stand-in cloud and devices. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {

    @Test
    public void categoryHubListsProductTypesAndRoutesByConnectType() {
        // Smart plug shows as soon as the hub opens, while Door sensor shows only after the
        // Security category is tapped.
        Activity hub = openHub(TestSession.signIn());
        assertTrue(AppHost.visibleTexts(hub).contains("Smart plug"));
        tap(hub, "Security");
        assertTrue(AppHost.visibleTexts(hub).contains("Door sensor"));
        tap(hub, "Electrical");
        tap(hub, "Smart bulb"); // connectType 2: the BLE tab
        // Page 1 of the hub's ViewPager is the BLE tab; a BLE product switches the page in place,
        // so the check reads the pager of the same hub.
        assertEquals(1, ((ViewPager) hub.findViewById(R.id.viewpager)).getCurrentItem());
        tap(hub, "Smart plug"); // connectType 1: the Wi-Fi guide
        // A Wi-Fi product leaves the hub, so the guide is the screen AppHost.follow brings up
        // within 3 s.
        assertTrue(AppHost.follow(hub, 3000) instanceof DeviceAddGuideActivity);
    }

    @Test
    public void wifiApModeRegistersTheDeviceOfTheHotspot() {
        Activity home = TestSession.signIn();
        Activity hub = openHub(home);
        tap(hub, "Security");
        tap(hub, "ZigBee gateway"); // connectMode 2: AP mode
        // After the guide, the Wi-Fi screen takes the home network's password before the connect
        // screen opens.
        Activity choose = throughGuide(AppHost.follow(hub, 3000));
        ((EditText) choose.findViewById(R.id.et_wifi_password)).setText("home-pass");
        choose.findViewById(R.id.tv_next).performClick();
        Activity connect = AppHost.follow(choose, 3000);
        // the person joins the device's hotspot in the system settings and comes back
        wifi("Ayla-a0c9a0000101");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(connect);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(connect);
        Activity ap = AppHost.follow(connect, 3000);
        // Registration involves the device and the cloud, so the wait for Done allows up to 30 s.
        waitFor(ap, "Done", 30000);
        tap(ap, "Done");
        Activity main = AppHost.follow(ap, 5000);
        assertTrue(main instanceof MainActivity);
        // The expected DSN and product name are those the cloud registers for the hotspot's
        // device, not the ZigBee gateway label that was tapped.
        waitForDevice("AC000W000000101", "New plug");
    }

    @Test
    public void wifiAirKissRegistersTheListeningDevice() throws Exception {
        // The listening device is started before any screen opens, so it is already up when the
        // AirKiss screen begins to send.
        AirKissDevice.start();
        Activity home = TestSession.signIn();
        Activity hub = openHub(home);
        tap(hub, "Smart plug"); // connectMode 1: smart config
        Activity choose = throughGuide(AppHost.follow(hub, 3000));
        ((EditText) choose.findViewById(R.id.et_wifi_password)).setText("home-pass");
        choose.findViewById(R.id.tv_next).performClick();
        Activity airkiss = AppHost.follow(choose, 3000);
        waitFor(airkiss, "Done", 30000);
        tap(airkiss, "Done");
        // After Done the app returns to the same home screen instance it was started from, which
        // the identity check requires.
        assertTrue(AppHost.follow(airkiss, 8000) == home);
        waitForDevice("AC000W000000103", "New bulb");
    }

    @Test
    public void bleScanAndConfigRegistersTheDevice() {
        Activity home = TestSession.signIn();
        wifi("HomeWiFi");
        // Bluetooth is reported enabled through Robolectric's adapter shadow before the hub opens
        // its BLE tab.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity hub = openHub(home);
        tap(hub, "Smart bulb");
        // The count text proves the scan found exactly one device before its row is taken; tapping
        // earlier would hit an empty list.
        waitFor(hub, "Devices found: 1", 10000);
        // the row of the device found (its name is what Android reports for the remote device)
        ((androidx.recyclerview.widget.RecyclerView) hub.findViewById(R.id.ble_list)).getChildAt(0).performClick();
        Activity choose = AppHost.follow(hub, 3000);
        ((EditText) choose.findViewById(R.id.et_wifi_password)).setText("home-pass");
        choose.findViewById(R.id.tv_next).performClick();
        Activity ble = AppHost.follow(choose, 3000);
        // The BLE screen ends with Complete rather than Done, so this wait uses a different text
        // than the Wi-Fi ways.
        waitFor(ble, "Complete", 30000);
        tap(ble, "Complete");
        assertTrue(AppHost.follow(ble, 8000) == home);
        waitForDevice("AC000W000000102", "New gateway");
    }

    @Test
    public void scanGatewayQrCodeRegistersTheGateway() {
        Activity home = TestSession.signIn();
        Activity hub = openHub(home);
        // iv_right on the hub opens the QR scanner screen, cast below so the scan callback can be
        // called.
        hub.findViewById(R.id.iv_right).performClick();
        ScanAddDeviceActivity scan = (ScanAddDeviceActivity) AppHost.follow(hub, 3000);
        // The code is handed straight to the scan callback, with no camera; the DSN inside it is
        // the one waitForDevice checks at the end.
        scan.onScanQRCodeSuccess("Lark_DSN:AC000W000000104##"); // as the scanner's delegate hands it over
        Activity register = AppHost.follow(scan, 5000);
        waitFor(register, "Done", 15000);
        // Once Done shows, the finish button is clicked by its id and the app returns to the home
        // screen instance.
        register.findViewById(R.id.tv_gateway_register_finish).performClick();
        assertTrue(AppHost.follow(register, 5000) == home);
        waitForDevice("AC000W000000104", "Hall gateway");
    }

    @Test
    public void scanOemShareQrCodeAddsTheDeviceAndOpensItsPanel() {
        Activity home = TestSession.signIn();
        Activity hub = openHub(home);
        hub.findViewById(R.id.iv_right).performClick();
        ScanAddDeviceActivity scan = (ScanAddDeviceActivity) AppHost.follow(hub, 3000);
        // A share code does not name the device's DSN, so the test reads the DSN from the panel
        // that opens instead of knowing it beforehand.
        scan.onScanQRCodeSuccess("Lark_DeviceZip:oem/share/7QX2M?pid=SN1-0000001##");
        Activity panel = H5JobsTest.awaitPanel(scan); // the panel's pack downloads first
        // match_key is the intent extra that carries the opened panel's device DSN.
        String dsn = panel.getIntent().getStringExtra("match_key");
        assertTrue(dsn, dsn.startsWith("VD"));
        waitForDevice(dsn, "Smart plug");
    }

    @Test
    public void registerGatewayByTypedDsn() {
        Activity home = TestSession.signIn();
        Activity hub = openHub(home);
        hub.findViewById(R.id.iv_right).performClick();
        Activity scan = AppHost.follow(hub, 3000);
        scan.findViewById(R.id.ll_input_dsn).performClick();
        // Choosing to type the DSN opens a registration screen that shows a DeviceDSNInputDialog
        // fragment.
        FragmentActivity register = (FragmentActivity) AppHost.follow(scan, 3000);
        // turned while the dialog shows: the rebuilt dialog has no callback and closes, the new screen asks again
        register = (FragmentActivity) AppHost.recreate(register);
        // The count catches both failures of the recreate: a restored dialog left open makes two,
        // and a new screen that never asks makes zero.
        assertEquals(1, register.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DeviceDSNInputDialog).count());
        // The dialog fragment is found by its tag, and the input and confirm views live in its
        // dialog window's decor view.
        View dialog = ((DialogFragment) register.getSupportFragmentManager().findFragmentByTag("DeviceDSNInputDialog")).getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("AC000W000000105");
        dialog.findViewById(R.id.tv_sure).performClick();
        waitFor(register, "Done", 15000);
        register.findViewById(R.id.tv_gateway_register_finish).performClick();
        assertTrue(AppHost.follow(register, 5000) == home);
        waitForDevice("AC000W000000105", "Garage gateway");
    }

    @Test
    public void addZigbeeSubDevicesThroughTheGateway() {
        Activity home = TestSession.signIn();
        Activity hub = openHub(home);
        tap(hub, "Security");
        tap(hub, "Door sensor"); // connectType 4: a sub-device of an online gateway
        Activity add = AppHost.follow(hub, 3000);
        // A sub-device is found through the online gateway, so the add screen is given up to 30 s
        // to reach Done.
        waitFor(add, "Done", 30000);
        tap(add, "Done");
        assertTrue(AppHost.follow(add, 5000) == home);
        // The DSN and name checked are those the cloud gives the new node, not the Door sensor
        // label tapped.
        waitForDevice("VD000N000000003", "Motion sensor");
    }

    @Test
    public void gatewayStatusListsNodesAndDeletesOne() {
        Activity home = TestSession.signIn();
        // The gateway card appears once the home list has loaded; tapping it opens the gateway's
        // status screen.
        waitFor(home, "ZigBee gateway", 10000);
        tap(home, "ZigBee gateway");
        Activity status = AppHost.follow(home, 5000);
        waitFor(status, "Door sensor", 10000);
        // The first node row's name is read before deleting, so the check below does not depend on
        // which node comes first.
        View row = ((androidx.recyclerview.widget.RecyclerView) status.findViewById(R.id.list_devices)).getChildAt(0);
        String node = ((android.widget.TextView) row.findViewById(R.id.tv_device_name)).getText().toString();
        row.findViewById(R.id.delete).performClick();
        // The deletion counts as done only when the node's name has left the visible texts within
        // 10 s.
        waitGone(status, node, 10000);
        status.findViewById(R.id.iv_add_device).performClick();
        // iv_add_device leads from the status screen to the category list for adding another node.
        assertTrue(AppHost.follow(status, 3000) instanceof DeviceCategoryListActivity);
    }

    // ---------------------------------------------------------------- the way through the screens

    /** Taps the home screen's add button, with the phone on a home Wi-Fi and the setup permissions granted. */
    private static Activity openHub(Activity home) {
        // Location and both Ayla setup permission sets are granted up front, so no permission
        // request stops the hub or a setup screen.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app).grantPermissions(AylaSetup.SETUP_REQUIRED_PERMISSIONS);
        shadowOf(app).grantPermissions(AylaBLEWiFiSetup.SETUP_REQUIRED_PERMISSIONS);
        wifi("HomeWiFi");
        home.findViewById(R.id.add_device).performClick();
        Activity hub = AppHost.follow(home, 5000);
        // Electrical is a category label, so its text shows the hub's category list has loaded.
        waitFor(hub, "Electrical", 10000);
        return hub;
    }

    /** On the guide: confirms the device blinks and goes on to the Wi-Fi screen. */
    private static Activity throughGuide(Activity guide) {
        // ll_confirm_config is the confirmation that the device blinks; btn_bottom is clicked only
        // after it.
        guide.findViewById(R.id.ll_confirm_config).performClick();
        AppHost.idle(); // ButterKnife takes one click per frame
        guide.findViewById(R.id.btn_bottom).performClick();
        Activity choose = AppHost.follow(guide, 3000);
        // The message names the screen, its texts and the latest toast, so a refused guide step
        // shows why.
        assertTrue("on " + choose + " " + AppHost.visibleTexts(choose) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                choose.findViewById(R.id.et_wifi_password) != null);
        return choose;
    }

    /** The phone's Wi-Fi as Android reports it: connected, SSID in quotes. */
    private static void wifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager reports a connected Wi-Fi network, and WifiManager below gives the
        // network's details.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports an SSID wrapped in double quotes, so the app sees the name exactly as it
        // would on a phone.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        // A network id other than -1 tells Android a configured network is in use.
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setFrequency(2437);
        shadowOf(wm).setConnectionInfo(info);
    }

    private static void tap(Activity on, String text) {
        // Unlike TestSession.tap, this looks once without waiting and climbs to the nearest
        // clickable ancestor instead of one with a click listener.
        View view = TestSession.find(on.getWindow().getDecorView(), text);
        assertTrue("no " + text + " on " + AppHost.visibleTexts(on), view != null);
        // Climbs from the label to its nearest clickable parent, as a finger on a row's text would
        // hit the row.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    private static void waitFor(Activity on, String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Polls every 50 ms, letting posted work run through AppHost.idle; on timeout the assert
        // lists the texts that were visible.
        while (!AppHost.visibleTexts(on).contains(text) && System.currentTimeMillis() < end) {
            AppHost.idle();
            SystemClock.sleep(50);
        }
        assertTrue(text + " not on " + AppHost.visibleTexts(on), AppHost.visibleTexts(on).contains(text));
    }

    /** Waits until the home screen's device list (the one it draws its rows from) holds the device. */
    private static void waitForDevice(String dsn, String name) {
        long end = System.currentTimeMillis() + 10000;
        // MainActivity.getDevice is polled for up to 10 s, since the home list fills after the
        // registration completes.
        while (MainActivity.getDevice(dsn) == null && System.currentTimeMillis() < end) {
            AppHost.idle();
            SystemClock.sleep(50);
        }
        assertTrue(dsn + " not on the home screen", MainActivity.getDevice(dsn) != null);
        // The product name is checked too, so a device registered under another name fails.
        assertEquals(name, MainActivity.getDevice(dsn).getProduct_name());
    }

    private static void waitGone(Activity on, String text, long ms) {
        // The opposite of waitFor: polls until the text is no longer visible, or fails after the
        // given time with the texts that remain.
        long end = System.currentTimeMillis() + ms;
        while (AppHost.visibleTexts(on).contains(text) && System.currentTimeMillis() < end) {
            AppHost.idle();
            SystemClock.sleep(50);
        }
        assertFalse(text + " still on " + AppHost.visibleTexts(on), AppHost.visibleTexts(on).contains(text));
    }
}
