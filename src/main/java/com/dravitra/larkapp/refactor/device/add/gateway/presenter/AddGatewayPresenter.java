/*
 * Starts gateway registration for a given type and passes each DeviceAddState the SDK stream emits
 * to the view as progress. A loading indicator appears when the stream is subscribed and is
 * removed in doFinally, which runs on completion, error or disposal. The subscription is
 * registered with addDisposable.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.presenter;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.refactor.device.add.gateway.view.AddGateView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class AddGatewayPresenter extends MvpPresenter<AddGateView> {

    public void addGateWay(String type){
        Disposable disposable = LarkDeviceManager.registerGatewayDevice(type)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The IDisposable given with the loading indicator is the view's cancel
                        // hook; its dispose callback only calls addProgressCanceled on the view.
                        getMvpView().showLoading(null,new MvpView.IDisposable() {
                            @Override
                            public void dispose() {
                               getMvpView().addProgressCanceled();
                            }
                        } );
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().dismissLoading();
                    }
                })
                .subscribe(new Consumer<LarkDeviceManager.DeviceAddState>() {
                    @Override
                    public void accept(LarkDeviceManager.DeviceAddState deviceAddState) throws Exception {
                        getMvpView().showProgress(deviceAddState);
                    }
                },
                        new DefaultErrorConsumer());
        addDisposable(disposable);
    }
}
