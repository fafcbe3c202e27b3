// Stand-in for the Ayla SDK's AylaShare (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/** A device shared by its owner with another user (by e-mail). */
public class AylaShare {

    public enum ShareAccessLevel {
        READ("read"), WRITE("write");

        private final String value;

        ShareAccessLevel(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("resource_name")
    private String resourceName;
    @Expose
    @SerializedName("resource_id")
    private String resourceId;
    @Expose
    @SerializedName("user_email")
    private String userEmail;
    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("owner_id")
    private String ownerId;
    @Expose
    @SerializedName("operation")
    private String operation;
    @Expose
    @SerializedName("role")
    private String role;
    @Expose
    @SerializedName("start_date_at")
    private String startDateAt;
    @Expose
    @SerializedName("end_date_at")
    private String endDateAt;

    AylaShare(String userEmail, String operation, String resourceId, String resourceName,
              String role, String startDateAt, String endDateAt) {
        this.userEmail = userEmail;
        this.operation = operation;
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.role = role;
        this.startDateAt = startDateAt;
        this.endDateAt = endDateAt;
    }

    public String getId() {
        return id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    @Override
    public String toString() {
        return "AylaShare " + id + " " + resourceName + "/" + resourceId + " -> " + userEmail;
    }

    /** The JSON shape of the share service: {"share":{...}}. */
    static class Wrapper {
        @Expose
        AylaShare share;

        static AylaShare[] unwrap(Wrapper[] wrappers) {
            AylaShare[] shares = new AylaShare[wrappers == null ? 0 : wrappers.length];
            for (int i = 0; i < shares.length; i++) {
                shares[i] = wrappers[i].share;
            }
            return shares;
        }
    }
}
