// Stand-in for the Ayla SDK's AylaSetup (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Soft-AP setup of a Wi-Fi device: find its access point, talk to it over HTTP (status, the home
 * Wi-Fi and setup token, its Wi-Fi status), then ask the cloud whether it arrived there with that
 * setup token.
 */
public class AylaSetup {

    public static final String[] SETUP_REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    public enum WifiSecurityType {
        NONE("None"), WEP("WEP"), WPA("WPA"), WPA2("WPA2_Personal");

        private final String value;

        WifiSecurityType(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    private final Context context;
    private final AylaSessionManager sessionManager;
    /** The access point of the device being set up (sent along so the device knows it is meant). */
    private String deviceSsid;

    public AylaSetup(Context context, AylaSessionManager sessionManager) throws AylaError {
        if (context == null || sessionManager == null) {
            throw new PreconditionError("AylaSetup needs a context and a signed-in session");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.sessionManager = sessionManager;
    }

    private String deviceUrl(String path) {
        String base = SetupDeviceUrls.base();
        if (base == null) {
            // the device's access point hands out the address of the device as gateway
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int gw = wifi == null || wifi.getDhcpInfo() == null ? 0 : wifi.getDhcpInfo().gateway;
            if (gw == 0) {
                return null;
            }
            base = String.format(Locale.US, "http://%d.%d.%d.%d/", gw & 0xff, (gw >> 8) & 0xff,
                    (gw >> 16) & 0xff, (gw >> 24) & 0xff);
        }
        return base + path + (path.contains("?") ? "&" : "?") + "ap=" + enc(deviceSsid == null ? "" : deviceSsid);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Access points whose SSID matches the regex. */
    public AylaAPIRequest scanAPsWithRegex(int timeoutInSeconds, final String regex,
                                           final Response.Listener<ScanResult[]> successListener,
                                           final ErrorListener errorListener) {
        final Pattern pattern = regex == null ? null : Pattern.compile(regex);
        String base = SetupDeviceUrls.base();
        if (base != null) {
            // the stand-in devices' access points
            return AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(new AylaAPIRequest<>(
                    Request.Method.GET, base + "access_points.json", null, JsonArray.class, null,
                    new Response.Listener<JsonArray>() {
                        @Override
                        public void onResponse(JsonArray response) {
                            List<ScanResult> results = new ArrayList<>();
                            for (JsonElement e : response) {
                                JsonObject ap = e.getAsJsonObject();
                                String ssid = ap.get("ssid").getAsString();
                                if (pattern == null || pattern.matcher(ssid).find()) {
                                    ScanResult r = new ScanResult();
                                    r.SSID = ssid;
                                    r.BSSID = ap.has("bssid") ? ap.get("bssid").getAsString() : null;
                                    r.capabilities = ap.has("security") ? ap.get("security").getAsString() : "[ESS]";
                                    r.level = ap.has("rssi") ? ap.get("rssi").getAsInt() : -50;
                                    results.add(r);
                                }
                            }
                            successListener.onResponse(results.toArray(new ScanResult[0]));
                        }
                    }, errorListener));
        }
        final SetupDeviceUrls.LocalRequest request = new SetupDeviceUrls.LocalRequest("scan");
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            request.fail(errorListener, new PreconditionError("No Wi-Fi on this phone"));
            return request;
        }
        wifi.startScan();
        request.post(new Runnable() {
            @Override
            public void run() {
                List<ScanResult> results = new ArrayList<>();
                for (ScanResult r : wifi.getScanResults()) {
                    if (r.SSID != null && (pattern == null || pattern.matcher(r.SSID).find())) {
                        results.add(r);
                    }
                }
                successListener.onResponse(results.toArray(new ScanResult[0]));
            }
        }, Math.min(timeoutInSeconds, 3) * 1000L);
        return request;
    }

    /** Reaches the device on its access point and reads its status. */
    public AylaAPIRequest connectToNewDevice(String deviceSsid, int timeoutInSeconds,
                                             final Response.Listener<AylaSetupDevice> successListener,
                                             ErrorListener errorListener) {
        // Only the SSID is kept here, for the ap= query that deviceUrl adds to later device URLs.
        // This stub never changes the phone's Wi-Fi and reaches the device through the current
        // gateway or the lark.server address, while the SDK's call joins the phone to the device's
        // access point.
        this.deviceSsid = deviceSsid;
        return DevicePoller.start("status", deviceUrl("status.json"), null, timeoutInSeconds,
                new DevicePoller.Accept<AylaSetupDevice>() {
                    @Override
                    public AylaSetupDevice accept(JsonObject answer) {
                        AylaSetupDevice device = AylaNetworks.sharedInstance().getGson().fromJson(answer, AylaSetupDevice.class);
                        return device.getDsn() == null ? null : device;
                    }
                }, successListener, errorListener);
    }

    /** Gives the device the home Wi-Fi and the setup token, then waits until it reports the connection. */
    public AylaAPIRequest connectDeviceToService(final String ssid, String password, String setupToken,
                                                 Double latitude, Double longitude, final int timeoutInSeconds,
                                                 final Response.Listener<AylaWifiStatus> successListener,
                                                 final ErrorListener errorListener) {
        StringBuilder path = new StringBuilder("wifi_connect.json?ssid=").append(enc(ssid))
                .append("&key=").append(enc(password)).append("&setup_token=").append(enc(setupToken));
        if (latitude != null && longitude != null) {
            path.append("&location=").append(enc(latitude + "," + longitude));
        }
        String url = deviceUrl(path.toString());
        if (url == null) {
            SetupDeviceUrls.LocalRequest r = new SetupDeviceUrls.LocalRequest("wifi_connect");
            r.fail(errorListener, new PreconditionError("Not connected to the device"));
            return r;
        }
        return AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(new AylaJsonRequest<>(
                Request.Method.POST, url, "{}", null, AylaAPIRequest.EmptyResponse.class, null,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        DevicePoller.start("wifi_status", deviceUrl("wifi_status.json"), null, timeoutInSeconds,
                                new DevicePoller.Accept<AylaWifiStatus>() {
                                    @Override
                                    public AylaWifiStatus accept(JsonObject answer) {
                                        JsonElement status = answer.has("wifi_status") ? answer.get("wifi_status") : answer;
                                        AylaWifiStatus s = AylaNetworks.sharedInstance().getGson().fromJson(status, AylaWifiStatus.class);
                                        return ssid.equals(s.getConnectedSsid()) ? s : null;
                                    }
                                }, successListener, errorListener);
                    }
                }, errorListener));
    }

    /** The phone goes back to the home Wi-Fi (it never left it in this stand-in). */
    public AylaAPIRequest connectToNetwork(String ssid, int timeoutInSeconds,
                                           final Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                           ErrorListener errorListener) {
        SetupDeviceUrls.LocalRequest request = new SetupDeviceUrls.LocalRequest("connect_network");
        // The ssid and timeoutInSeconds arguments are ignored and success is posted at once, while
        // the SDK's call moves the phone back onto the given network.
        request.post(new Runnable() {
            @Override
            public void run() {
                successListener.onResponse(new AylaAPIRequest.EmptyResponse());
            }
        }, 0);
        return request;
    }

    /** Asks the cloud until the device with that DSN has connected with that setup token. */
    public AylaAPIRequest confirmDeviceConnected(int timeoutInSeconds, String dsn, String setupToken,
                                                 Response.Listener<AylaSetupDevice> successListener,
                                                 ErrorListener errorListener) {
        return confirm(sessionManager, timeoutInSeconds, dsn, setupToken, successListener, errorListener);
    }

    static AylaAPIRequest confirm(AylaSessionManager sessionManager, int timeoutInSeconds, String dsn,
                                  String setupToken, Response.Listener<AylaSetupDevice> successListener,
                                  ErrorListener errorListener) {
        String url = sessionManager.getDeviceManager().deviceServiceUrl("apiv1/devices/connected.json?dsn="
                + enc(dsn) + "&setup_token=" + enc(setupToken));
        return DevicePoller.start("confirm", url, sessionManager, timeoutInSeconds,
                new DevicePoller.Accept<AylaSetupDevice>() {
                    @Override
                    public AylaSetupDevice accept(JsonObject answer) {
                        JsonElement device = answer.has("device") ? answer.get("device") : answer;
                        return AylaNetworks.sharedInstance().getGson().fromJson(device, AylaSetupDevice.class);
                    }
                }, successListener, errorListener);
    }
}
