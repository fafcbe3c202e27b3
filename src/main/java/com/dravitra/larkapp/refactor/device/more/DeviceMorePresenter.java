/*
 * Runs device removal and factory reset for the more-options screen and reports the outcome to its
 * view. Each request runs on the io scheduler, delivers on the main thread, shows loading when
 * subscribed, and on success dismisses loading before calling the view's success method. On
 * failure the view's failure method runs first, then ErrorConsumer receives the same error. Each
 * subscription is handed to addDisposable.
 */
package com.dravitra.larkapp.refactor.device.more;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DeviceMorePresenter extends MvpPresenter<IDeviceMoreView> {

    public void removeDevice(String dsn) {
        // The emitted value is ignored; any item from removeDevice counts as success.
        addDisposable(LarkDeviceManager.removeDevice(dsn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getMvpView().deleteDeviceFailed();
                    }
                })
                .subscribe((new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        getMvpView().dismissLoading();
                        getMvpView().removeSuccess();
                    }
                }), new ErrorConsumer(getMvpView())));
    }

    public void resetDevice(String dsn) {
        // Same chain as removeDevice, with factoryFailed and factorySuccess as the view callbacks.
        addDisposable(LarkDeviceManager.resetDevice(dsn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getMvpView().factoryFailed();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        getMvpView().dismissLoading();
                        getMvpView().factorySuccess();
                    }
                }, new ErrorConsumer(getMvpView())));
    }
}
