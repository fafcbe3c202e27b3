// Stand-in for the Ayla SDK's AylaDeviceNode (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

/** A node device, reached through its gateway. */
public class AylaDeviceNode extends AylaDevice {

    public String getGatewayDsn() {
        return gatewayDsn;
    }
}
