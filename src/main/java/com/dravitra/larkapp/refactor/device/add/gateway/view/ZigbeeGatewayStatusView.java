package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;

/**
 * 网关状态界面的view接口
 */
public interface ZigbeeGatewayStatusView extends MvpView {
    /**
     * 子设备删除成功
     */
    void removeSuccess();

    /**
     * 子设备删除失败
     */
    void deleteDeviceFailed();
}
