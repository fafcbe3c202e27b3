package com.dravitra.larkapp.refactor.device.triggerAlarm;

import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.peltebex.base.ui.base.MvpView;

import java.util.List;

/**
 * What SmsAlarmPresenter reports back: the SMS apps of a property trigger, and the outcome of
 * deleting one of them.
 */
public interface ISmsAlarmView extends MvpView {

    void showSMSTriggerAppList(AylaPropertyTrigger propertyTrigger, List<AylaPropertyTriggerApp> smsList);

    void deleteTriggerAppFailed();

    void deleteTriggerAppSuccess(Number key);
}
