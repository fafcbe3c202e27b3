// Stand-in for the Ayla SDK's AylaRegistrationCandidate (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup;

import com.aylanetworks.aylasdk.AylaDevice;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A device waiting to be registered to the signed-in user (JSON of the device service). */
public class AylaRegistrationCandidate {

    @Expose
    @SerializedName("dsn")
    private String dsn;
    @Expose
    @SerializedName("registration_type")
    private String registrationType;
    @Expose
    @SerializedName("product_name")
    private String productName;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("oem_model")
    private String oemModel;
    @Expose
    @SerializedName("setup_token")
    private String setupToken;
    @Expose
    @SerializedName("regtoken")
    private String registrationToken;
    @Expose
    @SerializedName("lat")
    private String latitude;
    @Expose
    @SerializedName("lng")
    private String longitude;

    public String getDsn() {
        return dsn;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public AylaDevice.RegistrationType getRegistrationType() {
        if (registrationType == null) {
            return null;
        }
        for (AylaDevice.RegistrationType t : AylaDevice.RegistrationType.values()) {
            if (t.stringValue().equalsIgnoreCase(registrationType)) {
                return t;
            }
        }
        return AylaDevice.RegistrationType.None;
    }

    public void setRegistrationType(AylaDevice.RegistrationType registrationType) {
        this.registrationType = registrationType == null ? null : registrationType.stringValue();
    }

    public void setSetupToken(String setupToken) {
        this.setupToken = setupToken;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "AylaRegistrationCandidate " + dsn + " " + registrationType;
    }
}
