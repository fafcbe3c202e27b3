/*
 * Declares the callbacks a main screen implements so a presenter can hand it the bottom-navigation
 * tabs and the loaded device, scene, group, smart list and rule lists.
 */
package com.dravitra.larkapp;

import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.aylanetworks.aylasdk.AylaRule;
import com.peltebex.base.ui.base.MvpView;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;

import java.util.List;

public interface IMainView extends MvpView {

    void addPage(List<BottomNavigationItem> items, List<String> tag);

    void dataLoadSuccess(List<LarkDevice> devices, List<SceneBean> sceneBeans,
                         List<BaseGroupBean> groupBeans, List<SmartListBean> smartListBeans, List<DeviceGroupBean> deviceGroupBeans, List<AylaRule> aylaRules);

    /**
     * Called by MainPresenter when a data load ends, whether it succeeded, failed or was disposed.
     */
    void dataLoadFinish();
}
