// Stand-in for the Ayla SDK's DateUtils (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Date formats of the Ayla services. */
public class DateUtils {

    /** "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC, a new instance per call (SimpleDateFormat is not thread-safe). */
    public static DateFormat getISO8601DateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
