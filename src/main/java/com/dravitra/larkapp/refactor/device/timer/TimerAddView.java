package com.dravitra.larkapp.refactor.device.timer;

import com.peltebex.base.ui.base.MvpView;
import com.dravitra.larkapp.device.beans.TimingData;

/**
 * What TimerAddPresenter reports back to a timer edit screen: the stored schedule to show, and
 * the outcome of saving it.
 */
public interface TimerAddView extends MvpView {

    void optionSuccess();

    void optionFailed();

    void showTimerList(TimingData timingData);
}
