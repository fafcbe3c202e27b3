/*
 * Lists a device's schedules of one kind and lets the user add, open, enable, disable or
 * swipe-delete them. initDefault reads the intent extras and may switch the mode to reserve-clean
 * based on the device's H5 config; it then builds the adapter over dataSource. onCreate asks
 * TimerPresenter for the list, which comes back through the ITimerView callbacks. dataSource is
 * the single list shared with TimingListAdapter, so every callback edits it in place and then
 * notifies the adapter. Add and edit screens open with request code 0, and a RESULT_OK return
 * reloads the list.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkH5DeviceConfig;
import com.peltebex.larksdkcommon.config.LarkH5DeviceInfo;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.adapters.TimingListAdapter;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.device.beans.TimingData;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimerListActivity extends DeviceRelevantActivity<TimerPresenter> implements ITimerView {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyViewView;
    @BindView(R.id.tv_title)
    TextView mTitleTextView;
    @BindView(R.id.tv_no_data)
    TextView mNoDataView;

    private TimingListAdapter mAdapter;
    private List<TimingData> dataSource;
    private String dsn;
    private String actionName;
    private String schPredicate;
    /**
     * Screen mode: 0 normal timers, 1 looping timers, 2 reserve-clean. It picks the title, the
     * add/edit screen that opens and the default schPredicate.
     */
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timer_list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadSchedules reads type, dsn and schPredicate, so initDefault must already have filled
        // them by this point.
        loadSchedules();
    }

    /**
     * 加载定时任务
     */
    private void loadSchedules() {
        // Reserve-clean mode queries the presenter with type 0, while modes 0 and 1 pass their own
        // value.
        if (type == 2) {
            mPresenter.getSchedule(dsn, schPredicate, 0);
        } else {
            mPresenter.getSchedule(dsn, schPredicate, type);
        }
    }

    @Override
    protected void initDefault() {
        //判断动作类型
        type = getIntent().getIntExtra("type", 0);
        //设备dsn
        dsn = getIntent().getStringExtra("dsn");
        //定时动作名称
        actionName = getIntent().getStringExtra("actionName");
        //定时任务type,API区分任务类型
        schPredicate = getIntent().getStringExtra("schPredicate");
        //判断是否是预约清扫
        LarkDevice larkDevice = new LarkDevice(LarkDeviceManager.getDevice(dsn));
        LarkH5DeviceInfo deviceInfo = LarkH5DeviceConfig.loadDeviceJson(larkDevice.getPid());
        // A device whose H5 config has a timer option code of 2000 is forced into mode 2, whatever
        // the intent said. A missing device info or missing timer config keeps the intent's type.
        if (deviceInfo != null && deviceInfo.getTimer_option_config() != null
                && deviceInfo.getTimer_option_config().getCode() == 2000) {
            //预约清扫
            type = 2;
        }
        // These are the fallbacks when the caller sent no extras. actionName becomes
        // Switch_Control, and schPredicate becomes sch_ in mode 1 or sch otherwise, including mode
        // 2 set above. For example, type 1 with no schPredicate extra queries with sch_.
        if (TextUtils.isEmpty(actionName)) {
            actionName = "Switch_Control";
        }
        if (TextUtils.isEmpty(schPredicate)) {
            if (type == 1) {
                schPredicate = "sch_";
            } else {
                schPredicate = "sch";
            }
        }
        dataSource = new ArrayList<>();
        // The adapter keeps a reference to dataSource, so later updates must change this same list
        // rather than replace it.
        mAdapter = new TimingListAdapter(dataSource, new TimingListAdapter.OnItemTouchListener() {
            @Override
            public void onClick(int position) {
                Intent intent;
                Bundle bundle = new Bundle();
                bundle.putString("dsn", dsn);
                // The selected schedule's name goes in as scheduleName. The add button path leaves
                // it out, and that is the only difference between opening an existing schedule and
                // starting a new one from this screen.
                bundle.putString("scheduleName", dataSource.get(position).getSchedule().getName());
                if (type == 0) {
                    intent = NormalTimerAddActivity.buildIntent(dsn, TimerListActivity.this, NormalTimerAddActivity.class);
                    intent.putExtra("actionName", actionName);
                    intent.putExtra("schPredicate", schPredicate);
                    intent.putExtra("pid", mAdapter.getPid());
                } else if (type == 1) {
                    intent = CycleTimerAddActivity.buildIntent(dsn, TimerListActivity.this, CycleTimerAddActivity.class);
                } else {
                    intent = ReserveCleanDetailActivity.buildIntent(dsn, TimerListActivity.this, ReserveCleanDetailActivity.class);
                }
                intent.putExtras(bundle);
                // Request code 0 is what onActivityResult checks before reloading.
                ActivityUtils.startActivityForResult(TimerListActivity.this, intent, 0);
            }

            @Override
            public void onLongClick(int position) {

            }

            @Override
            public void onSwipeDel(int position) {
                deleteSchedule(position);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, int position, boolean isChecked) {
                TimingData timingData = dataSource.get(position);
                // The switch change is not written into dataSource here. It is applied only in
                // updateScheduleActiveSuccess; on failure the adapter is redrawn from the
                // unchanged data.
                mPresenter.updateScheduleActive(dsn, timingData.getSchedule().getName(), isChecked);
            }
        }, type, dsn);

        fetchDevicePidDatum(dsn);
    }

    @SuppressWarnings("all")
    private void fetchDevicePidDatum(String dsn) {
        // Looks up the datum stored under Lark_Zip_VD_ plus the dsn. That prefix is 12 characters
        // long, so the length check accepts only keys with something after it. Until this returns,
        // the add screen receives whatever pid the adapter already holds.
        addDisposable(LarkDeviceManager.fetchDevicePidDatum("Lark_Zip_VD_" + dsn).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aylaDatum -> {
                    String key = aylaDatum.getKey();
                    if (!TextUtils.isEmpty(key) && key.length() > 12) {
                        String value = aylaDatum.getValue();
                        mAdapter.setPid(value);
                    }
                }, new DefaultErrorConsumer()));
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // The title follows the mode. Any other type value leaves the layout's own title text.
        if (type == 0) {
            mTitleTextView.setText(R.string.timer_list);
        } else if (type == 1) {
            mTitleTextView.setText(R.string.loop_timing);
        } else if (type == 2) {
            mTitleTextView.setText(R.string.reserve_clean);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.color_efefef).size(SizeUtils.dp2px(1)).build());
    }

    @Override
    public void showTimerList(List<TimingData> list) {
        // Replaces the contents in place so the adapter's shared list stays the same object. An
        // empty result shows the empty view instead of the list.
        dataSource.clear();
        dataSource.addAll(list);
        if (dataSource.size() == 0) {
            mEmptyViewView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyViewView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void updateScheduleActiveFailed(String name) {
        // Redrawing from dataSource, which the failed request left unchanged, puts the toggled
        // switch back to its stored state.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteScheduleActiveFailed(String name) {
        // Redraws so that the row swiped for deletion shows again, since it is still in
        // dataSource.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteScheduleSuccess(String name) {
        showToast(getString(R.string.deleted_success));
        // Removes only the first schedule with this name. The break right after remove is
        // required, because continuing the for-each over a modified ArrayList throws
        // ConcurrentModificationException.
        for (TimingData timingData : dataSource) {
            if (TextUtils.equals(timingData.getSchedule().getName(), name)) {
                dataSource.remove(timingData);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        // This is checked again after removal, so deleting the last schedule switches to the empty
        // view.
        if (dataSource.size() == 0) {
            mEmptyViewView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyViewView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateScheduleActiveSuccess(String name, Date startDate, boolean isActive) {
        showToast(getString(R.string.updated_success));
        for (TimingData timingData : dataSource) {
            if (TextUtils.equals(timingData.getSchedule().getName(), name)) {
                // The active state and start date are copied from the schedule the server
                // returned, not from the switch.
                timingData.getSchedule().setActive(isActive);
                timingData.getSchedule().setStartDate(startDate);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    @Override
    protected void appBarRightIvClicked() {
        super.appBarRightIvClicked();
        // At most five schedules are allowed. With five or more listed, an error is shown and the
        // add screen does not open.
        if (dataSource.size() >= 5) {
            showError(getString(R.string.schedules_tasks_has_exceeded_the_number));
            return;
        }
        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putString("dsn", dsn);
        // Routes by mode in the same way a row click does, but without scheduleName.
        if (type == 0) {
            intent = NormalTimerAddActivity.buildIntent(dsn, TimerListActivity.this, NormalTimerAddActivity.class);
            intent.putExtra("actionName", actionName);
            intent.putExtra("schPredicate", schPredicate);
            intent.putExtra("pid", mAdapter.getPid());
        } else if (type == 1) {
            intent = CycleTimerAddActivity.buildIntent(dsn, TimerListActivity.this, CycleTimerAddActivity.class);
        } else {
            intent = ReserveCleanDetailActivity.buildIntent(dsn, TimerListActivity.this, ReserveCleanDetailActivity.class);
        }
        intent.putExtras(bundle);
        ActivityUtils.startActivityForResult(TimerListActivity.this, intent, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the screens opened with code 0 triggers a fresh load; any
        // other return keeps the current list.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            loadSchedules();
        }
    }

    private void deleteSchedule(int position) {
        // position is used as an index into dataSource. The presenter deletes by schedule name,
        // and deleteScheduleSuccess later removes the row by that same name.
        TimingData timingData = dataSource.get(position);
        mPresenter.deleteSchedule(dsn, timingData.getSchedule().getName());
    }
}
