package com.peltebex.larksdkcommon.others;

/**
 * Progress of a BLE provisioning run (LarkDeviceManager.startBleConfig2), called in step order:
 * device found, connected to the AP, registered, then finish; error ends a failed run.
 */
public interface BTCallback {
    void searched();

    void connected();

    void registered();

    void finish();

    void error();
}
