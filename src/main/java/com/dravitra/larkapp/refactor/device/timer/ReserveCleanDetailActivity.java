/*
 * Shows and edits one timed cleaning schedule for a device: a time picker, seven weekday check
 * boxes, and two bottom popups that pick a suction level and a water-flow level, each stored as a
 * string "1" to "3". On creation the activity either asks the presenter to load a named schedule,
 * which comes back through showTimerList, or starts blank. Both paths end in initShow, which reads
 * the levels from the schedule's actions and builds the popups. Saving turns the UI back into a
 * time string, a day array and four actions, then creates or updates the schedule through the
 * presenter, whose outcome returns through optionSuccess or optionFailed.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larksdkcommon.device.LarkDeviceUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;
import com.dravitra.larkapp.refactor.device.timer.adapter.SuctionChooseAdapter;
import com.dravitra.larkapp.refactor.device.timer.beans.SuctionEntity;
import com.dravitra.larkapp.refactor.widget.CommonPopupWindow;
import com.dravitra.larkapp.widget.TimePickerView;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.ScreenUtils;

public class ReserveCleanDetailActivity extends DeviceRelevantActivity<TimerAddPresenter> implements TimerAddView {
    @BindView(R.id.timePickerView)
    TimePickerView mTimePickerView;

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

    @BindView(R.id.tv_suction)
    TextView tvSuction;
    @BindView(R.id.tv_flow)
    TextView tvFlow;

    /**
     * Read from the intent extra of the same name; passed to every presenter call and to every
     * action built on save.
     */
    String dsn;

    String scheduleName;//schedule name
    /**
     * Only written by refreshUI from the loaded schedule; the save path reads the picker instead.
     */
    String startTime;
    PopupWindow suctionWindow;//吸力选择
    PopupWindow flowWindow;//水量选择
    List<SuctionEntity> suctionDatas = new ArrayList<>();
    List<SuctionEntity> flowDatas = new ArrayList<>();
    /**
     * Zero means no row has been tapped since the popup last closed; otherwise it holds the tapped
     * row index plus one, which is also the level string that row stands for.
     */
    int suctionPos;//选中的吸力pos
    int flowPos;//选中的水量pos

    /**
     * Null until showTimerList delivers a loaded schedule; null also makes save create instead of
     * update, and picks the failure message.
     */
    TimingData timingData;

    /**
     * Kept as strings "1" to "3" because they are both compared with the popup rows and sent as
     * action values.
     */
    String suctionValue = "1";//吸力默认值
    String flowValue = "1";//水量默认值

    public static final String SUCTION_NAME = "Suction_Mode";//吸力属性名
    public static final String FLOW_NAME = "Water_Flow";//水量属性名

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dsn and scheduleName are assigned only in initDefault, so the fetch branch needs both
        // extras; with either missing, the screen starts as a new schedule with the default
        // levels.
        if (!TextUtils.isEmpty(dsn) && !TextUtils.isEmpty(scheduleName)) {
            mPresenter.getSchedule(dsn, scheduleName);
        } else {
            initShow();
        }
    }

    private void initShow() {
        if (timingData != null) {
            AylaScheduleAction[] actions = timingData.getActions();//获取schedule对应的action，判断吸力和水量
            if (actions != null && actions.length > 0) {
                // A later matching action overwrites an earlier one; actions with other names,
                // such as the power and mode actions added on save, are ignored.
                for (AylaScheduleAction action : actions) {
                    if (SUCTION_NAME.equals(action.getName())) {
                        suctionValue = action.getValue();
                    } else if (FLOW_NAME.equals(action.getName())) {
                        flowValue = action.getValue();
                    }
                }
            }
        }
        // The popups are built only after the levels are known, because each row's initial
        // selection is taken from suctionValue and flowValue.
        createSuctionWindow();
        createFlowWindow();
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        if (timingData != null) {
            AylaSchedule schedule = timingData.getSchedule();
            if (!TextUtils.isEmpty(schedule.getStartTimeEachDay())) {
                startTime = schedule.getStartTimeEachDay();
                // Expects "hour:minute"; for "08:30" the picker gets hour 8 and minute 30, and any
                // further parts such as seconds are ignored.
                String[] split = startTime.split(":");
                mTimePickerView.setHour(Integer.parseInt(split[0]));
                mTimePickerView.setMinute(Integer.parseInt(split[1]));
            }

            int[] daysOfWeek = schedule.getDaysOfWeek();
            if (null != daysOfWeek && daysOfWeek.length > 0) {
                for (int i = 0; i < daysOfWeek.length; i++) {
                    // Day 1 maps to week7 and days 2 to 7 map to week1 to week6; values outside 1
                    // to 7 are skipped. Boxes are only ever checked here, never cleared.
                    switch (daysOfWeek[i]) {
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
        // Runs even with no loaded schedule, so the default levels still show their labels.
        tvSuction.setText(getSuctionText(suctionValue));
        tvFlow.setText(getFlowText(flowValue));
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        dsn = getIntent().getStringExtra("dsn");
        scheduleName = getIntent().getStringExtra("scheduleName");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reserve_clean_detail;
    }

    @Override
    protected void appBarRightTvClicked() {
        super.appBarRightIvClicked();
        String transferTimeFormat = Utils.transferTimeFormat(mTimePickerView.getHour(), mTimePickerView.getMinute());


        //获取选择的星期
        List<Integer> weekArrList = new ArrayList<>();
        // Boxes are read in day-number order, mirroring the mapping in refreshUI, so the array
        // comes out ascending; for example, week1 and week7 checked give {1, 2}. With nothing
        // checked the array is empty.
        if (week7.isChecked()) {
            weekArrList.add(1);
        }
        if (week1.isChecked()) {
            weekArrList.add(2);
        }
        if (week2.isChecked()) {
            weekArrList.add(3);
        }
        if (week3.isChecked()) {
            weekArrList.add(4);
        }
        if (week4.isChecked()) {
            weekArrList.add(5);
        }
        if (week5.isChecked()) {
            weekArrList.add(6);
        }
        if (week6.isChecked()) {
            weekArrList.add(7);
        }
        int[] daysOfWeeks = new int[weekArrList.size()];
        if (weekArrList.size() > 0) {
            for (int i = 0; i < weekArrList.size(); i++) {
                daysOfWeeks[i] = weekArrList.get(i);
            }
        }

        // All four actions use the "integer" type; the power and mode actions always carry "1",
        // while suction and flow carry the levels confirmed in the popups.
        AylaScheduleAction suction = LarkDeviceUtils.getAction(dsn, "integer", SUCTION_NAME, suctionValue);
        AylaScheduleAction flow = LarkDeviceUtils.getAction(dsn, "integer", FLOW_NAME, flowValue);

        AylaScheduleAction powerAction = LarkDeviceUtils.getAction(dsn, "integer", "Switch_Control", "1");//开启工作状态
        AylaScheduleAction workModeAction = LarkDeviceUtils.getAction(dsn, "integer", "Work_Mode", "1");//设置工作模式

        AylaScheduleAction[] actions = new AylaScheduleAction[]{powerAction, workModeAction, suction,flow};


        // A loaded schedule is updated under its own name; otherwise a new one is created with the
        // fixed name "sch".
        if (timingData == null) {
            mPresenter.createNormalSchedule(dsn, "sch", actions, "", transferTimeFormat, daysOfWeeks, false);
        } else {
            mPresenter.updateNormalSchedule(dsn, transferTimeFormat, daysOfWeeks, timingData.getSchedule().getName(), actions);
        }
    }

    @OnClick(R.id.rl_suction)
    public void chooseSuction() {
        // Dims the whole activity window while the popup is up; the popup's dismiss listener
        // restores full opacity.
        setBackgroundAlpha(0.5f);
        suctionWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @OnClick(R.id.rl_flow)
    public void chooseFlow() {
        setBackgroundAlpha(0.5f);
        flowWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Both popups share one layout; cancel and confirm go to the same listener, which tells them
     * apart by view id.
     */
    private View createPopupView(List<SuctionEntity> data, View.OnClickListener onClickListener, BaseQuickAdapter.OnItemClickListener onItemClickListener) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_suction_choose, null);
        ((TextView) view.findViewById(R.id.tv_cancel)).setOnClickListener(onClickListener);
        ((TextView) view.findViewById(R.id.tv_confirm)).setOnClickListener(onClickListener);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        SuctionChooseAdapter myStyleAdapter = new SuctionChooseAdapter(R.layout.item_suction_choose, data);
        myStyleAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(myStyleAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        return view;
    }

    private void createSuctionWindow() {
        // Row index i stands for level i+1, so the row whose level equals the current value starts
        // selected.
        suctionDatas.add(new SuctionEntity(getResources().getString(R.string.quiet), "1".equals(suctionValue)));
        suctionDatas.add(new SuctionEntity(getResources().getString(R.string.normal), "2".equals(suctionValue)));
        suctionDatas.add(new SuctionEntity(getResources().getString(R.string.strong), "3".equals(suctionValue)));

        View popviewChoose = createPopupView(suctionDatas, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未重新选择时保留当前值
                if (v.getId() == R.id.tv_confirm && suctionPos > 0) {
                    suctionValue = String.valueOf(suctionPos);
                    tvSuction.setText(getSuctionText(suctionValue));
                }
                // Resetting the pending pick and then reselecting the row of the stored value
                // means that cancelling, or confirming without a tap, undoes any highlight moved
                // by tapping. For example, with value "2", tapping the third row sets pending 3;
                // cancelling keeps "2" and highlights the second row again.
                suctionPos = 0;
                try {
                    // A value that is not a number clears every row's selection instead of
                    // throwing.
                    updateSuctionDataOrFlowData(suctionDatas, Integer.parseInt(suctionValue) - 1, suctionWindow);
                } catch (NumberFormatException numberFormatException) {
                    numberFormatException.printStackTrace();
                    updateSuctionDataOrFlowData(suctionDatas, -1, suctionWindow);
                }
                suctionWindow.dismiss();
            }
        }, new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                updateSuctionDataOrFlowData(suctionDatas, position, suctionWindow);
                // Only records the pending level; suctionValue changes on confirm.
                suctionPos = position + 1;
            }
        });

        suctionWindow = new CommonPopupWindow.Builer()
                .setContentView(popviewChoose)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        suctionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * Mirrors createSuctionWindow for the water-flow level, with its own list, pending index and
     * popup.
     */
    private void createFlowWindow() {
        flowDatas.add(new SuctionEntity(getResources().getString(R.string.slow_speed), "1".equals(flowValue)));
        flowDatas.add(new SuctionEntity(getResources().getString(R.string.medium_speed), "2".equals(flowValue)));
        flowDatas.add(new SuctionEntity(getResources().getString(R.string.fast_speed), "3".equals(flowValue)));

        View popviewChoose = createPopupView(flowDatas, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未重新选择时保留当前值
                if (v.getId() == R.id.tv_confirm && flowPos > 0) {
                    flowValue = String.valueOf(flowPos);
                    tvFlow.setText(getFlowText(flowValue));
                }
                flowPos = 0;
                try {
                    updateSuctionDataOrFlowData(flowDatas, Integer.parseInt(flowValue) - 1, flowWindow);
                } catch (NumberFormatException numberFormatException) {
                    numberFormatException.printStackTrace();
                    updateSuctionDataOrFlowData(flowDatas, -1, flowWindow);
                }
                flowWindow.dismiss();
            }
        }, new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                updateSuctionDataOrFlowData(flowDatas, position, flowWindow);
                flowPos = position + 1;
            }
        });

        flowWindow = new CommonPopupWindow.Builer()
                .setContentView(popviewChoose)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        flowWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * Marks exactly the row at position as selected and redraws the popup's list; a position
     * outside the list, such as -1, leaves none selected.
     */
    private void updateSuctionDataOrFlowData(List<SuctionEntity> data, int position, PopupWindow popupWindow) {
        for (int i = 0; i < data.size(); i++) {
            if (i == position) {
                data.get(i).setSelect(true);
            } else {
                data.get(i).setSelect(false);
            }
        }

        ((RecyclerView) popupWindow.getContentView().findViewById(R.id.recyclerView)).getAdapter().notifyDataSetChanged();
    }

    /**
     * Maps a level string to its label; anything other than "1", "2" or "3" yields null.
     */
    private String getSuctionText(String pos) {
        switch (pos) {
            case "1":
                return getResources().getString(R.string.quiet);
            case "2":
                return getResources().getString(R.string.normal);
            case "3":
                return getResources().getString(R.string.strong);
        }
        return null;
    }

    private String getFlowText(String pos) {
        switch (pos) {
            case "1":
                return getResources().getString(R.string.slow_speed);
            case "2":
                return getResources().getString(R.string.medium_speed);
            case "3":
                return getResources().getString(R.string.fast_speed);
        }
        return null;
    }

    private int getPopupWinowHeight() {
        return ScreenUtils.getRawScreenSize(this)[1] - ScreenUtils.getHeightOfNavigationBar(this);
    }

    @Override
    public void optionSuccess() {
        showToast(getString(R.string.save_success));
        // RESULT_OK tells the caller that the schedule was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void optionFailed() {
        // timingData tells a failed create apart from a failed update.
        if (timingData == null) {
            showToast(getString(R.string.add_timer_failed));
        } else {
            showToast(getString(R.string.save_failed));
        }
    }

    @Override
    public void showTimerList(TimingData timingData) {
        // Presenter callback for the fetch started in onCreate; initShow then reads the levels and
        // builds the popups, and refreshUI shows the stored time, days and levels.
        this.timingData = timingData;
        initShow();
        refreshUI();
    }
}
