/*
 * Removes the gateway device with the given dsn through LarkDeviceManager and reports the outcome
 * to ZigbeeGatewayStatusView. The loading indicator is shown on subscribe and cleared inside both
 * callbacks, because no doFinally is attached. The error path goes to deleteDeviceFailed instead
 * of a generic ErrorConsumer.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.presenter;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.refactor.device.add.gateway.view.ZigbeeGatewayStatusView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ZigbeeGatewayStatusPresenter extends MvpPresenter<ZigbeeGatewayStatusView> {
    public void removeDevice(String dsn) {
        addDisposable(LarkDeviceManager.removeDevice(dsn).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Dismissal happens here and in the error callback; if the subscription is
                        // disposed before it ends, neither callback runs.
                        getMvpView().dismissLoading();
                        getMvpView().removeSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getMvpView().dismissLoading();
                        getMvpView().deleteDeviceFailed();
                    }
                }));
    }
}
