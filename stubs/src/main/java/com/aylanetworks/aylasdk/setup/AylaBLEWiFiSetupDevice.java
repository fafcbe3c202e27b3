// Stand-in for the Ayla SDK's AylaBLEWiFiSetupDevice (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.error.ErrorListener;

/** A device found by a BLE scan, and its GATT connection once connected. */
public class AylaBLEWiFiSetupDevice {

    private final BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    private String dsn;

    AylaBLEWiFiSetupDevice(BluetoothDevice bluetoothDevice, String dsn) {
        this.bluetoothDevice = bluetoothDevice;
        this.dsn = dsn;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    void setBluetoothGatt(BluetoothGatt gatt) {
        bluetoothGatt = gatt;
    }

    public String getDsn() {
        return dsn;
    }

    void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public AylaDevice.RegistrationType getRegistrationType() {
        return AylaDevice.RegistrationType.APMode;
    }

    /** Closes the GATT connection. */
    @SuppressWarnings("MissingPermission")
    public AylaAPIRequest disconnectLocal(final Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                          ErrorListener errorListener) {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        SetupDeviceUrls.LocalRequest request = new SetupDeviceUrls.LocalRequest("disconnect");
        request.post(new Runnable() {
            @Override
            public void run() {
                successListener.onResponse(new AylaAPIRequest.EmptyResponse());
            }
        }, 0);
        return request;
    }

    @Override
    public String toString() {
        return "AylaBLEWiFiSetupDevice " + bluetoothDevice.getAddress() + " " + dsn;
    }
}
