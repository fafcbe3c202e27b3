package com.dravitra.larkapp.refactor.device.more;

import com.peltebex.base.ui.base.MvpView;

/**
 * What DeviceMorePresenter reports back: the outcome of removing and of factory-resetting a
 * device.
 */
public interface IDeviceMoreView extends MvpView {

    void removeSuccess();

    void deleteDeviceFailed();

    void factorySuccess();

    void factoryFailed();
}
