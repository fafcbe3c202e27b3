/*
 * Models a device group as the JSON sample below shows: name, numeric key, device count and member
 * devices, each read through a getter and marked @Expose for Gson. Wrapper covers responses where
 * every group sits under a "group" field, and unwrap turns an array of those wrappers into plain
 * groups.
 */
package com.peltebex.larksdkcommon.group.beans;

import com.google.gson.annotations.Expose;

import java.util.List;

/*
"groups": [
        {
            "device_count": 0,
            "devices": [],
            "name": "group1",
            "key": 1
        }
    ]
* */
public class AylaGroup {

    @Expose
    private String name;
    @Expose
    private int key;
    @Expose
    private int deviceCount;
    @Expose
    private List<Device> devices;


    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * Member device of a group; its key is kept as a Number rather than a fixed primitive type.
     */
    public static class Device {

        @Expose
        private String productName;
        @Expose
        private String connectionStatus;
        @Expose
        private String oemModel;
        @Expose
        private String dsn;
        @Expose
        private Number key;
        @Expose
        private String productClass;

        public String getProductName() {
            return productName;
        }

        public String getDsn() {
            return dsn;
        }

        public String getOemModel() {
            return oemModel;
        }

        public Number getKey() {
            return key;
        }
        public String getProductClass() {
            return productClass;
        }
        public String getConnectionStatus() {
            return connectionStatus;
        }
    }

    public static class Wrapper {
        @Expose
        public AylaGroup group;

        public static AylaGroup[] unwrap(Wrapper[] wrappers) {
            // A null array gives an empty result, never null; otherwise index i of the result
            // holds the group of wrappers[i].
            AylaGroup[] groups = new AylaGroup[wrappers != null ? wrappers.length : 0];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = wrappers[i].group;
            }
            return groups;
        }
    }
}
