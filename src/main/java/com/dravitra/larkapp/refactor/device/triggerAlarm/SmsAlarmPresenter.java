/*
 * Drives the SMS alarm screen: it loads the SMS notification targets attached to one property
 * trigger and deletes a single target, reporting both outcomes to ISmsAlarmView. Each request
 * comes from TriggerModel and runs on the io scheduler. Results are delivered on the Android main
 * thread, the loading indicator is shown while a request is active and hidden when it ends, and
 * each subscription is registered with addDisposable.
 */
package com.dravitra.larkapp.refactor.device.triggerAlarm;

import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.aylanetworks.aylasdk.AylaServiceApp;
import com.peltebex.base.ui.base.MvpPresenter;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SmsAlarmPresenter extends MvpPresenter<ISmsAlarmView> {

    /**
     * Chains two requests: first the trigger that matches the given type, compare type and value,
     * then that trigger's SMS apps. The one-slot array carries the trigger out of flatMap to the
     * subscriber, because an anonymous class can only capture effectively final locals.
     */
    public void getSMSInfos(String dsn, String property, String triggerType, String compareType, String value) {
        final AylaPropertyTrigger[] propertyTrigger = new AylaPropertyTrigger[1];

        Disposable disposable = new TriggerModel().
                getTrigger(dsn, property, triggerType, compareType, value)
                .flatMap(new Function<AylaPropertyTrigger, ObservableSource<List<AylaPropertyTriggerApp>>>() {
                    @Override
                    public ObservableSource<List<AylaPropertyTriggerApp>> apply(AylaPropertyTrigger aylaPropertyTrigger) throws Exception {
                        propertyTrigger[0] = aylaPropertyTrigger;
                        return new TriggerModel().getTriggerApps(aylaPropertyTrigger, AylaServiceApp.NotificationType.SMS);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().dismissLoading();
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // showLoading runs when the chain is subscribed. The dismissLoading call
                        // in doFinally runs after success, error or disposal, so the indicator is
                        // cleared in each of these cases.
                        getMvpView().showLoading("");
                    }
                })
                .subscribe(new Consumer<List<AylaPropertyTriggerApp>>() {
                    @Override
                    public void accept(List<AylaPropertyTriggerApp> appList) throws Exception {
                        getMvpView().showSMSTriggerAppList(propertyTrigger[0], appList);
                    }
                }, new ErrorConsumer(getMvpView()) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // This text is the one TriggerModel.getTrigger raises when no trigger
                        // matches, and it is treated as an empty result rather than a failure.
                        // flatMap never ran in that case, so propertyTrigger[0] is still null and
                        // the view receives null with an empty list.
                        if ("no Trigger error".equals(throwable.getMessage())) {
                            getMvpView().showSMSTriggerAppList(propertyTrigger[0], new ArrayList<AylaPropertyTriggerApp>());
                        }else {
                            // Every other error goes to ErrorConsumer's default handling.
                            super.accept(throwable);
                        }
                    }
                });

        addDisposable(disposable);
    }

    /**
     * Deletes one app from the trigger. On success the view receives the key of the removed app,
     * as emitted by TriggerModel.deleteTriggerApp.
     */
    public void deleteTriggerApp(AylaPropertyTrigger propertyTrigger, final AylaPropertyTriggerApp app) {
        Disposable disposable = new TriggerModel().deleteTriggerApp(propertyTrigger, app)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().dismissLoading();
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading("");
                    }
                })
                .subscribe(new Consumer<Number>() {
                    @Override
                    public void accept(Number number) throws Exception {
                        getMvpView().deleteTriggerAppSuccess(number);
                    }
                }, new ErrorConsumer(getMvpView()) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The default error handling runs first, and then the view is told that
                        // the delete failed.
                        super.accept(throwable);
                        getMvpView().deleteTriggerAppFailed();
                    }
                });
        addDisposable(disposable);
    }
}
