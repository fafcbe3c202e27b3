/*
 * Lists the SMS recipients attached to one device property trigger and lets the user delete them
 * or add new ones. Launch extras identify the trigger; the presenter fetches it and calls
 * showSMSTriggerAppList, which stores the trigger and fills the adapter. Deletes go through the
 * presenter with that stored trigger and come back as deleteTriggerAppSuccess or
 * deleteTriggerAppFailed. Adding opens SmsAlarmAddActivity with the same extras and reloads the
 * list when it returns RESULT_OK.
 */
package com.dravitra.larkapp.refactor.device.triggerAlarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.adapters.SmsAlarmListAdapter;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;

import java.lang.reflect.Method;
import java.util.List;

public class SmsAlarmListActivity extends DeviceRelevantActivity<SmsAlarmPresenter>
        implements ISmsAlarmView {
    /**
     * Request code for the add screen; only a RESULT_OK reply with this code triggers a reload.
     */
    private static final int REQUEST_CODE_ADD_TRIGGER_APP = 4;
    @BindView(R.id.tv_title)
    TextView mTitleTextView;
    @BindView(R.id.tv_hint)
    TextView mHintTextView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private String dsn;
    private String displayName;
    private String subTitle;
    private String propertyName;
    private String triggerType;
    private String compareType;
    private String value;
    private String content;

    private SmsAlarmListAdapter mAdapter;
    /**
     * The trigger the listed apps belong to. It is null until the first showSMSTriggerAppList call
     * and is passed with every delete request.
     */
    private AylaPropertyTrigger mAylaPropertyTrigger;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads as soon as the screen is created; the query relies on the values initDefault reads
        // from the Intent.
        loadTriggers();
    }

    private void loadTriggers() {
        // The presenter answers through the ISmsAlarmView callbacks on this activity.
        mPresenter.getSMSInfos(dsn, propertyName, triggerType, compareType, value);
    }

    @Override
    protected void initDefault() {
        dsn = getIntent().getStringExtra("dsn");
        displayName = getIntent().getStringExtra("displayName");
        subTitle = getIntent().getStringExtra("subTitle");
        propertyName = getIntent().getStringExtra("propertyName");
        triggerType = getIntent().getStringExtra("triggerType");
        compareType = getIntent().getStringExtra("compareType");
        value = getIntent().getStringExtra("value");
        content = getIntent().getStringExtra("content");

        mAdapter = new SmsAlarmListAdapter(R.layout.item_sms_alarm_list);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the delete child view triggers an action; the row's item is cast to
                // AylaPropertyTriggerApp and sent for deletion.
                if (view.getId() == R.id.delete) {
                    AylaPropertyTriggerApp triggerApp = (AylaPropertyTriggerApp) adapter.getItem(position);
                    mPresenter.deleteTriggerApp(mAylaPropertyTrigger, triggerApp);
                }
            }
        });
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(displayName);
        mHintTextView.setText(subTitle);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setEmptyView(R.layout.sms_alarm_empty);
    }

    @Override
    public void showSMSTriggerAppList(AylaPropertyTrigger propertyTrigger, List<AylaPropertyTriggerApp> smsList) {
        mAylaPropertyTrigger = propertyTrigger;
        // Replaces the whole list; the empty view shows when smsList has no entries.
        mAdapter.setNewData(smsList);
    }

    @Override
    public void deleteTriggerAppFailed() {
        //删除失败
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteTriggerAppSuccess(Number key) {
        showToast(getString(R.string.deleted_success));
        List<AylaPropertyTriggerApp> data = mAdapter.getData();
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            AylaPropertyTriggerApp tag = data.get(i);
            try {
                Method method = tag.getClass().getDeclaredMethod("getKey");
                method.setAccessible(true);
                Number object = (Number) method.invoke(tag);
                if (object.equals(key)) {
                    index = i;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (index >= 0) {
            mAdapter.remove(index);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_TRIGGER_APP && resultCode == Activity.RESULT_OK) {
            loadTriggers();
        }
    }

    @OnClick(R.id.add_constant_ll)
    public void handleJumpAdd() {
        // At most five recipients: with five rows present the add screen is not opened.
        if (mAdapter.getItemCount() >= 5) {
            showError(getString(R.string.sms_triggerapp_count_limit));
            return;
        }
        // All eight extras are forwarded so the add screen targets the same trigger and sends the
        // same text.
        Intent intent = new Intent(this, SmsAlarmAddActivity.class);
        intent.putExtra("dsn", dsn);
        intent.putExtra("displayName", displayName);
        intent.putExtra("subTitle", subTitle);
        intent.putExtra("propertyName", propertyName);
        intent.putExtra("triggerType", triggerType);
        intent.putExtra("compareType", compareType);
        intent.putExtra("value", value);
        intent.putExtra("content", content);
        startActivityForResult(intent, REQUEST_CODE_ADD_TRIGGER_APP);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_alarm_list;
    }
}
