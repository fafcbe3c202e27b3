// Stand-in for the Ayla SDK's AylaConnectStatusCharacteristic (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup.ble;

/** The Wi-Fi connection state that a BLE setup device reports. */
public class AylaConnectStatusCharacteristic {

    public enum State {Idle, Connecting, Connected, Disconnected, Error}

    private final String ssid;
    private final State state;

    public AylaConnectStatusCharacteristic(String ssid, State state) {
        this.ssid = ssid;
        this.state = state;
    }

    public String getSsid() {
        return ssid;
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "AylaConnectStatusCharacteristic " + ssid + " " + state;
    }
}
