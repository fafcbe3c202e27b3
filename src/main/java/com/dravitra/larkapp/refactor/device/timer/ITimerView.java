package com.dravitra.larkapp.refactor.device.timer;

import com.peltebex.base.ui.base.MvpView;
import com.dravitra.larkapp.device.beans.TimingData;

import java.util.Date;
import java.util.List;

/**
 * What TimerPresenter reports back to the timer list; each schedule is named by its name.
 */
public interface ITimerView extends MvpView {

    void showTimerList(List<TimingData> list);

    void updateScheduleActiveFailed(String name);

    void deleteScheduleActiveFailed(String name);

    void deleteScheduleSuccess(String name);

    void updateScheduleActiveSuccess(String name, Date startDate, boolean isActive);
}
