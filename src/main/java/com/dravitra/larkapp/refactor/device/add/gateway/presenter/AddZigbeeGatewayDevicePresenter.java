/*
 * Asks the SDK to add a device through the gateway named by gatewayDsn and forwards every
 * DeviceAddState it emits to the view's showProgress. No loading indicator is shown, errors go to
 * DefaultErrorConsumer, and the subscription is registered with addDisposable.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.presenter;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.refactor.device.add.gateway.view.AddZigbeeGatewayDeviceView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AddZigbeeGatewayDevicePresenter extends MvpPresenter<AddZigbeeGatewayDeviceView> {


    public void sss(String gatewayDsn) {
        Disposable disposable = LarkDeviceManager.gatewayAddDevice(gatewayDsn)
                .subscribe(new Consumer<LarkDeviceManager.DeviceAddState>() {
                    @Override
                    public void accept(LarkDeviceManager.DeviceAddState deviceAddState) throws Exception {
                        getMvpView().showProgress(deviceAddState);
                    }
                }, new DefaultErrorConsumer());
        addDisposable(disposable);
    }

}
