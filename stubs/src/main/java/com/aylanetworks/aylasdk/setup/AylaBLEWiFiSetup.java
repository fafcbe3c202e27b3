// Stand-in for the Ayla SDK's AylaBLEWiFiSetup (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.ScanFilter;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.aylanetworks.aylasdk.setup.ble.AylaConnectStatusCharacteristic;
import com.aylanetworks.aylasdk.setup.ble.AylaSetupTokenGattCharacteristic;
import com.aylanetworks.aylasdk.setup.ble.listeners.OnConnectStatusChangedListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * BLE Wi-Fi setup: find the device, connect over GATT, hand it the setup token and the home Wi-Fi,
 * then ask the cloud whether it arrived. The device side is the stand-in setup device (at
 * {@code <lark.server>/ayla/setup-device/ble/}); without {@code lark.server} there is no device
 * to talk to and the calls fail with a PreconditionError.
 */
public class AylaBLEWiFiSetup {

    public static final String[] SETUP_REQUIRED_PERMISSIONS = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    private final Context context;
    private final AylaSessionManager sessionManager;
    private AylaBLEWiFiSetupDevice setupDevice;
    private OnConnectStatusChangedListener connectStatusListener;

    public AylaBLEWiFiSetup(Context context, AylaSessionManager sessionManager) {
        this.context = context;
        this.sessionManager = sessionManager;
    }

    public AylaBLEWiFiSetupDevice getSetupDevice() {
        return setupDevice;
    }

    public void setOnConnectStatusChangedListener(OnConnectStatusChangedListener listener) {
        connectStatusListener = listener;
    }

    private static String bleUrl(String path) {
        String base = SetupDeviceUrls.base();
        return base == null ? null : base + "ble/" + path;
    }

    private static AylaAPIRequest unavailable(ErrorListener errorListener) {
        SetupDeviceUrls.LocalRequest r = new SetupDeviceUrls.LocalRequest("ble");
        r.fail(errorListener, new PreconditionError("No BLE setup device reachable"));
        return r;
    }

    private static <T> AylaAPIRequest<T> send(AylaAPIRequest<T> request) {
        return AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
    }

    /** BLE setup devices in range. */
    public AylaAPIRequest scanDevices(int timeoutInMs, ScanFilter filter,
                                      final Response.Listener<AylaBLEWiFiSetupDevice[]> successListener,
                                      ErrorListener errorListener) {
        // In this stub timeoutInMs and filter are ignored: the device list comes from one HTTP
        // answer instead of a Bluetooth LE scan as in the SDK.
        String url = bleUrl("scan.json");
        if (url == null) {
            return unavailable(errorListener);
        }
        return send(new AylaAPIRequest<>(Request.Method.GET, url, null, JsonArray.class, null,
                new Response.Listener<JsonArray>() {
                    @Override
                    public void onResponse(JsonArray response) {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        List<AylaBLEWiFiSetupDevice> found = new ArrayList<>();
                        for (JsonElement e : response) {
                            JsonObject d = e.getAsJsonObject();
                            if (adapter == null) {
                                break;
                            }
                            found.add(new AylaBLEWiFiSetupDevice(adapter.getRemoteDevice(d.get("address").getAsString()),
                                    d.has("dsn") ? d.get("dsn").getAsString() : null));
                        }
                        successListener.onResponse(found.toArray(new AylaBLEWiFiSetupDevice[0]));
                    }
                }, errorListener));
    }

