// Stand-in for the Ayla SDK's AylaDatapointBatchResponse (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/** The cloud's answer for one entry of a datapoint batch. */
public class AylaDatapointBatchResponse<T> {

    @Expose
    @SerializedName("dsn")
    private String deviceDsn;
    @Expose
    @SerializedName("name")
    private String propertyName;
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("datapoint")
    private AylaDatapoint<T> datapoint;

    public String getDeviceDsn() {
        return deviceDsn;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public int getStatus() {
        return status;
    }

    public AylaDatapoint<T> getDatapoint() {
        return datapoint;
    }

    @Override
    public String toString() {
        return "AylaDatapointBatchResponse " + deviceDsn + "/" + propertyName + " " + status + " " + datapoint;
    }
}
