/*
 * Lets the user edit a linkage's active period: an all-day switch, seven weekday boxes, and start
 * and end times. All of these live in one ZigBeeLinkagePeriodBean taken from the 'period' intent
 * extra. initDefault reads the bean and wires the listeners, and refreshUI pushes the bean's
 * values into the views. The listeners and time dialogs write user edits back into that same bean.
 * Tapping the app bar's right text returns the bean as the result under the same 'period' key and
 * closes the screen.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkagePeriodBean;
import com.dravitra.larkapp.refactor.widget.BottomDialogFragmentNew;

public class ZigBeeLinkageEnableTimeActivity extends BaseActivity {

    @BindView(R.id.on_off)
    SwitchCompat switchCompat;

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

    @BindView(R.id.rl_start_time)
    View rl_start_time;


    @BindView(R.id.rl_end_time)
    View rl_end_time;

    @BindView(R.id.tv_start_time)
    TextView tv_start_time;

    @BindView(R.id.tv_end_time)
    TextView tv_end_time;

    /**
     * Shared by every listener and dialog callback, and it is the object handed back on confirm.
     */
    private ZigBeeLinkagePeriodBean mEnableTimeBean;

    @Override
    protected void initDefault() {
        super.initDefault();

        // Requires the launching intent to carry extras holding a 'period' Serializable, because
        // every later method dereferences mEnableTimeBean.
        mEnableTimeBean = (ZigBeeLinkagePeriodBean) getIntent().getExtras().getSerializable("period");

        // This listener has no isPressed check, unlike the weekday boxes, so refreshUI's
        // setChecked also reaches it. CompoundButton fires only when the checked state actually
        // changes.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mEnableTimeBean.setAllDay(isChecked);
                onAllDayChanged();
            }
        });

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user touches are written back. refreshUI's programmatic setChecked calls
                // leave the button unpressed, so they do not rewrite the bean.
                if (buttonView.isPressed()) {
                    boolean[] weeks = mEnableTimeBean.getWeeks();

                    // Checkboxes map to array slots as week1..week6 to weeks[1]..weeks[6], and
                    // week7 to weeks[0]. For example, unticking week7 sets weeks[0] to false.
                    // refreshUI reads the array back with the same mapping.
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

                    // Called after each user change to a weekday, once the array slot has been
                    // written.
                    mEnableTimeBean.updateYearMonthMonthDay();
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
    protected int getLayoutId() {
        return R.layout.activity_zigbee_linkage_enable_time;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Setting the switch may call onAllDayChanged through its listener. The time texts below
        // are filled whether or not they are currently hidden.
        switchCompat.setChecked(mEnableTimeBean.isAllDay());

        boolean[] weeks = mEnableTimeBean.getWeeks();
        week1.setChecked(weeks[1]);
        week2.setChecked(weeks[2]);
        week3.setChecked(weeks[3]);
        week4.setChecked(weeks[4]);
        week5.setChecked(weeks[5]);
        week6.setChecked(weeks[6]);
        week7.setChecked(weeks[0]);

        // Times are stored in seconds and turned into display text by Utils.parseTime; the dialog
        // callbacks use the same conversion.
        tv_start_time.setText(Utils.parseTime(mEnableTimeBean.getStartTimeSecond()));
        tv_end_time.setText(Utils.parseTime(mEnableTimeBean.getEndTimeSecond()));
    }

    /**
     * When all-day is on, both time rows become unclickable, are dimmed to half opacity and have
     * their values hidden; when it is off, all three are restored.
     */
    private void onAllDayChanged(){
        if (!mEnableTimeBean.isAllDay()) {
            rl_start_time.setClickable(true);
            rl_end_time.setClickable(true);
            rl_start_time.setAlpha(1.0f);
            rl_end_time.setAlpha(1.0f);
            tv_start_time.setVisibility(View.VISIBLE);
            tv_end_time.setVisibility(View.VISIBLE);
        } else {
            rl_start_time.setClickable(false);
            rl_end_time.setClickable(false);
            rl_start_time.setAlpha(0.5f);
            rl_end_time.setAlpha(0.5f);
            tv_start_time.setVisibility(View.GONE);
            tv_end_time.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.rl_end_time)
    void handleEndTime() {
        // Opens the picker at the current end time. The callback stores the chosen seconds in the
        // bean and updates the label at once, without a full refreshUI.
        BottomDialogFragmentNew.newInstance(mEnableTimeBean.getEndTimeSecond(), new BottomDialogFragmentNew.Callback() {
            @Override
            public void callback(int seconds) {
                mEnableTimeBean.setEndTimeSecond(seconds);

                String time = Utils.parseTime(seconds);
                tv_end_time.setText(time);
            }
        }).show(getSupportFragmentManager(), "timeDialog");
    }

    @OnClick(R.id.rl_start_time)
    void handleStartTime() {
        // Mirrors handleEndTime for the start time and shares the 'timeDialog' fragment tag.
        BottomDialogFragmentNew.newInstance(mEnableTimeBean.getStartTimeSecond(), new BottomDialogFragmentNew.Callback() {
            @Override
            public void callback(int seconds) {
                mEnableTimeBean.setStartTimeSecond(seconds);

                String time = Utils.parseTime(seconds);
                tv_start_time.setText(time);
            }
        }).show(getSupportFragmentManager(), "timeDialog");
    }

    @Override
    protected void appBarRightTvClicked() {

        // Returns the bean even if nothing changed; the caller reads it from the 'period' extra of
        // the RESULT_OK intent.
        Bundle bundle = new Bundle();
        bundle.putSerializable("period", mEnableTimeBean);
        setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

}
