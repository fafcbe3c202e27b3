package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;

/**
 * 网关添加zigbee子设备界面的view接口
 */
public interface AddZigbeeGatewayDeviceView extends MvpView {
    /**
     * 添加进度
     *
     * @param state 当前添加步骤
     */
    void showProgress(LarkDeviceManager.DeviceAddState state);
}
