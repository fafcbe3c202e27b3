/*
 * Joins a named Wi-Fi network and reports the outcome through a listener, and reads facts about
 * the current connection. connectWifi picks a security type from the latest scan results and fills
 * a WifiConfiguration. It then reuses a saved network with the same quoted SSID or adds a new one,
 * and switches WifiManager to it. Next it watches Ayla connectivity changes, re-enabling the
 * stored network id on each change until the joined SSID matches, while a main-looper timer
 * reports a TimeoutError after the given seconds. The static helpers read the current SSID, a
 * security label from the saved configuration, and whether the link is outside the 2.4 GHz band.
 */
package com.peltebex.larksdkcommon.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaConnectivity;
import com.aylanetworks.aylasdk.AylaLog;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.error.TimeoutError;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.util.ObjectUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;

import java.lang.reflect.Field;
import java.util.List;

public class WifiUtil {

    /**
     * Sentinel for "no saved network matched yet"; connectWifi compares against it to decide
     * whether to call addNetwork.
     */
    private int  NETID_UNKNOWN = -1;
    /**
     * Network id chosen by the latest connectWifi call; the connectivity listener's retry path
     * reads this field rather than a local, so a second call changes what an earlier listener
     * re-enables.
     */
    private int _networkId;

    private String TAG = WifiUtil.class.getSimpleName();

