/*
 * Group bean for devices that stores a product id in the group's param JSON and, on construction,
 * picks one device of the group to represent its switch. It asks LarkDeviceManager whether each
 * member DSN is online and takes the first online one, falling back to the first member. If that
 * device has a switch control, the bean records that and a switch state that is true only while
 * the device is online and switched on.
 */
package com.dravitra.larkapp.refactor.beans;

import com.aylanetworks.aylasdk.AylaDevice;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.dravitra.larkapp.device.beans.LarkDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceGroupBean extends BaseGroupBean {
    /**
     * groupImage is not written by getStoreParamMap, so it is not saved in the group name and is
     * lost on the next decode.
     */
    private String groupImage;
    /**
     * Set by decodeExtra while the superclass constructor runs, which is why it has no
     * initializer.
     */
    private String pid;
    private boolean switchState;
    private boolean hasSwitchControl;

    public DeviceGroupBean(AylaGroup g) {
        super(g);
        AylaDevice tempDevice = null;
        try {
            // prefer an online device, otherwise fall back to the first one
            List<AylaGroup.Device> devices = getGroupResultBean().getDevices();
            // The scan stops at the first member reported online. For members A offline, B online
            // and C online, B is chosen.
            for (AylaGroup.Device device : devices) {
                boolean onLine = LarkDeviceManager.queryDeviceOnlineState(device.getDsn());
                if (onLine) {
                    tempDevice = LarkDeviceManager.getDevice(device.getDsn());
                    break;
                }
            }
            // With no member online, the first member is used. An empty device list leaves
            // tempDevice null, so both switch flags stay false.
            if (tempDevice == null && devices.size() > 0) {
                tempDevice = LarkDeviceManager.getDevice(devices.get(0).getDsn());
            }
            if (tempDevice != null) {
                LarkDevice larkDevice = new LarkDevice(tempDevice);
                if (larkDevice.isHasSwitchControl()) {
                    hasSwitchControl = true;
                    // Online state is queried again here. An offline fallback device therefore
                    // always gives switchState false, even if its stored switch state is on.
                    this.switchState = LarkDeviceManager.queryDeviceOnlineState(larkDevice.getDsn()) && larkDevice.isSwitch_state();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isSwitchState() {
        return switchState;
    }

    public boolean isHasSwitchControl() {
        return hasSwitchControl;
    }

    public void setSwitchState(boolean switchState) {
        this.switchState = switchState;
    }

    @Override
    public void decodeExtra(JSONObject paramJSON) throws Exception {
        // getString throws when "groupPid" is missing. The base constructor catches that and sets
        // type to -1, so an older record without a pid is marked unreadable.
        pid = paramJSON.getString("groupPid");
    }

    @Override
    protected Map<String, Object> getStoreParamMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("groupPid", pid);
        return map;
    }
}
