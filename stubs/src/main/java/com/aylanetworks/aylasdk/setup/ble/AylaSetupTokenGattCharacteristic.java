// Stand-in for the Ayla SDK's AylaSetupTokenGattCharacteristic (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup.ble;

/** The setup token as written to a BLE setup device. */
public class AylaSetupTokenGattCharacteristic {

    private final String setupToken;

    public AylaSetupTokenGattCharacteristic(String setupToken) {
        this.setupToken = setupToken;
    }

    public String getSetupToken() {
        return setupToken;
    }
}
