// Stand-in for the Ayla SDK's AylaDatapoint (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.Map;

/** One value of a property at one time. */
public class AylaDatapoint<T> {

    @Expose
    @SerializedName("value")
    private T value;
    @Expose
    @SerializedName("created_at")
    private Date createdAt;
    @Expose
    @SerializedName("updated_at")
    private Date updatedAt;
    @Expose
    @SerializedName("echo")
    private boolean echo;
    @Expose
    @SerializedName("metadata")
    private Map<String, String> metadata;

    public T getValue() {
        return value;
    }

    void setValue(T value) {
        this.value = value;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return "AylaDatapoint " + value + " @" + createdAt;
    }

    /** The JSON shape of the datapoint service: {"datapoint":{...}}. */
    public static class Wrapper<T> {
        @Expose
        public AylaDatapoint<T> datapoint;

        public static AylaDatapoint[] unwrap(Wrapper[] wrappers) {
            AylaDatapoint[] datapoints = new AylaDatapoint[wrappers == null ? 0 : wrappers.length];
            for (int i = 0; i < datapoints.length; i++) {
                datapoints[i] = wrappers[i].datapoint;
            }
            return datapoints;
        }
    }
}
