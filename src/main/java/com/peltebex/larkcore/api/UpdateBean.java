/*
 * Describes a newer app version reported by the server: its name, download address, whether
 * updating is forced, and the lines of update notes, all read through getters only.
 */
package com.peltebex.larkcore.api;

import java.util.List;

/**
 * A newer app version, from app/update.
 */
public class UpdateBean {
    private String versionName;
    private String downloadUrl;
    private boolean forceUpdate;
    private List<String> updateInfos;

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public List<String> getUpdateInfos() {
        return updateInfos;
    }
}
