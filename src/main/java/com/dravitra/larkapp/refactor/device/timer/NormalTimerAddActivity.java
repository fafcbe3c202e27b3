/*
 * Adds or edits a common timer of one device: at a time of day, on the chosen weekdays (or once),
 * it sets the action property (Switch_Control unless the panel named another) to on or off. With a
 * scheduleName extra the stored schedule is loaded and shown first, then saved under that name;
 * without one a new schedule is created in the first free slot of the schPredicate prefix. A save
 * ends with RESULT_OK.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.peltebex.larksdkcommon.device.LarkDeviceUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;
import com.dravitra.larkapp.widget.TimePickerView;

import java.util.ArrayList;
import java.util.List;

public class NormalTimerAddActivity extends DeviceRelevantActivity<TimerAddPresenter> implements TimerAddView {

    @BindView(R.id.timePickerView)
    TimePickerView timePickerView;

    @BindView(R.id.week_1)
    CheckBox week1;
    @BindView(R.id.week_2)
    CheckBox week2;
    @BindView(R.id.week_3)
    CheckBox week3;
    @BindView(R.id.week_4)
    CheckBox week4;
    @BindView(R.id.week_5)
    CheckBox week5;
    @BindView(R.id.week_6)
    CheckBox week6;
    @BindView(R.id.week_7)
    CheckBox week7;

    @BindView(R.id.rb_open)
    RadioButton rbOpen;
    @BindView(R.id.rb_close)
    RadioButton rbClose;

    String dsn;
    String scheduleName;
    String actionName;
    String schPredicate;

    /**
     * The loaded schedule; null while adding a new one.
     */
    TimingData timingData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_normal_timer_add;
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        dsn = getIntent().getStringExtra("dsn");
        scheduleName = getIntent().getStringExtra("scheduleName");
        actionName = getIntent().getStringExtra("actionName");
        schPredicate = getIntent().getStringExtra("schPredicate");
        if (TextUtils.isEmpty(actionName)) {
            actionName = "Switch_Control";
        }
        if (TextUtils.isEmpty(schPredicate)) {
            schPredicate = "sch";
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(dsn) && !TextUtils.isEmpty(scheduleName)) {
            mPresenter.getSchedule(dsn, scheduleName);
        }
    }

    /**
     * Shows the loaded schedule: its start time, its days (Ayla's 1 is Sunday, week_7) and the
     * value its action sets.
     */
    private void initShow() {
        AylaSchedule schedule = timingData.getSchedule();
        if (!TextUtils.isEmpty(schedule.getStartTimeEachDay())) {
            String[] split = schedule.getStartTimeEachDay().split(":");
            timePickerView.setHour(Integer.parseInt(split[0]));
            timePickerView.setMinute(Integer.parseInt(split[1]));
        }
        CheckBox[] byDay = {week7, week1, week2, week3, week4, week5, week6};
        for (CheckBox box : byDay) {
            box.setChecked(false);
        }
        int[] daysOfWeek = schedule.getDaysOfWeek();
        if (daysOfWeek != null) {
            for (int day : daysOfWeek) {
                if (day >= 1 && day <= 7) {
                    byDay[day - 1].setChecked(true);
                }
            }
        }
        AylaScheduleAction[] actions = timingData.getActions();
        if (actions != null) {
            for (AylaScheduleAction action : actions) {
                if (actionName.equals(action.getName())) {
                    boolean open = "1".equals(String.valueOf(action.getValue()));
                    rbOpen.setChecked(open);
                    rbClose.setChecked(!open);
                }
            }
        }
    }

    @Override
    protected void appBarRightTvClicked() {
        super.appBarRightTvClicked();
        String timeEachDay = Utils.transferTimeFormat(timePickerView.getHour(), timePickerView.getMinute());
        // Days in Ayla's numbering, ascending: Sunday (week_7) is 1, Monday (week_1) is 2.
        CheckBox[] byDay = {week7, week1, week2, week3, week4, week5, week6};
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < byDay.length; i++) {
            if (byDay[i].isChecked()) {
                days.add(i + 1);
            }
        }
        int[] daysOfWeek = new int[days.size()];
        for (int i = 0; i < daysOfWeek.length; i++) {
            daysOfWeek[i] = days.get(i);
        }
        AylaScheduleAction action = LarkDeviceUtils.getAction(dsn, "integer", actionName, rbOpen.isChecked() ? "1" : "0");
        AylaScheduleAction[] actions = new AylaScheduleAction[]{action};
        // TimerAddPresenter passes its arguments on in LarkDeviceManager's order: prefix, actions,
        // action name, time of day, days, on/off.
        if (timingData == null && TextUtils.isEmpty(scheduleName)) {
            mPresenter.createNormalSchedule(dsn, schPredicate, actions, actionName, timeEachDay, daysOfWeek, rbOpen.isChecked());
        } else {
            mPresenter.updateNormalSchedule(dsn, timeEachDay, daysOfWeek, timingData != null ? timingData.getSchedule().getName() : scheduleName, actions);
        }
    }

    @Override
    public void optionSuccess() {
        showToast(getString(R.string.save_success));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void optionFailed() {
        if (timingData == null) {
            showToast(getString(R.string.add_timer_failed));
        } else {
            showToast(getString(R.string.save_failed));
        }
    }

    @Override
    public void showTimerList(TimingData timingData) {
        this.timingData = timingData;
        initShow();
    }
}
