/*
 * Runs the timer add/edit screen's device-schedule requests through LarkDeviceManager and reports
 * the results to a TimerAddView. Each public method builds one Rx chain, registers it with
 * addDisposable, moves delivery to the Android main thread and shows a loading indicator on
 * subscribe. Writes end in dismissLoading plus optionSuccess or optionFailed. getSchedule instead
 * loads one existing schedule with its actions and hands it to showTimerList. The calls are
 * independent of each other, and every callback reads the view through getMvpView at the moment it
 * fires.
 */
package com.dravitra.larkapp.refactor.device.timer;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TimerAddPresenter extends MvpPresenter<TimerAddView> {

    /**
     * Loads a single schedule, selected by dsn and schPredicate, together with its actions. The
     * loading indicator is dismissed in doFinally, so it closes on success, error and disposal
     * alike.
     */
    public void getSchedule(String dsn, String schPredicate) {
        addDisposable(LarkDeviceManager.getScheduleFull(dsn, schPredicate)
                .map(getSchedules -> {
                    // The result array is positional: index 0 must hold the AylaSchedule and index
                    // 1 the AylaScheduleAction array. Otherwise the casts throw and the error
                    // reaches ErrorConsumer.
                    TimingData timingData = new TimingData();
                    timingData.setSchedule((AylaSchedule) getSchedules[0]);
                    timingData.setActions((AylaScheduleAction[]) getSchedules[1]);
                    return timingData;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getMvpView().showLoading(null))
                .doFinally(() -> getMvpView().dismissLoading())
                .subscribe(
                        timer -> getMvpView().showTimerList(timer),
                        new ErrorConsumer(getMvpView())));
    }


    /**
     * Creates a normal schedule from the given prefix, actions, action name, time of day, days and
     * on/off flag, with the trailing true passed through to LarkDeviceManager unchanged. This chain
     * has no doFinally, so success and failure each dismiss the loading indicator themselves.
     */
    public void createNormalSchedule(String dsn, String schedulePrefix, AylaScheduleAction[] actions, String actionName, String timeEachDay,
                                     int[] weekArray, boolean onOff) {

        addDisposable(LarkDeviceManager.createNormalSchedule(dsn, schedulePrefix, actions, actionName, timeEachDay, weekArray, onOff, true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getMvpView().showLoading(""))
                .subscribe(
                        o -> {
                            getMvpView().dismissLoading();
                            getMvpView().optionSuccess();
                        },
                        new ErrorConsumer(getMvpView()) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The check holds only when the error's class is exactly
                                // Throwable, so only such bare errors are replaced with the
                                // add_timing_tips message before the base consumer reports them.
                                // Subclasses such as IOException pass through unchanged.
                                if (throwable.getClass().isAssignableFrom(Throwable.class)) {
                                    throwable = new Throwable(TimerAddPresenter.this.getString(R.string.add_timing_tips));
                                }
                                // The base ErrorConsumer runs first, so the message is reported
                                // before the view is told that the operation failed.
                                super.accept(throwable);
                                getMvpView().dismissLoading();
                                getMvpView().optionFailed();
                            }
                        }));
    }

    /**
     * Updates an existing normal schedule, found by name, with a new time of day, days and actions.
     * It ends in optionSuccess or optionFailed the same way createNormalSchedule does.
     */
    public void updateNormalSchedule(String dsn, String timeEachDay, int[] weekArray, String scheduleName, AylaScheduleAction[] actions) {
        addDisposable(LarkDeviceManager.updateNormalSchedule(dsn, timeEachDay, weekArray, scheduleName, actions)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getMvpView().showLoading(null))
                .subscribe(
                        o -> {
                            getMvpView().dismissLoading();
                            getMvpView().optionSuccess();
                        },
                        new ErrorConsumer(getMvpView()) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                getMvpView().dismissLoading();
                                getMvpView().optionFailed();
                            }
                        }));
    }

    /**
     * Updates the looping schedule of the given name from its start and end time, on duration,
     * interval and weekdays. Its errors go to DefaultErrorConsumer rather than to an ErrorConsumer
     * built on the view; loading is then dismissed and optionFailed is called.
     */
    public void updateLooperSchedule(String dsn, String startTime, String endTime, int duration, int interval, int[] weekArray, String scheduleName) {
        addDisposable(LarkDeviceManager.updateLooperSchedule(dsn, startTime, endTime, duration, interval, weekArray, scheduleName)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getMvpView().showLoading(null))
                .subscribe(
                        o -> {
                            getMvpView().dismissLoading();
                            getMvpView().optionSuccess();
                        },
                        new DefaultErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                getMvpView().dismissLoading();
                                getMvpView().optionFailed();
                            }
                        }));
    }

    /**
     * Creates a looping schedule from its start and end time, on duration, interval and weekdays,
     * with the trailing true passed through to LarkDeviceManager. Success dismisses loading and
     * calls optionSuccess.
     */
    public void createLooperSchedule(String dsn, String startTime, String endTime, int duration, int interval, int[] weekArray) {
        addDisposable(LarkDeviceManager.createLooperSchedule(dsn, startTime, endTime, duration, interval, weekArray, true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getMvpView().showLoading(null))
                .subscribe(
                        o -> {
                            getMvpView().dismissLoading();
                            getMvpView().optionSuccess();
                        },
                        new ErrorConsumer(getMvpView()) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure the base ErrorConsumer reports the error before
                                // optionFailed is called.
                                super.accept(throwable);
                                getMvpView().optionFailed();
                            }
                        }));
    }
}
