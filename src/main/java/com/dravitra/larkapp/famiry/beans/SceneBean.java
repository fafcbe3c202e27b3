/*
 * Gives a scene group its display title. name values "1" to "4" pick the matching scene title
 * string, and any other value falls back to scene 1's title.
 */
package com.dravitra.larkapp.famiry.beans;

import com.blankj.utilcode.util.StringUtils;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.beans.SmartListBean;

public class SceneBean extends SmartListBean {

    public SceneBean(AylaGroup aylaGroup) {
        super(aylaGroup);
    }

    @Override
    public String getShowName() {
        // name must be non-null, since a switch on a null String throws NullPointerException.
        switch (name) {
            case "1":
                return StringUtils.getString(R.string.scene_01_title);
            case "2":
                return StringUtils.getString(R.string.scene_02_title);
            case "3":
                return StringUtils.getString(R.string.scene_03_title);
            case "4":
                return StringUtils.getString(R.string.scene_04_title);
            default:
                return StringUtils.getString(R.string.scene_01_title);
        }
    }

}
