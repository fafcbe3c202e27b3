/*
 * Fills each list row for a BLE Wi-Fi setup device with a fixed Bluetooth icon and the device's
 * Bluetooth name, using the row layout passed to the constructor.
 */
package com.dravitra.larkapp.refactor.device.add.ble;

import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetupDevice;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;

public class ChooseBLEDeviceAdapter extends BaseQuickAdapter<AylaBLEWiFiSetupDevice, BaseViewHolder> {
    public ChooseBLEDeviceAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AylaBLEWiFiSetupDevice item) {
        helper.setImageResource(R.id.iv_device, R.mipmap.icon_device_bt);
        // The name comes from the Android BluetoothDevice, which reports null when the remote name
        // is not known.
        helper.setText(R.id.tv_name, item.getBluetoothDevice().getName());
    }
}
