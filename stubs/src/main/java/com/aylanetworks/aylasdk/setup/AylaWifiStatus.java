// Stand-in for the Ayla SDK's AylaWifiStatus (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/** A setup device's report on its Wi-Fi connection attempts. */
public class AylaWifiStatus {

    public static class HistoryItem {

        public enum Error {
            NoError, ResourceProblem, ConnectionTimedOut, InvalidKey, SSIDNotFound, NotAuthenticated,
            IncorrectKey, DHCPIP, DHCPGateway, DHCPDNS, Disconnected, SignalLost, DeviceServiceLookup,
            DeviceServiceRedirect, DeviceServiceTimedOut, NoProfileSlots, SecNotSupported,
            NetTypeNotSupported, ServerIncompatible, ServiceNotFound, Unknown
        }

        @Expose
        @SerializedName("ssid_info")
        public String ssidInfo;
        @Expose
        @SerializedName("error")
        public int error;
        @Expose
        @SerializedName("msg")
        public String message;
        @Expose
        @SerializedName("last")
        public int last;

        public Error getError() {
            Error[] all = Error.values();
            return error >= 0 && error < all.length ? all[error] : Error.Unknown;
        }
    }

    @Expose
    @SerializedName("dsn")
    private String dsn;
    @Expose
    @SerializedName("connected_ssid")
    private String connectedSsid;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("connect_history")
    private HistoryItem[] connectHistory;

    public String getDsn() {
        return dsn;
    }

    public String getState() {
        return state;
    }

    public String getConnectedSsid() {
        return connectedSsid;
    }

    public HistoryItem[] getConnectHistory() {
        return connectHistory;
    }
}
