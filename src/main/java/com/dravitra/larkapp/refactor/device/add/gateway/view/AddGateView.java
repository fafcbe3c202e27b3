package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;

/**
 * 网关注册界面的view接口
 */
public interface AddGateView extends MvpView {
    /**
     * 注册进度
     *
     * @param state 当前注册步骤
     */
    void showProgress(LarkDeviceManager.DeviceAddState state);

    /**
     * 用户取消了注册进度框
     */
    void addProgressCanceled();
}
