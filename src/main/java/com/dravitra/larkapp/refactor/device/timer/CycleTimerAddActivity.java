/*
 * Edits a repeating on/off schedule for a device: a daily start and end time, an on duration, an
 * off duration and a set of weekdays. When the Intent carries both "dsn" and "scheduleName", the
 * presenter is asked to load that schedule, and showTimerList fills the form through initShow. One
 * TimePickerView serves both times, and timeType decides which time its changes write to. The
 * right app bar text checks the form and asks the presenter to update the loaded schedule or
 * create a new one. optionSuccess and optionFailed report the outcome.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;
import com.dravitra.larkapp.refactor.widget.BottomDialogFragment;
import com.dravitra.larkapp.widget.TimePickerView;

import java.util.ArrayList;
import java.util.List;

public class CycleTimerAddActivity extends DeviceRelevantActivity<TimerAddPresenter> implements TimerAddView {

    @BindView(R.id.timePickerView)
    TimePickerView timePickerView;

    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;

    @BindView(R.id.tv_open_duration)
    TextView tvOpenDuration;
    @BindView(R.id.tv_close_duration)
    TextView tvCloseDuration;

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

    @BindView(R.id.ll_start_time)
    LinearLayout llStartTime;
    @BindView(R.id.ll_end_time)
    LinearLayout llEndTime;

    @BindView(R.id.tv_start_time_tag)
    TextView tvStartTimeTag;
    @BindView(R.id.tv_end_time_tag)
    TextView tvEndTimeTag;


    /**
     * Times as they are sent to the presenter; the labels show only their first five characters.
     */
    private String startTime;
    private String endTime;

    private String scheduleName;

    /**
     * Durations in seconds, as parseTime reads them; 0 means not yet chosen and blocks saving.
     */
    private int openDuration;
    private int closeDuration;

    private String dsn;

    /**
     * 0 while the start time is being edited and 1 for the end time; the picker listener uses it
     * to choose which time to change.
     */
    private int timeType;
    /**
     * Schedule being edited; while it is null, saving creates a new schedule instead of updating
     * one.
     */
    private TimingData timingData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loop_timing;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check reads dsn and scheduleName, which only initDefault assigns, so it depends on
        // initDefault having run inside super.onCreate. When either is empty, initShow runs
        // straight away and, unless timingData was already set, leaves the form blank.
        if (!TextUtils.isEmpty(dsn) && !TextUtils.isEmpty(scheduleName)) {
            mPresenter.getSchedule(dsn, scheduleName);
        } else {
            initShow();
        }
    }

    private void initShow() {

        // Only the start time moves the picker, because timeType starts at 0 and the picker
        // therefore edits the start time first.
        if (timingData != null) {
            AylaSchedule aylaSchedule = timingData.getSchedule();
            if (!TextUtils.isEmpty(aylaSchedule.getStartTimeEachDay())) {
                startTime = aylaSchedule.getStartTimeEachDay();
                // A stored "08:30:00" shows as "08:30" and sets the picker to hour 8, minute 30.
                // The string needs at least five characters and an hour and minute separated by a
                // colon.
                tvStartTime.setText(startTime.substring(0, 5));
                String[] strTime = startTime.split(":");
                timePickerView.setHour(Integer.parseInt((strTime[0])));
                timePickerView.setMinute(Integer.parseInt(strTime[1]));
            }

            if (!TextUtils.isEmpty(aylaSchedule.getEndTimeEachDay())) {
                endTime = aylaSchedule.getEndTimeEachDay();
                tvEndTime.setText(endTime.substring(0, 5));
            }

            openDuration = aylaSchedule.getDuration();
            tvOpenDuration.setText(parseTime(openDuration));
            // The schedule holds the on duration and the full cycle length, so the off part is
            // their difference: a duration of 600 and an interval of 1800 give an off duration of
            // 1200.
            closeDuration = aylaSchedule.getInterval() - openDuration;
            tvCloseDuration.setText(parseTime(closeDuration));
            int[] daysOfWeek = aylaSchedule.getDaysOfWeek();
            if (daysOfWeek != null && daysOfWeek.length > 0) {
                for (int i = 0; i < daysOfWeek.length; i++) {
                    int day = daysOfWeek[i];
                    // Day value 1 checks week7, and values 2 to 7 check week1 to week6.
                    // appBarRightTvClicked uses the same mapping in reverse, and values outside 1
                    // to 7 are ignored.
                    switch (day) {
                        case 1:
                            week7.setChecked(true);
                            break;
                        case 2:
                            week1.setChecked(true);
                            break;
                        case 3:
                            week2.setChecked(true);
                            break;
                        case 4:
                            week3.setChecked(true);
                            break;
                        case 5:
                            week4.setChecked(true);
                            break;
                        case 6:
                            week5.setChecked(true);
                            break;
                        case 7:
                            week6.setChecked(true);
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void initDefault() {
        dsn = getIntent().getStringExtra("dsn");
        scheduleName = getIntent().getStringExtra("scheduleName");
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Each picker change rewrites whichever time timeType selects, so switching rows with
        // editStartTime or editEndTime redirects later scrolls.
        timePickerView.setOnValueChangedListener(new TimePickerView.OnValueChangedListener() {
            @Override
            public void onValueChange(TimePickerView view, int leftNumber, int rightNumber) {
                if (timeType == 0) {
                    startTime = Utils.transferTimeFormat(leftNumber, rightNumber);
                    tvStartTime.setText(startTime.substring(0, 5));
                } else {
                    endTime = Utils.transferTimeFormat(leftNumber, rightNumber);
                    tvEndTime.setText(endTime.substring(0, 5));
                }
            }
        });
    }

    @Override
    public void optionSuccess() {
        showToast(getString(R.string.save_success));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void optionFailed() {
        showToast(getString(R.string.save_failed));
    }

    /**
     * Stores the loaded schedule and fills the form from it. Because timingData is now set, a
     * later save updates this schedule rather than creating a new one.
     */
    @Override
    public void showTimerList(TimingData timerList) {
        this.timingData = timerList;
        initShow();
    }

    @OnClick(R.id.rl_open)
    void setOpenDuration() {
        BottomDialogFragment dialogFragment = BottomDialogFragment.newInstance(getString(R.string.open_duration), new BottomDialogFragment.Callback() {
            @Override
            public void callback(int duration) {
                String time = parseTime(duration);
                tvOpenDuration.setText(time);
                openDuration = duration;
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "open");
    }


    @OnClick(R.id.rl_close)
    void setCloseDuration() {
        BottomDialogFragment dialogFragment = BottomDialogFragment.newInstance(getString(R.string.close_duration), new BottomDialogFragment.Callback() {
            @Override
            public void callback(int duration) {
                String time = parseTime(duration);
                tvCloseDuration.setText(time);
                closeDuration = duration;
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "close");
    }

    @OnClick(R.id.ll_start_time)
    void editStartTime() {
        // Highlights the start row, dims the end row and points the picker at the start time.
        tvStartTime.setTextColor(getResources().getColor(R.color.color_333333));
        tvStartTimeTag.setTextColor(getResources().getColor(R.color.color_333333));
        tvEndTime.setTextColor(getResources().getColor(R.color.color_999999));
        tvEndTimeTag.setTextColor(getResources().getColor(R.color.color_999999));
        timeType = 0;
        //设置时间选择器的初始位置为当前设置的时间
        if (!tvStartTime.getText().toString().contains("--")) {
            String[] strTime = tvStartTime.getText().toString().split(":");
            timePickerView.setHour(Integer.parseInt((strTime[0])));
            timePickerView.setMinute(Integer.parseInt(strTime[1]));
        }
    }

    @OnClick(R.id.ll_end_time)
    void editEndTime() {
        tvStartTime.setTextColor(getResources().getColor(R.color.color_999999));
        tvStartTimeTag.setTextColor(getResources().getColor(R.color.color_999999));
        tvEndTime.setTextColor(getResources().getColor(R.color.color_333333));
        tvEndTimeTag.setTextColor(getResources().getColor(R.color.color_333333));
        timeType = 1;
        //设置时间选择器的初始位置为当前设置的时间
        if (!tvEndTime.getText().toString().contains("--")) {
            String[] strTime = tvEndTime.getText().toString().split(":");
            timePickerView.setHour(Integer.parseInt((strTime[0])));
            timePickerView.setMinute(Integer.parseInt(strTime[1]));
        }
    }


    @Override
    protected void appBarRightTvClicked() {
        super.appBarRightTvClicked();
        // Ignores taps that Utils.isRepeatClick reports as repeats, so one tap cannot send two
        // save requests.
        if (Utils.isRepeatClick()) return;
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            // Times are compared as seconds; an end equal to or before the start is rejected.
            if (Utils.transferTime2Seconds(startTime) >= Utils.transferTime2Seconds(endTime)) {
                showError(getString(R.string.end_time_greater));
                return;
            }
            if (openDuration != 0 && closeDuration != 0) {
                List<Integer> checkDays = new ArrayList<>();
                // Rebuilds the day values in ascending order, 1 to 7, using the same box mapping
                // as initShow. If no boxes are checked, an empty array is built and still sent.
                if (week7.isChecked()) {
                    checkDays.add(1);
                }
                if (week1.isChecked()) {
                    checkDays.add(2);
                }
                if (week2.isChecked()) {
                    checkDays.add(3);
                }
                if (week3.isChecked()) {
                    checkDays.add(4);
                }
                if (week4.isChecked()) {
                    checkDays.add(5);
                }
                if (week5.isChecked()) {
                    checkDays.add(6);
                }
                if (week6.isChecked()) {
                    checkDays.add(7);
                }


                int[] daysOfWeek = new int[checkDays.size()];

                if (checkDays.size() > 0) {
                    for (int i = 0; i < checkDays.size(); i++) {
                        daysOfWeek[i] = checkDays.get(i);
                    }
                }

                if (timingData != null) {
                    // The fifth argument is the whole cycle, on plus off, so 600 and 1200 give
                    // 1800, matching how initShow splits it. An existing schedule keeps its own
                    // name.
                    mPresenter.updateLooperSchedule(dsn, startTime, endTime, openDuration, openDuration + closeDuration, daysOfWeek, timingData.getSchedule().getName());
                } else {
                    mPresenter.createLooperSchedule(dsn, startTime, endTime, openDuration, openDuration + closeDuration, daysOfWeek);
                }
            } else {
                showError(getString(R.string.setting_duration_tips));
            }
        } else {
            showError(getString(R.string.setting_time_tips));
        }
    }


    /**
     * Formats seconds as hours and minutes, dropping leftover seconds and leaving out the hour
     * part when it is zero. 3720 gives hour 1 and minute 2; 45 gives only minute 0.
     */
    private String parseTime(int time) {
        int hour = time / 3600;
        int minute = (time - (hour * 3600)) / 60;
        StringBuilder stringBuilder = new StringBuilder();
        if (hour != 0) {
            stringBuilder.append(hour);
            stringBuilder.append(getResources().getString(R.string.hour));
            stringBuilder.append(" ");
        }
        stringBuilder.append(minute).append(getResources().getString(R.string.minute));
        return stringBuilder.toString();
    }
}
