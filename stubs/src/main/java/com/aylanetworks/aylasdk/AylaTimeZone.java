// Stand-in for the Ayla SDK's AylaTimeZone (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;

/** A device's time zone as the cloud keeps it. */
public class AylaTimeZone {

    @SerializedName("tz_id")
    public String tzId;
    @SerializedName("utc_offset")
    public String utcOffset;
    @SerializedName("dst")
    public boolean dst;
    @SerializedName("dst_active")
    public boolean dstActive;

    static class Wrapper {
        @SerializedName("time_zone")
        AylaTimeZone timeZone;
    }
}