    /**
     * Picks the security type from scan results for aSsid. Defaults to WPA when aSsid is null or not
     * found, and gives NONE when it shows none of the checked markers.
     */
    private AylaSetup.WifiSecurityType detectWifiType(Context context,String aSsid) {
        // Scan results are compared by exact, unquoted SSID, and the first matching entry decides
        // the type.
        AylaSetup.WifiSecurityType connectType = AylaSetup.WifiSecurityType.WPA;

        if (aSsid == null) {
            return connectType;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        if (scanResultList != null) {
            for (ScanResult result : scanResultList) {
                if (aSsid.equals(result.SSID)) {
                    String securityType = result.capabilities;
                    Log.d(TAG, result.SSID + " capabilities : " + securityType);
                    // WPA2 is tested before WPA because a capabilities string such as
                    // "[WPA2-PSK-CCMP][ESS]" also contains "WPA"; with the order swapped it would
                    // be classed as WPA.
                    if (securityType.contains("WPA2")) {
                        return AylaSetup.WifiSecurityType.WPA2;
                    } else if (securityType.contains("WPA")) {
                        return AylaSetup.WifiSecurityType.WPA;
                    } else if (securityType.contains("WEP")) {
                        return AylaSetup.WifiSecurityType.WEP;
                    } else {
                        return AylaSetup.WifiSecurityType.NONE;
                    }
                }
            }
        }
        return connectType;
    }


    /**
     * Callback pair for connectWifi; connectFailed receives the TimeoutError built in the timeout
     * runnable.
     */
    public interface WifiConnectListener {
        void connectSuccess(String ssid);
        void connectFailed(String ssid,Object object);
    }

    /**
     * One listener slot per WifiUtil instance: each connectWifi call replaces it, and both the
     * success and timeout paths deliver to whatever listener is stored when they fire.
     */
    private WifiConnectListener mWifiConnectListener;

    /**
     * timeout is in seconds. The context is kept by the timeout runnable and used again when it
     * fires, so it must still be usable at that point.
     */
    public void connectWifi(Context context,String ssid, String password,int timeout,
                            WifiConnectListener listener) {

        mWifiConnectListener = listener;

        final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.getConnectionInfo();
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes, and the same quoted form is
        // what the saved-network search compares against.
        wifiConfig.SSID = ObjectUtils.quote(ssid);
        AylaSetup.WifiSecurityType securityType = detectWifiType(context, ssid);

        // The password and security settings only reach the system when addNetwork runs below; if
        // a saved network with this SSID is found, wifiConfig is not used further.
        setWifiSecurity(wifiConfig, securityType, password);
        int netId = NETID_UNKNOWN;

        // Look for an existing config
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks may return null, in which case the search is skipped and a new
        // network is added.
        if (list != null) {
            for (WifiConfiguration config : list) {
                if (TextUtils.equals(config.SSID, wifiConfig.SSID)) {
                    netId = config.networkId;
                    AylaLog.d(TAG, "Found existing netId " + netId);
                    break;
                }
            }
        }

        if (netId == NETID_UNKNOWN) {
            netId = wifiManager.addNetwork(wifiConfig);
            AylaLog.d(TAG, "Adding network " + netId + " for " + ssid);
        }

        // Stored in the field so the connectivity listener can re-enable the same network on each
        // retry.
        _networkId = netId;
        AylaLog.d(TAG, "enableNetwork...");
        // Disconnecting first, then enableNetwork with attemptConnect true, then reconnect makes
        // the device leave its current network and try this one.
        wifiManager.disconnect();
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();


        // The handler is new for each call and bound to the main looper.
        // removeCallbacksAndMessages(null) on it therefore only cancels this call's timeout
        // runnable, and that runnable runs on the main thread.
        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        final AylaConnectivity connectivity = AylaNetworks.sharedInstance().getConnectivity();
        final AylaConnectivity.AylaConnectivityListener connectivityListener = new AylaConnectivity.AylaConnectivityListener() {
            @Override
            public void connectivityChanged(boolean isWifiConnected, boolean isCellularConnected) {
                WifiInfo info = wifiManager.getConnectionInfo();

                AylaLog.d(TAG, "connectivityChanged: wifi: " + isWifiConnected + " cell: " + isCellularConnected
                        + "| SSID: " + info.getSSID() );
                // On these two model and manufacturer pairs the Wi-Fi flag is forced true, so
                // success there depends only on the SSID check.
                if (android.os.Build.MODEL.equals("Nexus 6P") && android.os.Build.MANUFACTURER.equals("Huawei"))
                    isWifiConnected = true;
                if (android.os.Build.MODEL.equals("Nexus 5X") && android.os.Build.MANUFACTURER.equals("LGE"))
                    isWifiConnected = true;
                // getSSID returns the name in double quotes, so it is unquoted before being
                // compared with the plain ssid argument.
                String simpleSSID = (info.getSSID() == null) ? null : com.aylanetworks.aylasdk.util.ObjectUtils.unquote(info.getSSID());
                AylaLog.d(TAG, "Compare with: " + isWifiConnected + "  info.ssid: " + simpleSSID + " and ssid: " + ssid);

                // On success the timer is cancelled before the callback, so the timeout runnable
                // cannot also report failure. The listener unregisters itself, so later
                // connectivity changes no longer retry.
                if (isWifiConnected && (simpleSSID != null) && (simpleSSID.equals(ssid))) { // If the connection is fully formed
                    timeoutHandler.removeCallbacksAndMessages(null);
                    AylaLog.d(TAG, "connectivityListener unregistered in connectToDevice");
                    connectivity.unregisterListener(this);
                    AylaLog.d(TAG, "Connected to " + simpleSSID);

                    connectSuccess(ssid);

                } else { // If the connection isn't correctly formed, try to reconnect
                    // Each non-matching change starts another disconnect, enable and reconnect,
                    // which usually causes further changes; this loop ends only on a match or when
                    // the timer unregisters the listener.
                    AylaLog.d(TAG, "Connected to " + simpleSSID + ", want to connect to " + ssid);
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(_networkId, true);
                    wifiManager.reconnect();
                }
            }
        };
        final long timeoutVal = timeout;
        // The delay is timeoutVal * 1000 milliseconds, so a timeout of 30 schedules the runnable
        // 30000 ms later.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AylaLog.d(TAG, "connectivityListener unregistered in connectToDevice timeoutHandler");
                connectivity.unregisterListener(connectivityListener);
                timeoutHandler.removeCallbacksAndMessages(null);
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                // This check only logs; connectFailed below runs whether or not the device ended
                // up on the requested SSID.
                if (wifiManager.isWifiEnabled() && wifiInfo != null && ObjectUtils.unquote(wifiInfo.getSSID()).equals(ssid)){
                    AylaLog.d(TAG, " In timeOutHandler. Connected to " + wifiInfo.getSSID());
                }
                connectFailed(ssid, new TimeoutError("Timed out while trying to join " + ssid));
            }
        }, timeoutVal * 1000);

        // The listener is registered only after the timer is posted, so even a change that arrives
        // at once can cancel the timer.
        connectivity.registerListener(connectivityListener);
    }

    private void connectSuccess(String ssid){
        if (mWifiConnectListener != null)
            mWifiConnectListener.connectSuccess(ssid);
    }

    private void connectFailed(String ssid,Object obj){
        if (mWifiConnectListener != null)
            mWifiConnectListener.connectFailed(ssid,obj);
    }


    /**
     * WPA and WPA2 share the same ciphers and PSK key management and differ only in protocol: RSN
     * for WPA2, WPA otherwise. The pre-shared key is quoted, which marks it as a passphrase rather
     * than raw hex.
     */
    private void setWifiSecurity(WifiConfiguration wifiConfig, AylaSetup.WifiSecurityType securityType, String password) {

        AylaLog.d(TAG, "Security type: " + securityType.stringValue());
        switch (securityType) {
            case NONE:
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WPA:
            case WPA2:
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedProtocols.set(
                        (securityType == AylaSetup.WifiSecurityType.WPA2) ?
                        WifiConfiguration.Protocol.RSN : WifiConfiguration.Protocol.WPA);
                wifiConfig.preSharedKey = com.aylanetworks.aylasdk.util.ObjectUtils.quote(password);
                break;
            case WEP:
                // An empty or null password leaves wepKeys[0] unset. A valid hex key is stored
                // raw, and anything else is quoted as ASCII: "0123456789" stays as is, while
                // "abcde" becomes "\"abcde\"".
                if (!TextUtils.isEmpty(password)) {
                    if (isHexWepKey(password)) {
                        wifiConfig.wepKeys[0] = password;
                    } else {
                        wifiConfig.wepKeys[0] = com.aylanetworks.aylasdk.util.ObjectUtils.quote(password);
                    }
                }
                wifiConfig.wepTxKeyIndex = 0;
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                break;
        }
    }

    /**
     * Scans from the last character and stops at the first one outside 0-9, A-F or a-f. An empty
     * string gives true, but isHexWepKey never passes one because of its length check.
     */
    private static Boolean isHex(final String key) {
        for (int x = key.length() - 1; x >= 0; x--) {
            final char c = key.charAt(x);
            if (!((c >= '0' && c <= '9') ||
                    (c >= 'A' && c <= 'F') ||
                    (c >= 'a' && c <= 'f'))) {
                return false;
            }
        }
        return true;
    }

    private static Boolean isHexWepKey(final String key) {
        // Each hex digit carries 4 bits, so the accepted lengths 10, 26 and 58 give 40-, 104- and
        // 232-bit keys; any other length is treated as an ASCII key.
        final int len = key.length();

        // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }

        return isHex(key);
    }

    /**
     * Returns "" when no SSID can be found, and otherwise the name with every double quote
     * removed.
     */
    public static String getConnectWifiSsid(){
        String ssid = "";
        WifiManager systemService = (WifiManager) Utils.getApp().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (null != systemService) {
            WifiInfo connectionInfo = systemService.getConnectionInfo();
            int networkId = connectionInfo.getNetworkId();
            // A network id of -1 means the device is not associated with a saved network, so the
            // reported SSID is skipped and ssid stays "".
            if (networkId != -1) {
                ssid = connectionInfo.getSSID();
                try {
                    // Reads the static WifiSsid.NONE placeholder by reflection and treats an SSID
                    // equal to it as unknown. If the lookup fails, the trace is printed and the
                    // reported SSID is kept.
                    Class<?> wifiSsidClass = Class.forName("android.net.wifi.WifiSsid");
                    Field declaredField = wifiSsidClass.getDeclaredField("NONE");
                    declaredField.setAccessible(true);
                    String invoke = (String)declaredField.get(null);
                    if (ssid.equals(invoke)) {
                        ssid = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Fallback when no SSID was usable: the saved configuration whose networkId equals the
            // current one supplies the name.
            if (ssid.isEmpty()) {
                @SuppressLint("MissingPermission") List<WifiConfiguration> configurationList = systemService.getConfiguredNetworks();
                if (configurationList != null) {
                    for (WifiConfiguration configuration : configurationList) {
                        if (configuration.networkId == networkId) {
                            ssid = configuration.SSID;
                            break;
                        }
                    }
                }
            }
        }
        // Removes all double quotes, including any that are part of the name itself, not only the
        // surrounding pair.
        return ssid.replace("\"","");
    }


    /**
     * Returns "NONE" when no saved configuration matches the current network id or the Wi-Fi
     * service is missing.
     */
    public static String getSecurity(){
        String security = "NONE";
        WifiManager systemService = (WifiManager) Utils.getApp().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (null != systemService) {
            WifiInfo connectionInfo = systemService.getConnectionInfo();
            int networkId = connectionInfo.getNetworkId();
            List<WifiConfiguration> configurationList = systemService.getConfiguredNetworks();
            if (configurationList != null) {
                for (WifiConfiguration configuration : configurationList) {
                    if (configuration.networkId == networkId) {
                        // The label comes only from key management on the saved configuration:
                        // WPA_PSK maps to "WPA2", WPA_EAP or IEEE8021X to "WPA", a key in WEP slot
                        // 0 to "WEP", and anything else to "NONE".
                        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                            security = "WPA2";
                        } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                                || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                            security = "WPA";
                        } else {
                            if (configuration.wepKeys[0] != null) {
                                security = "WEP";
                            } else {
                                security = "NONE";
                            }
                        }
                        break;
                    }
                }
            }
        }
        return security;
    }

    /**
     * 判断wifi是否连接
     * 判断wifi是否为5.8g网络
     * @return  true-5.8G    false-2.4G
     */
    @SuppressLint("MissingPermission")
    public static boolean is5GHzWifi() {
        // Gives false when Wi-Fi is not connected, the service or connection info is missing, or
        // any exception is thrown.
        try {
            if (!NetworkUtils.isWifiConnected()) {
                return false;
            }
            WifiManager wifiManager = (WifiManager) Utils.getApp().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (null == wifiManager) {
                return false;
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null) {
                return false;
            }
            // From API 21 the frequency comes straight from WifiInfo, and anything outside
            // 2400-2500 MHz counts as 5 GHz: 5180 gives true, 2437 gives false.
            if (Build.VERSION.SDK_INT >= 21/* LOLLIPOP */) {
                return !check24G(info.getFrequency());
            } else {
                // Below API 21, the scan result with the same BSSID as the connection supplies the
                // frequency. No match gives false.
                String bssid = info.getBSSID();
                List<ScanResult> results = wifiManager.getScanResults();
                for (ScanResult result : results) {
                    if (bssid.equals(result.BSSID)) {
                        if (!check24G(result.frequency)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inclusive bounds, so 2400 and 2500 MHz both count as 2.4 GHz.
     */
    private static boolean check24G(int frequency) {
        return frequency >= 2400 && frequency <= 2500;
    }

}
