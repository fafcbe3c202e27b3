// Stand-in for the Ayla SDK's AylaServiceApp (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/** A notification that the cloud sends when something fires (SMS, e-mail, push). */
public class AylaServiceApp {

    public enum NotificationType {
        @SerializedName("sms") SMS,
        @SerializedName("email") EMail,
        @SerializedName("push_android") GooglePush
    }

    @Expose
    @SerializedName("name")
    protected NotificationType notificationType;
    @Expose
    @SerializedName("nickname")
    protected String nickname;
    @Expose
    @SerializedName("country_code")
    protected String countryCode;
    @Expose
    @SerializedName("phone_number")
    protected String phoneNumber;
    @Expose
    @SerializedName("message")
    protected String message;
    @Expose
    @SerializedName("email_address")
    protected String emailAddress;

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void configureAsSMS(String countryCode, String phoneNumber, String nickname, String message) {
        this.notificationType = NotificationType.SMS;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.nickname = nickname;
        this.message = message;
    }
}
