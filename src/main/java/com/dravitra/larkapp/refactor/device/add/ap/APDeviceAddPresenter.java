/*
 * Starts access-point setup through LarkDeviceManager for the given device hotspot and home
 * network. Each DeviceAddState is forwarded to the view on the main thread, and any stream error
 * is reported as a single Error state.
 */
package com.dravitra.larkapp.refactor.device.add.ap;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class APDeviceAddPresenter extends MvpPresenter<APDeviceAddView> {
    private static final String DEFAULT_HOST_SCAN_REGEX = "Ayla-[0-9a-zA-Z]{12}";
    String TAG = "wyj999";




    /**
     * Android 新设备配置流程
     */
    public void startAPConfig(String targetAP, String ssid, String pwd) {
        // The subscription goes to addDisposable so the base presenter can end it; each call
        // starts a separate run.
        addDisposable(LarkDeviceManager.apConfigNew(targetAP, ssid, pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LarkDeviceManager.DeviceAddState>() {
                    @Override
                    public void accept(LarkDeviceManager.DeviceAddState deviceAddState) throws Exception {
                        getMvpView().onStepCallback(deviceAddState);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable is not passed on; the view sees only the generic Error
                        // state and its retry.
                        getMvpView().onStepCallback(LarkDeviceManager.DeviceAddState.Error);
                    }
                }));
    }


}
