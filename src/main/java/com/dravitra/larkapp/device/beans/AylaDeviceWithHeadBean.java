package com.dravitra.larkapp.device.beans;

import com.aylanetworks.aylasdk.AylaShare;

/**
 * One share of a device, with the avatar URL of the user it is shared with (filled in later from
 * the heads request; null until then).
 */
public class AylaDeviceWithHeadBean {
    private final AylaShare aylaShare;
    private String icon_url;

    public AylaDeviceWithHeadBean(AylaShare aylaShare) {
        this.aylaShare = aylaShare;
    }

    public AylaShare getAylaShare() {
        return aylaShare;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }
}
