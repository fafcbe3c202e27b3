/*
 * Lists the functions of one device (chosen by dsn) that a rule can use, and turns the user's pick
 * into a condition or an action for the rule being edited. The intent extras dsn, type and rule
 * must be read in initDefault before the request in onCreate runs, because that request uses dsn
 * and type and fills mAdapter. Functions the rule already uses for this device are shown but can't
 * be picked. Picking one opens RuleEnginePropertySetActivity, whose result is rebuilt into a
 * RuleEngineConditionDeviceBean for type 0 or a RuleEngineActionDeviceBean for type 1 and returned
 * with RESULT_OK.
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
import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.peltebex.larkcore.api.RuleEnginePropertyFunctionBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.RuleEnginePropertyAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineActionBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineActionDeviceBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineConditionBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineConditionDeviceBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEnginePropertyBean;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RuleEnginePropertySelectActivity extends BaseActivity {
    private static final int REQUEST_CODE_SET_PROPERTY_VALUE = 1;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private RuleEngineBean linkageBean;
    /**
     * 0 builds a condition and 1 builds an action; onCreate maps these to 1 and 2 in the function
     * request.
     */
    private int type;
    private String dsn;
    private RuleEnginePropertyAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 过滤掉已经选择过的属性
        addDisposable(LarkProductManager.getRuleEnginePropertyFunction(MainActivity.getDevice(dsn).getPid(), Controller.transferServerLanguage(), type == 0 ? 1 : 2)
                .subscribe(new Consumer<RuleEnginePropertyFunctionBean>() {
                    @Override
                    public void accept(RuleEnginePropertyFunctionBean linkagePropertiesFunctionBean) throws Exception {
                        List<RuleEnginePropertyBean> list = new ArrayList<>();
                        // Every function starts selectable; the loops below only switch some off.
                        for (RuleEnginePropertyFunctionBean.FunctionsBean bean : linkagePropertiesFunctionBean.getFunctions()) {
                            list.add(new RuleEnginePropertyBean(bean));
                        }
                        // Existing conditions are checked only when building an action; a
                        // condition pick (type 0) is checked against actions alone.
                        if (type == 1) {
                            for (RuleEngineConditionBean conditionBean : linkageBean.getConditions()) {
                                if (conditionBean instanceof RuleEngineConditionDeviceBean) {
                                    // A function is blocked when the same dsn and function id
                                    // already appear in one of the rule's device conditions.
                                    if (dsn.equals(((RuleEngineConditionDeviceBean) conditionBean).getOtherInfo().getDsn())) {
                                        for (RuleEnginePropertyBean ruleZigbeeLinkageProperty : list) {
                                            if (ruleZigbeeLinkageProperty.getFunctionsBean().getId() == ((RuleEngineConditionDeviceBean) conditionBean).getOtherInfo().getFunction_id()) {
                                                ruleZigbeeLinkageProperty.setSelectable(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Runs for every type, so a function already used by a device action on
                        // this dsn can't be picked as a condition or as another action.
                        for (RuleEngineActionBean actionBean : linkageBean.getActions()) {
                            if (actionBean instanceof RuleEngineActionDeviceBean) {
                                if (dsn.equals(((RuleEngineActionDeviceBean) actionBean).getOtherInfo().getDsn())) {
                                    for (RuleEnginePropertyBean ruleZigbeeLinkageProperty : list) {
                                        if (ruleZigbeeLinkageProperty.getFunctionsBean().getId() == ((RuleEngineActionDeviceBean) actionBean).getOtherInfo().getFunction_id()) {
                                            ruleZigbeeLinkageProperty.setSelectable(false);
                                        }
                                    }
                                }

                            }
                        }

                        // Replaces the adapter's list in one go, after all flags are set.
                        mAdapter.setNewData(list);
                    }
                }, new ErrorConsumer(this))
        );
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        Bundle extras = getIntent().getExtras();
        dsn = extras.getString("dsn");
        type = extras.getInt("type");
        // The rule is read only to find the functions it already uses; nothing in this screen
        // changes it.
        linkageBean = (RuleEngineBean) extras.getSerializable("rule");

        mAdapter = new RuleEnginePropertyAdapter(R.layout.item_zigbee_linkage_condition_property);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RuleEnginePropertyBean item = (RuleEnginePropertyBean) adapter.getItem(position);
                // Clicks on unselectable functions do nothing.
                if (item.isSelectable()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("dsn", dsn);
                    bundle.putSerializable("propertyInfo", item.getFunctionsBean());
                    // The comparison starts as EQUAL; the set screen returns its own "compare",
                    // and that value is what ends up in the bean.
                    bundle.putSerializable("compare", Compare.EQUAL);
                    ActivityUtils.startActivityForResult(bundle, RuleEnginePropertySelectActivity.this, RuleEnginePropertySetActivity.class, REQUEST_CODE_SET_PROPERTY_VALUE);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_condition_property_select;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SET_PROPERTY_VALUE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // This dsn comes from the set screen's result and shadows the field.
            String dsn = extras.getString("dsn");
            ArrayList properties = (ArrayList) extras.getSerializable("properties");
            String functionName = extras.getString("functionName");
            String valueName = extras.getString("valueName");
            Compare compare = (Compare) extras.getSerializable("compare");
            // getInt gives 0 if the result carries no "functionId".
            int functionId = extras.getInt("functionId");
            // The returned values are copied into one ListBean that serves as otherInfo for either
            // kind of bean, the same shape the filtering above reads dsn and function id from.
            RuleEngineFunctionInfoResponseBean.ListBean rulePropertyBean = new RuleEngineFunctionInfoResponseBean.ListBean();
            rulePropertyBean.setFunction(functionName);
            rulePropertyBean.setFunction_id(functionId);
            rulePropertyBean.setDsn(dsn);
            rulePropertyBean.setValue(valueName);
            rulePropertyBean.setProperties(properties);

            Bundle bundle = new Bundle();
            // A type other than 0 or 1 leaves the bundle empty but still returns RESULT_OK.
            if (type == 0) {
                RuleEngineConditionDeviceBean ruleZigbeeLinkageCondition = new RuleEngineConditionDeviceBean();
                ruleZigbeeLinkageCondition.setCompare(compare);
                ruleZigbeeLinkageCondition.setOtherInfo(rulePropertyBean);
                bundle.putSerializable("condition", ruleZigbeeLinkageCondition);
            } else if (type == 1) {
                RuleEngineActionDeviceBean action = new RuleEngineActionDeviceBean();
                action.setCompare(compare);
                action.setOtherInfo(rulePropertyBean);
                bundle.putSerializable("action", action);
            }


            // Nothing is added to the rule here; the caller gets the new bean under "condition" or
            // "action", and this screen closes.
            setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
            finish();
        }
    }
}
