/*
 * Lets the user pick the kind of trigger for a ZigBee gateway linkage: a time schedule or another
 * device. On creation it fetches the condition types for the device named by the "dsn" extra and
 * keeps only types 1 (time) and 2 (device). It greys out the time type once the linkage from the
 * "linkage" extra already holds its limit of time conditions. A tap opens the timer or device
 * picker for a result. That result is tagged with "condition_type" and handed straight back to
 * this screen's caller.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larkcore.api.LinkageConditionTypeBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigBeeLinkageConditionTypeAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionScheduleBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionTypeBean;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ZigBeeLinkageConditionTypeSelectActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private ZigBeeLinkageBean mLinkageBean;

    private ZigBeeLinkageConditionTypeAdapter mAdapter;

    /**
     * Request codes tell onActivityResult which child screen answered, so it knows which
     * condition_type to stamp on the returned intent.
     */
    private static final int REQUEST_CODE_TIMER = 1;

    private static final int REQUEST_CODE_DEVICE = 2; //设备联动
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply extras with a "dsn" whose device is known to
        // MainActivity.getDevice, because its pid is used for the request just below.
        String dsn1 = getIntent().getExtras().getString("dsn");
        LarkDevice device = MainActivity.getDevice(dsn1);

        //从后台获取条件类型
        Disposable subscribe = LarkProductManager.getLinkageConditionTypes(device.getPid(), Controller.transferServerLanguage())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The spinner appears when the request is subscribed, and doFinally
                        // removes it after success, error or disposal alike.
                        showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<LinkageConditionTypeBean>() {
                    @Override
                    public void accept(LinkageConditionTypeBean linkageConditionTypeBean) throws Exception {
                        // Only types 1 and 2 get rows, because the click handler only knows how to
                        // open the timer or the device picker. Any other type from the server is
                        // dropped.
                        List<ZigBeeLinkageConditionTypeBean> list = new ArrayList<>();
                        for (LinkageConditionTypeBean.ConditionsBean conditionsBean : linkageConditionTypeBean.getConditions()) {
                            if (conditionsBean.getType() == 1 || conditionsBean.getType() == 2) {
                                list.add(new ZigBeeLinkageConditionTypeBean(conditionsBean));
                            }
                        }
                        //限制时间条件的个数：全部生效时最多1个，任意生效时最多3个
                        if (mLinkageBean.getCondition() == ZigBeeLinkageBean.Condition.ALL) {
                            //全部生效
                            for (ZigBeeLinkageConditionTypeBean conditionTypeBean : list) {
                                // In ALL mode a single existing time condition is enough: the
                                // first condition whose itemType matches type 1 disables the row
                                // and ends the inner loop.
                                if (conditionTypeBean.getConditionsBean().getType() == 1) {
                                    for (ZigBeeLinkageConditionBean conditionBean : mLinkageBean.getConditions()) {
                                        if (conditionTypeBean.getConditionsBean().getType() == conditionBean.getItemType()) {
                                            conditionTypeBean.setSelectable(false);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            //任意生效
                            for (ZigBeeLinkageConditionTypeBean conditionTypeBean : list) {
                                if (conditionTypeBean.getConditionsBean().getType() == 1) {
                                    // In ANY mode existing time conditions are counted, and the
                                    // row is disabled once three are found. With two existing,
                                    // count stops at 2 and a third may be added. With three, it is
                                    // disabled.
                                    int count = 0;
                                    for (ZigBeeLinkageConditionBean conditionBean : mLinkageBean.getConditions()) {
                                        if (conditionTypeBean.getConditionsBean().getType() == conditionBean.getItemType()) {
                                            count += 1;
                                            if (count >= 3) {
                                                conditionTypeBean.setSelectable(false);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The callback reads mLinkageBean and mAdapter, so both must already be
                        // set by initDefault when the server answers.
                        mAdapter.setNewData(list);
                    }
                }, new ErrorConsumer(ZigBeeLinkageConditionTypeSelectActivity.this));
        // Registering the subscription lets BaseActivity dispose it, so a late response does not
        // touch a closed screen.
        addDisposable(subscribe);
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        Bundle bundle = getIntent().getExtras();
        // The linkage is read only to check how many time conditions it already has; this screen
        // never changes it.
        mLinkageBean = (ZigBeeLinkageBean) bundle.getSerializable("linkage");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ZigBeeLinkageConditionTypeAdapter(R.layout.item_zigbee_linkage_condition_type);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ZigBeeLinkageConditionTypeBean conditionTypeBean = (ZigBeeLinkageConditionTypeBean) adapter.getItem(position);
                // Rows are dispatched on the server type code: 1 opens the timer screen and 2
                // opens the device picker. Other codes cannot occur because the list was filtered.
                switch (conditionTypeBean.getConditionsBean().getType()) {
                    case 1:
                        //时间联动
                        if (conditionTypeBean.isSelectable()) {
                            // A fresh schedule starts at 0 with all seven day flags true, and the
                            // timer screen edits it from there.
                            ZigBeeLinkageConditionScheduleBean conditionScheduleBean = new ZigBeeLinkageConditionScheduleBean(0, new boolean[]{true, true, true, true, true, true, true});
                            Bundle bundle1 = new Bundle();
                            bundle1.putSerializable("schedule", conditionScheduleBean);
                            ActivityUtils.startActivityForResult(bundle1, ZigBeeLinkageConditionTypeSelectActivity.this, ZigBeeLinkageConditionTimerActivity.class, REQUEST_CODE_TIMER);
                        } else {
                            // A disabled time row still receives taps, so the user is told why
                            // nothing opens.
                            showError(getString(R.string.zigbee_linkage_schedule_count_out));
                        }
                        break;
                    case 2:
                        //设备联动
                        Bundle bundle1 = new Bundle(bundle);
                        // The copy keeps the incoming "dsn" and "linkage" extras. Type 0 makes the
                        // device picker ask the server for devices that can act as conditions
                        // rather than actions.
                        bundle1.putInt("type", 0);
                        ActivityUtils.startActivityForResult(bundle1, ZigBeeLinkageConditionTypeSelectActivity.this, ZigBeeLinkageDeviceSelectActivity.class, REQUEST_CODE_DEVICE);
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_condition_type_select;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's result intent is reused as this screen's result, with condition_type added
        // so the caller knows whether it carries a schedule (1) or a device property (2). A
        // cancelled child leaves this screen open.
        if (requestCode == REQUEST_CODE_TIMER && resultCode == RESULT_OK) {
            data.putExtra("condition_type", 1);
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CODE_DEVICE && resultCode == RESULT_OK) {
            data.putExtra("condition_type", 2);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
