// Stand-in for the Ayla SDK's AylaTimeZone (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/** A device's time zone as the cloud keeps it. */
public class AylaTimeZone {

    @Expose
    @SerializedName("tz_id")
    public String tzId;
    @Expose
    @SerializedName("utc_offset")
    public String utcOffset;
    @Expose
    @SerializedName("dst")
    public boolean dst;
    @Expose
    @SerializedName("dst_active")
    public boolean dstActive;

    static class Wrapper {
        @Expose
        @SerializedName("time_zone")
        AylaTimeZone timeZone;
    }
}
