// Stand-in for the Ayla SDK's AylaDatum (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.Expose;

/** A key/value pair stored in the cloud for a user or a device. */
public class AylaDatum {

    @Expose
    private String key;
    @Expose
    private String value;
    @Expose
    private String created_at;
    @Expose
    private String updated_at;

    public AylaDatum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /** The JSON shape of the datum service: {"datum":{...}}. */
    static class Wrapper {
        @Expose
        AylaDatum datum;
    }
}
