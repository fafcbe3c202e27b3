// Stands in for the Baidu location SDK (com.baidu.location), which no registry serves:
// one location answer.
package com.baidu.location;

public class BDLocation {
    /** A position from the network (the Battery_Saving mode's source). */
    public static final int TypeNetWorkLocation = 161;
    /** No position could be found. */
    public static final int TypeCriteriaException = 62;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private int locType = TypeCriteriaException;
    private String locTypeDescription;

    public BDLocation() {
    }

    BDLocation(double latitude, double longitude, int locType, String locTypeDescription) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.locTypeDescription = locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }
}
