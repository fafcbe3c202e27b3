// Stand-in for the Ayla SDK's AylaPropertyTriggerApp (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/** A notification attached to a property trigger. */
public class AylaPropertyTriggerApp extends AylaServiceApp {

    @Expose
    @SerializedName("key")
    private Number key;

    private Number getKey() {
        return key;
    }

    Number key() {
        return key;
    }

    static class Wrapper {
        @Expose
        @SerializedName("trigger_app")
        AylaPropertyTriggerApp triggerApp;
    }
}
