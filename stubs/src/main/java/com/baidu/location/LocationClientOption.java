// Stands in for the Baidu location SDK (com.baidu.location), which no registry serves:
// the settings of a location request.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private int scanSpan;
    private boolean needDeviceDirect;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    /** Milliseconds between answers; below 1000 means a single answer. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }
}
