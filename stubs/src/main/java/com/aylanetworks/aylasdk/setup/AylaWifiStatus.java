// Stand-in for the Ayla SDK's AylaWifiStatus (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup;

import com.google.gson.annotations.SerializedName;

/** A setup device's report on its Wi-Fi connection attempts. */
public class AylaWifiStatus {

    public static class HistoryItem {

        public enum Error {
            NoError, ResourceProblem, ConnectionTimedOut, InvalidKey, SSIDNotFound, NotAuthenticated,
            IncorrectKey, DHCPIP, DHCPGateway, DHCPDNS, Disconnected, SignalLost, DeviceServiceLookup,
            DeviceServiceRedirect, DeviceServiceTimedOut, NoProfileSlots, SecNotSupported,
            NetTypeNotSupported, ServerIncompatible, ServiceNotFound, Unknown
        }

        @SerializedName("ssid_info")
        public String ssidInfo;
        @SerializedName("error")
        public int error;
        @SerializedName("msg")
        public String message;
        @SerializedName("last")
        public int last;

        public Error getError() {
            Error[] all = Error.values();
            return error >= 0 && error < all.length ? all[error] : Error.Unknown;
        }
    }

    @SerializedName("dsn")
    private String dsn;
    @SerializedName("connected_ssid")
    private String connectedSsid;
    @SerializedName("state")
    private String state;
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