    /** Opens the GATT connection to the device and reads its DSN. */
    @SuppressWarnings("MissingPermission")
    public AylaAPIRequest connectToBLEDevice(final AylaBLEWiFiSetupDevice device,
                                             final Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                             ErrorListener errorListener) {
        String url = bleUrl("connect.json?address=" + AylaSetup.enc(device.getBluetoothDevice().getAddress()));
        if (url == null) {
            return unavailable(errorListener);
        }
        setupDevice = device;
        // In this stub the GATT callback is empty, so no GATT event is handled; the DSN is taken
        // from the HTTP answer below rather than read over GATT.
        device.setBluetoothGatt(device.getBluetoothDevice().connectGatt(context, false, new BluetoothGattCallback() {
        }));
        return send(new AylaJsonRequest<>(Request.Method.POST, url, "{}", null, JsonObject.class, null,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        if (response != null && response.has("dsn")) {
                            device.setDsn(response.get("dsn").getAsString());
                        }
                        successListener.onResponse(new AylaAPIRequest.EmptyResponse());
                    }
                }, errorListener));
    }

    public AylaAPIRequest sendSetupToken(final String setupToken,
                                         final Response.Listener<AylaSetupTokenGattCharacteristic> successListener,
                                         ErrorListener errorListener) {
        if (setupDevice == null) {
            return unavailable(errorListener);
        }
        String url = bleUrl("setup_token.json?address=" + AylaSetup.enc(setupDevice.getBluetoothDevice().getAddress())
                + "&setup_token=" + AylaSetup.enc(setupToken));
        // In this stub the setup token goes to the device over HTTP, not written to a GATT
        // characteristic.
        return send(new AylaJsonRequest<>(Request.Method.POST, url, "{}", null, AylaAPIRequest.EmptyResponse.class, null,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        successListener.onResponse(new AylaSetupTokenGattCharacteristic(setupToken));
                    }
                }, errorListener));
    }

    /** Gives the device the home Wi-Fi and waits until it reports the connection. */
    public AylaAPIRequest connectDeviceToAP(final int timeoutInSeconds, final String ssid, String password,
                                            AylaSetup.WifiSecurityType securityType,
                                            final Response.Listener<AylaConnectStatusCharacteristic> successListener,
                                            final ErrorListener errorListener) {
        if (setupDevice == null) {
            return unavailable(errorListener);
        }
        final String address = AylaSetup.enc(setupDevice.getBluetoothDevice().getAddress());
        String url = bleUrl("wifi_connect.json?address=" + address + "&ssid=" + AylaSetup.enc(ssid)
                + "&key=" + AylaSetup.enc(password)
                + "&security=" + AylaSetup.enc(securityType == null ? null : securityType.stringValue()));
        // In this stub the Wi-Fi settings also travel over HTTP rather than over GATT.
        return send(new AylaJsonRequest<>(Request.Method.POST, url, "{}", null, AylaAPIRequest.EmptyResponse.class, null,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        DevicePoller.start("ble_wifi_status", bleUrl("wifi_status.json?address=" + address), null,
                                timeoutInSeconds, new DevicePoller.Accept<AylaConnectStatusCharacteristic>() {
                                    @Override
                                    public AylaConnectStatusCharacteristic accept(JsonObject answer) {
                                        return statusOf(ssid, answer);
                                    }
                                }, successListener, errorListener);
                    }
                }, errorListener));
    }

    /** Reports a status answer to the listener; a value once the device is connected. */
    private AylaConnectStatusCharacteristic statusOf(String ssid, JsonObject answer) {
        AylaConnectStatusCharacteristic.State state = AylaConnectStatusCharacteristic.State.Connecting;
        if (answer.has("state")) {
            try {
                state = AylaConnectStatusCharacteristic.State.valueOf(answer.get("state").getAsString());
            } catch (IllegalArgumentException ignored) {
                state = AylaConnectStatusCharacteristic.State.Error;
            }
        }
        OnConnectStatusChangedListener listener = connectStatusListener;
        if (listener != null) {
            listener.onConnectionStateChanged(state);
        }
        if (state == AylaConnectStatusCharacteristic.State.Connected) {
            if (listener != null) {
                listener.onConnected(ssid);
            }
            return new AylaConnectStatusCharacteristic(ssid, state);
        }
        if (state == AylaConnectStatusCharacteristic.State.Error && listener != null) {
            AylaWifiStatus.HistoryItem.Error error = AylaWifiStatus.HistoryItem.Error.Unknown;
            if (answer.has("error")) {
                int code = answer.get("error").getAsInt();
                AylaWifiStatus.HistoryItem.Error[] all = AylaWifiStatus.HistoryItem.Error.values();
                error = code >= 0 && code < all.length ? all[code] : error;
            }
            listener.onConnectionError(ssid, error);
        }
        return null;
    }

    /** Asks the cloud until the device has connected with that setup token. */
    public AylaAPIRequest confirmDeviceConnected(int timeoutInSeconds, String setupToken,
                                                 final Response.Listener<AylaBLEWiFiSetupDevice> successListener,
                                                 ErrorListener errorListener) {
        if (setupDevice == null || setupDevice.getDsn() == null) {
            return unavailable(errorListener);
        }
        return AylaSetup.confirm(sessionManager, timeoutInSeconds, setupDevice.getDsn(), setupToken,
                new Response.Listener<AylaSetupDevice>() {
                    @Override
                    public void onResponse(AylaSetupDevice response) {
                        successListener.onResponse(setupDevice);
                    }
                }, errorListener);
    }
}
