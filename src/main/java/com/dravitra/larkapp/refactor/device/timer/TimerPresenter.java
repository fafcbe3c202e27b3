/*
 * Fetches, deletes and enables or disables a device's schedules for the list screen, reporting
 * back through ITimerView. Each method builds one Rx chain registered with addDisposable, observes
 * on the main thread and shows a loading indicator from subscribe until doFinally. getSchedule
 * turns the positional pairs from LarkDeviceManager into TimingData. The other two methods report
 * the schedule name so the view can find the matching row.
 */
package com.dravitra.larkapp.refactor.device.timer;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class TimerPresenter extends MvpPresenter<ITimerView> {

    /**
     * Each element of getSchedules is an array with the AylaSchedule at index 0 and its actions at
     * index 1. Schedules with null or zero actions are dropped, so a device that has only such
     * schedules yields an empty list.
     */
    public void getSchedule(String dsn, String schPredicate, int type) {
        addDisposable(LarkDeviceManager.getSchedules(dsn, schPredicate)
                .map(getSchedules -> {
                    List<TimingData> timingData = new ArrayList<>();
                    for (Object[] tGetSchedule : getSchedules) {
                        if (tGetSchedule[1] != null && ((AylaScheduleAction[]) tGetSchedule[1]).length > 0) {
                            TimingData timingData1 = new TimingData();
                            timingData1.setSchedule((AylaSchedule) tGetSchedule[0]);
                            timingData1.setActions((AylaScheduleAction[]) tGetSchedule[1]);
                            timingData.add(timingData1);
                        }
                    }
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
     * 删除任务
     */
    public void deleteSchedule(String dsn, String name) {
        // doFinally dismisses the loading indicator on success, error or disposal. It is listed
        // before doOnSubscribe, which does not change when either one runs.
        addDisposable(LarkDeviceManager.deleteSchedule(dsn, name)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> getMvpView().dismissLoading())
                .doOnSubscribe(disposable -> getMvpView().showLoading(""))
                .subscribe(
                        o -> getMvpView().deleteScheduleSuccess(name),
                        new ErrorConsumer(getMvpView()) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                // After the base consumer reports the error, the view is told, so
                                // it can redraw the row that was swiped away.
                                getMvpView().deleteScheduleActiveFailed(name);
                            }
                        }
                )
        );
    }

    /**
     * 更新任务启用状态
     */
    public void updateScheduleActive(String dsn, String name, boolean active) {
        // On success the view receives the name, start date and active flag of the schedule the
        // server returned, and copies them into its row.
        addDisposable(LarkDeviceManager.updateScheduleActive(dsn, name, active)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getMvpView().showLoading(""))
                .doFinally(() -> getMvpView().dismissLoading())
                .subscribe(
                        aylaSchedule -> getMvpView().updateScheduleActiveSuccess(aylaSchedule.getName(), aylaSchedule.getStartDate(), aylaSchedule.isActive()),
                        new ErrorConsumer(getMvpView()) {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                // Failure passes the requested name so the view can restore the
                                // switch.
                                getMvpView().updateScheduleActiveFailed(name);
                            }
                        }));
    }

}
