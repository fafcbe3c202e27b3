/*
 * Keeps a schedule and its actions together as one Serializable value and formats the schedule's
 * daily times as short labels.
 */
package com.dravitra.larkapp.device.beans;

import android.text.TextUtils;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;

import java.io.Serializable;

public class TimingData implements Serializable {
    private AylaSchedule schedule;
    private AylaScheduleAction[] actions;

    public AylaSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(AylaSchedule schedule) {
        this.schedule = schedule;
    }

    public AylaScheduleAction[] getActions() {
        return actions;
    }

    public void setActions(AylaScheduleAction[] actions) {
        this.actions = actions;
    }

    public String getScheduleTimeLabel() {
        if(schedule==null){
            return "";
        }
        String scheduleLabel = "";
        // With an end time the label is a range, e.g. "08:30:00" and "17:45:00" give "08:30  -
        // 17:45"; each time used must be at least five characters long.
        if (!TextUtils.isEmpty(schedule.getEndTimeEachDay())) {
            scheduleLabel = schedule.getStartTimeEachDay().substring(0, 5) + "  -  " +
                    schedule.getEndTimeEachDay().substring(0, 5);
        } else {
            scheduleLabel = schedule.getStartTimeEachDay().substring(0, 5);
        }
        return scheduleLabel;
    }

    public String getScheduleStartTimeLabel() {
        // A missing schedule gives an empty label instead of throwing.
        if(schedule==null) {
            return "";
        }
        return schedule.getStartTimeEachDay().substring(0, 5);
    }

}
