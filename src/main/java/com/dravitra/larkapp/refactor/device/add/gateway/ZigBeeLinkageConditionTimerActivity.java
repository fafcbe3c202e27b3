/*
 * A screen that edits one schedule condition's time of day and weekdays, then hands the schedule
 * back to its caller. initDefault takes the ZigBeeLinkageConditionScheduleBean from the "schedule"
 * extra and attaches one shared listener to all seven weekday boxes. refreshUI fills the time
 * picker and the boxes from the bean. The right app-bar action stores the picked time and returns
 * the bean under the same key with RESULT_OK.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionScheduleBean;
import com.dravitra.larkapp.widget.TimePickerView;

public class ZigBeeLinkageConditionTimerActivity extends BaseActivity {
    @BindView(R.id.timePickerView)
    TimePickerView timePickerView;
    /**
     * week1 to week6 stand for weekday indices 1 to 6 and week7 for index 0, the same indices
     * ZigBeeLinkageCoder writes.
     */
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

    /**
     * Set in initDefault and read by refreshUI, the listener and the app-bar action, so
     * initDefault must run before any of them.
     */
    private ZigBeeLinkageConditionScheduleBean scheduleBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_linkage_condition_timer;
    }

    @Override
    protected void initDefault() {
        super.initDefault();

        // The intent's extras must be non-null and hold a schedule bean under "schedule",
        // otherwise this line throws.
        scheduleBean = (ZigBeeLinkageConditionScheduleBean) getIntent().getExtras().getSerializable("schedule");

        CompoundButton.OnCheckedChangeListener listener  = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed limits updates to user touches, so the setChecked calls in refreshUI
                // never write back into the bean.
                if (buttonView.isPressed()) {
                    boolean[] weeks = scheduleBean.getWeeks();

                    if (buttonView == week1) {
                        weeks[1] = isChecked;
                    } else if (buttonView == week2) {
                        weeks[2] = isChecked;
                    } else if (buttonView == week3) {
                        weeks[3] = isChecked;
                    } else if (buttonView == week4) {
                        weeks[4] = isChecked;
                    } else if (buttonView == week5) {
                        weeks[5] = isChecked;
                    } else if (buttonView == week6) {
                        weeks[6] = isChecked;
                    } else if (buttonView == week7) {
                        weeks[0] = isChecked;
                    }

                    // Called after every user-made weekday change, after the array entry is
                    // written.
                    scheduleBean.updateYearMonthMonthDay();
                }
            }
        };

        week1.setOnCheckedChangeListener(listener);
        week2.setOnCheckedChangeListener(listener);
        week3.setOnCheckedChangeListener(listener);
        week4.setOnCheckedChangeListener(listener);
        week5.setOnCheckedChangeListener(listener);
        week6.setOnCheckedChangeListener(listener);
        week7.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();

        // Splits the stored seconds: for example, 27000 gives hour 27000/3600=7 and minute
        // 27000%3600/60=30.
        timePickerView.setHour(scheduleBean.getTimeSecond() / 3600);

        timePickerView.setMinute(scheduleBean.getTimeSecond() % 3600 / 60);

        boolean[] weeks = scheduleBean.getWeeks();
        week1.setChecked(weeks[1]);
        week2.setChecked(weeks[2]);
        week3.setChecked(weeks[3]);
        week4.setChecked(weeks[4]);
        week5.setChecked(weeks[5]);
        week6.setChecked(weeks[6]);
        week7.setChecked(weeks[0]);
    }

    @Override
    protected void appBarRightTvClicked() {
        // The inverse of refreshUI: hour 7 and minute 30 give 27000. Seconds are always 0.
        scheduleBean.setTimeSecond(timePickerView.getHour() * 3600 + timePickerView.getMinute() * 60);

        Bundle bundle = new Bundle();
        bundle.putSerializable("schedule", scheduleBean);
        setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
