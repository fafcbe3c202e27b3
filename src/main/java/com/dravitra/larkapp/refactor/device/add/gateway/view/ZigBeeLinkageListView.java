package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larksdkcommon.device.LinkageSceneBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;

import java.util.List;

/**
 * ZigBee网关设备插座或开关插入后，添加其对应模式成功后通讯的view接口
 */
public interface ZigBeeLinkageListView extends MvpView {
    /**
     * 初始化联动数据
     *
     * @param linkages 联动列表
     */
    void showLinkageData(List<ZigBeeLinkageBean> linkages);

    /**
     * 执行联动成功
     *
     * @param larkMVSLinkageBean 联动操作成功时返回的联动信息
     */
    void enableUpdateSuccess(LinkageSceneBean larkMVSLinkageBean);

    /**
     * 执行联动失败
     */
    void enableUpdateFailed();
}
