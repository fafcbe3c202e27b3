// Stand-in for the Ayla SDK's AylaSetupDevice (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup;

import com.aylanetworks.aylasdk.AylaDevice;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A device in setup mode, as its status answer describes it. */
public class AylaSetupDevice {

    @Expose
    @SerializedName("dsn")
    private String dsn;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("mac")
    private String mac;
    @Expose
    @SerializedName("api_version")
    private String apiVersion;
    @Expose
    @SerializedName("registration_type")
    private String registrationType;
    @Expose
    @SerializedName("lan_ip")
    private String lanIp;

    public String getDsn() {
        return dsn;
    }

    public AylaDevice.RegistrationType getRegistrationType() {
        if (registrationType == null) {
            return AylaDevice.RegistrationType.APMode;
        }
        for (AylaDevice.RegistrationType t : AylaDevice.RegistrationType.values()) {
            if (t.stringValue().equalsIgnoreCase(registrationType)) {
                return t;
            }
        }
        return AylaDevice.RegistrationType.None;
    }

    @Override
    public String toString() {
        return "AylaSetupDevice " + dsn + " " + model;
    }
}
