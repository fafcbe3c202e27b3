/*
 * Shows the action types the server supports for a rule and starts the device step when the user
 * picks a device action. The server list is fetched in onCreate and shown through the adapter set
 * up in initDefault. Tapping a type-2 entry opens RuleEngineDeviceSelectActivity with the incoming
 * extras plus "type" 1. A successful result from that chain is passed back unchanged to this
 * screen's caller, and this screen then closes.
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
import com.peltebex.larkcore.api.RuleEngineActionTypeBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.smart.bean.RuleActionTypeBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineBean;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RuleEngineActionTypeSelectActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Rule deserialized from the "rule" extra; the same extra also travels on inside the copied
     * bundle.
     */
    private RuleEngineBean mLinkageBean;
    private RuleEngineActionTypeAdapter mAdapter;

    /**
     * Matched in onActivityResult so that only the device-selection result is forwarded.
     */
    private static final int REQUEST_CODE_DEVICE = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The subscriber below writes to mAdapter, which is created in initDefault, so the adapter
        // must exist before the first item arrives.
        super.onCreate(savedInstanceState);
        getIntent().getExtras().getString("dsn");
        //获取支持的动作类型
        addDisposable(LarkProductManager.getRuleEngineActionTypes(Controller.transferServerLanguage())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading indicator appears on subscribe, and doFinally hides it after
                        // success, error or disposal.
                        showLoading(null);
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<RuleEngineActionTypeBean>() {
                    @Override
                    public void accept(RuleEngineActionTypeBean bean) throws Exception {
                        // Each server action is wrapped in a RuleActionTypeBean in server order,
                        // and setNewData replaces whatever the list showed before.
                        List<RuleActionTypeBean> list = new ArrayList<>();
                        for (RuleEngineActionTypeBean.ActionsBean actionsBean : bean.getActions()) {
                            list.add(new RuleActionTypeBean(actionsBean));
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
        mAdapter = new RuleEngineActionTypeAdapter(R.layout.item_zigbee_linkage_condition_type);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RuleActionTypeBean item = (RuleActionTypeBean) adapter.getItem(position);
                // Only type 2 leads anywhere; tapping any other type does nothing.
                if (item.getActionsBean().getType() == 2) {
                    // The incoming extras are copied so "rule" reaches the next screens; "type" 1
                    // tells the device screen this is an action, which limits it to devices the
                    // user owns.
                    Bundle newBundle = new Bundle(bundle);
                    newBundle.putInt("type", 1);
                    ActivityUtils.startActivityForResult(newBundle, RuleEngineActionTypeSelectActivity.this,
                            RuleEngineDeviceSelectActivity.class, REQUEST_CODE_DEVICE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other request code leaves the user here. On success the data from the
        // device/property chain is returned upward as it came.
        if (requestCode == REQUEST_CODE_DEVICE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_action_type_select;
    }
}
