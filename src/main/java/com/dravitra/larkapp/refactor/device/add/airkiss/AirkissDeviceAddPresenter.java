/*
 * Starts Airkiss setup through LarkDeviceManager and relays each reported DeviceAddState to the
 * view on the main thread. Any stream error becomes a single Error state, so the view handles
 * every failure in one place.
 */
package com.dravitra.larkapp.refactor.device.add.airkiss;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class AirkissDeviceAddPresenter extends MvpPresenter<AirkissDeviceAddView> {
    public void startconf(String ssid, String pwd) {


        // The subscription goes to addDisposable so the base presenter can end it.
        addDisposable(LarkDeviceManager.airkissConfigNew(ssid, pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LarkDeviceManager.DeviceAddState>() {
                    @Override
                    public void accept(LarkDeviceManager.DeviceAddState deviceAddState) throws Exception {
                        getMvpView().onStepCallback(deviceAddState);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable itself is dropped; the view sees only the generic Error
                        // state and offers its retry.
                        getMvpView().onStepCallback(LarkDeviceManager.DeviceAddState.Error);
                    }
                }));
    }
}
