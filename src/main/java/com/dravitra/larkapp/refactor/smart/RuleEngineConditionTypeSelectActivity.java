/*
 * Shows the condition types the server supports for a rule and starts device selection when a
 * device condition is chosen. The list is fetched in onCreate into the adapter that initDefault
 * creates. Tapping a type-2 entry opens RuleEngineDeviceSelectActivity with the incoming extras
 * plus "type" 0. When that chain returns RESULT_OK, its data is handed to this screen's caller and
 * this screen finishes.
 */
package com.dravitra.larkapp.refactor.smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larkcore.api.RuleEngineConditionTypeBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.RuleEngineConditionTypeAdapter;
import com.dravitra.larkapp.refactor.smart.bean.RuleConditionTypeBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineBean;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RuleEngineConditionTypeSelectActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Read from the "rule" extra; the same extra also goes to the next screen inside the copied
     * bundle.
     */
    private RuleEngineBean mLinkageBean;
    private RuleEngineConditionTypeAdapter mAdapter;

    /**
     * Identifies the device-selection request when its result comes back.
     */
    private static final int REQUEST_CODE_DEVICE = 2;
    private static final int REQUEST_CODE_TIMER = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The subscription fills mAdapter, so the adapter created in initDefault must exist before
        // results are delivered.
        super.onCreate(savedInstanceState);
        //获取支持的条件类型
        addDisposable(LarkProductManager.getRuleEngineConditionTypes(Controller.transferServerLanguage())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Loading shows when the request starts, and doFinally hides it on
                        // success, error or disposal.
                        showLoading(null);
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<RuleEngineConditionTypeBean>() {
                    @Override
                    public void accept(RuleEngineConditionTypeBean bean) throws Exception {
                        // Server conditions are wrapped one-to-one in RuleConditionTypeBean,
                        // keeping their order, and setNewData replaces the shown list.
                        List<RuleConditionTypeBean> list = new ArrayList<>();
                        for (RuleEngineConditionTypeBean.ConditionsBean conditionsBean : bean.getConditions()) {
                            list.add(new RuleConditionTypeBean(conditionsBean));
                        }
                        mAdapter.setNewData(list);
                    }
                }, new ErrorConsumer(this)));
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        Bundle bundle = getIntent().getExtras();
        mLinkageBean = (RuleEngineBean) bundle.getSerializable("rule");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RuleEngineConditionTypeAdapter(R.layout.item_zigbee_linkage_condition_type);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RuleConditionTypeBean item = (RuleConditionTypeBean) adapter.getItem(position);
                // Only type 2 opens a further screen; taps on other types are ignored.
                if (item.getConditionsBean().getType() == 2) {
                    // The extras are copied so "rule" carries forward. "type" 0 marks a condition,
                    // so the device screen asks the server for condition support and also lists
                    // devices that are not owned.
                    Bundle newBundle = new Bundle(bundle);
                    newBundle.putInt("type", 0);
                    ActivityUtils.startActivityForResult(newBundle, RuleEngineConditionTypeSelectActivity.this,
                            RuleEngineDeviceSelectActivity.class, REQUEST_CODE_DEVICE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results keep this screen open. A successful one is forwarded
        // unchanged so the whole selection chain unwinds at once.
        if (requestCode == REQUEST_CODE_DEVICE && resultCode == Activity.RESULT_OK) {//处理设备返回
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_condition_type_select;
    }
}
