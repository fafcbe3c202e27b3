/*
 * Copies the fields a device card needs out of an AylaDevice: `update` stores the product name,
 * serial number and key, reads the Switch_Control property, flags gateways and decodes a product
 * id. The setters change only these copies and never the wrapped device. Callers can therefore
 * flip switch_state before a server reply and put it back later. The constructor just runs
 * `update` once.
 */
package com.dravitra.larkapp.device.beans;

import android.text.TextUtils;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.aylanetworks.aylasdk.AylaProperty;
import com.peltebex.larksdkcommon.h5.LarkDeviceWrapper;
import com.peltebex.larksdkcommon.utils.AylaSDKCompatUtil;

@Deprecated
public class LarkDevice {
    private AylaDevice aylaDevice;
    private String product_name;
    private String dsn;
    private int key;

    private boolean hasSwitchControl;
    private boolean switch_state;
    private String pid;
    private String icon_url;
    private boolean isAylaDeviceGateway;

    public LarkDevice(AylaDevice aylaDevice) {
        update(aylaDevice);
    }

    public void update(AylaDevice aylaDevice) {

        this.aylaDevice = aylaDevice;
        product_name = aylaDevice.getProductName();
        dsn = aylaDevice.getDsn();
        // `intValue` unboxes the key, so `getDeviceKey` must not return null here or `update`
        // throws.
        key = AylaSDKCompatUtil.getDeviceKey(aylaDevice).intValue();

        // hasSwitchControl and switch_state are written only when the property exists; on a fresh
        // object both stay false without it.
        AylaProperty switch_control = aylaDevice.getProperty("Switch_Control");
        if (switch_control != null) {
            hasSwitchControl = true;
            // Only an Integer equal to 1 reads as on; null, 0, or a value of another type such as
            // the String "1" all read as off.
            switch_state = Integer.valueOf(1).equals(switch_control.getValue());
        }

        // Gateways and nodes both pass this first test, but the inner check keeps only gateways,
        // so a node leaves isAylaDeviceGateway false.
        boolean deviceGateway = aylaDevice instanceof AylaDeviceGateway || aylaDevice instanceof AylaDeviceNode;
        if (deviceGateway) {
            deviceGateway = aylaDevice instanceof AylaDeviceGateway ? true : false;
            if (deviceGateway) {
                isAylaDeviceGateway = true;
            }
        }

        pid = LarkDeviceWrapper.decode4PID(aylaDevice);
        // `isEmpty` covers both null and "", and icon_url then holds the marker text "no pid";
        // with a pid present icon_url is left untouched.
        if(TextUtils.isEmpty(pid)) {
            icon_url = "no pid";
        }

    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String productName) {
        this.product_name = productName;
    }

    public String getDsn() {
        return dsn;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean isSwitch_state() {
        return switch_state;
    }

    public void setSwitch_state(boolean switch_state) {
        this.switch_state = switch_state;
    }

    public boolean isHasSwitchControl() {
        return hasSwitchControl;
    }

    public String getPid() {
        return pid;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public boolean isAylaDeviceGateway() {
        return isAylaDeviceGateway;
    }

    public AylaDevice getAylaDevice() {
        return aylaDevice;
    }

    @Override
    public String toString() {
        return "LarkDevice{" +
                "product_name='" + product_name + '\'' +
                ", dsn='" + dsn + '\'' +
                ", key=" + key +
                ", hasSwitchControl=" + hasSwitchControl +
                ", switch_state=" + switch_state +
                ", pid='" + pid + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", isAylaDeviceGateway=" + isAylaDeviceGateway +
                '}';
    }

}
