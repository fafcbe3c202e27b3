// Stands in for the Baidu location SDK (com.baidu.location), which no registry serves:
// the settings of a location request.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private int scanSpan;

    /** The stand-in device answers the same way in every mode. */
    public void setLocationMode(LocationMode mode) {
    }

    /** Milliseconds between answers; below 1000 means a single answer. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    int getScanSpan() {
        return scanSpan;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
