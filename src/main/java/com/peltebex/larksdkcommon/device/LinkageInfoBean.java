package com.peltebex.larksdkcommon.device;

import java.util.List;

/**
 * The gateway's scene_info property (Gson JSON): the scenes it holds, each as "scene id:version",
 * and the version of the list itself.
 */
public class LinkageInfoBean {

    private String version;
    private List<String> scene_ids;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getScene_ids() {
        return scene_ids;
    }

    public void setScene_ids(List<String> scene_ids) {
        this.scene_ids = scene_ids;
    }
}
