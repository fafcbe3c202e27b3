// Stand-in for the Ayla SDK's OnConnectStatusChangedListener (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup.ble.listeners;

import com.aylanetworks.aylasdk.setup.AylaWifiStatus;
import com.aylanetworks.aylasdk.setup.ble.AylaConnectStatusCharacteristic;

/** Hears how a BLE setup device's Wi-Fi connection goes. */
public interface OnConnectStatusChangedListener {
    void onConnected(String ssid);

    void onConnectionStateChanged(AylaConnectStatusCharacteristic.State state);

    void onConnectionError(String ssid, AylaWifiStatus.HistoryItem.Error error);
}
