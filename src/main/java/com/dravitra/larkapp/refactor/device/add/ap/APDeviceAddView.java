package com.dravitra.larkapp.refactor.device.add.ap;

import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;

/**
 * AP模式配网界面的view接口
 */
public interface APDeviceAddView extends MvpView {
    /**
     * 配网步骤回调
     *
     * @param state 当前配网步骤
     */
    void onStepCallback(LarkDeviceManager.DeviceAddState state);
}
