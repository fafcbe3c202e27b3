/*
 * Lists the properties of one device that can be used in a linkage, as conditions when "type" is 0
 * or as actions when it is 1, and hands the chosen one to ZigBeeLinkagePropertySetActivity.
 * initDefault reads "dsn", "type" and "linkage" and wires the adapter. onCreate fetches the
 * product's function list, keeps only functions whose property exists on the device, and disables
 * those the linkage already uses. When the set screen returns RESULT_OK, its extras become a
 * condition or action device bean, which is passed back to this screen's caller under "props".
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.aylanetworks.aylasdk.AylaProperty;
import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larkcore.api.LinkageFunctionInfoResponseBean;
import com.peltebex.larkcore.api.LinkagePropertyFunctionBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigBeeLinkagePropertyAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.BaseType;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionDeviceBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionDeviceBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkagePropertyBean;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ZigBeeLinkagePropertySelectActivity extends BaseActivity {
    /**
     * Request code identifying results from ZigBeeLinkagePropertySetActivity in onActivityResult.
     */
    private final static int REQUEST_CODE_SET_PROPERTY_VALUE = 1;


    private String dsn;
    /**
     * 0 for condition mode, 1 for action mode; the fetch, the disabling rules and the result bean
     * all branch on it.
     */
    private int type;
    private ZigBeeLinkageBean linkageBean;

    private ZigBeeLinkagePropertyAdapter mAdapter;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device is looked up by dsn. dsn, type and linkageBean come from initDefault, which
        // must have run during super.onCreate.
        LarkDevice device = MainActivity.getDevice(dsn);

        // Requests the condition or action function list for the device's product id in the server
        // language. The subscription is registered through addDisposable, and errors go to
        // ErrorConsumer.
        addDisposable((type == 0
                ? LarkProductManager.getLinkagePropertyFunctionCondition(device.getPid(), Controller.transferServerLanguage())
                : LarkProductManager.getLinkagePropertyFunctionAction(device.getPid(), Controller.transferServerLanguage()))
                .subscribe(new Consumer<LinkagePropertyFunctionBean>() {
                    @Override
                    public void accept(LinkagePropertyFunctionBean bean) throws Exception {
                        List<ZigBeeLinkagePropertyBean> beans = new ArrayList<>();

                        // Keeps a function only if a property with the same name exists on the
                        // device; the list keeps the server's order.
                        for (LinkagePropertyFunctionBean.ConditionsBean conditionsBean :
                                bean.getConditions()) {
                            for (AylaProperty property : device.getAylaDevice().getProperties()) {
                                if (conditionsBean.getProperty().equals(property.getName())) {
                                    ZigBeeLinkagePropertyBean propertyBean = new ZigBeeLinkagePropertyBean(conditionsBean);
                                    beans.add(propertyBean);
                                }
                            }
                        }

                        // In action mode only, functions already used by a condition on this same
                        // device are disabled, matched by the function id stored in the
                        // condition's other info.
                        if (type == 1) {
                            for (ZigBeeLinkageConditionBean conditionBean : linkageBean.getConditions()) {
                                if (conditionBean instanceof ZigBeeLinkageConditionDeviceBean) {
                                    if (dsn.equals(((ZigBeeLinkageConditionDeviceBean) conditionBean).getDsn())) {
                                        for (ZigBeeLinkagePropertyBean itemBean : beans) {
                                            if (itemBean.getConditionsBean().getId() == ((ZigBeeLinkageConditionDeviceBean) conditionBean)
                                                    .getOtherInfo()
                                                    .getId()) {
                                                itemBean.setSelectable(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // In both modes, functions already used by an action on this device are
                        // disabled. Example: an action on this dsn whose other info id is 7 greys
                        // out the item with function id 7.
                        for (ZigBeeLinkageActionBean actionBean : linkageBean.getActions()) {
                            if (actionBean instanceof ZigBeeLinkageActionDeviceBean) {
                                if (dsn.equals(((ZigBeeLinkageActionDeviceBean) actionBean).getDsn())) {
                                    for (ZigBeeLinkagePropertyBean itemBean : beans) {
                                        if (itemBean.getConditionsBean().getId() == ((ZigBeeLinkageActionDeviceBean) actionBean)
                                                .getOtherInfo()
                                                .getId()) {
                                            itemBean.setSelectable(false);
                                        }
                                    }
                                }
                            }
                        }

                        mAdapter.setNewData(beans);
                    }
                }, new ErrorConsumer(this))
        );

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_condition_property_select;
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        Bundle bundle = getIntent().getExtras();
        dsn = bundle.getString("dsn");
        // Missing "type" reads as 0, which means condition mode.
        type = bundle.getInt("type");
        linkageBean = (ZigBeeLinkageBean) bundle.getSerializable("linkage");

        mAdapter = new ZigBeeLinkagePropertyAdapter(R.layout.item_zigbee_linkage_condition_property);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);

        // Disabled items ignore taps. Otherwise the dsn, the function info and a default compare
        // of EQUAL go to the set screen, which is started for a result.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ZigBeeLinkagePropertyBean propertyBean = (ZigBeeLinkagePropertyBean) adapter.getItem(position);
                if (!propertyBean.isSelectable()) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("dsn", dsn);
                bundle.putSerializable("propertyInfo", propertyBean.getConditionsBean());
                bundle.putSerializable("compare", Compare.EQUAL);

                ActivityUtils.startActivityForResult(bundle, ZigBeeLinkagePropertySelectActivity.this, ZigBeeLinkagePropertySetActivity.class, REQUEST_CODE_SET_PROPERTY_VALUE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the set screen is handled; a cancel leaves this screen open.
        if (requestCode == REQUEST_CODE_SET_PROPERTY_VALUE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // This local shadows the field with the dsn echoed back by the set screen.
            String dsn = bundle.getString("dsn");
            String propertyName = bundle.getString("propertyName");
            String propertyValue = bundle.getString("propertyValue");
            String functionName = bundle.getString("functionName");
            String valueName = bundle.getString("valueName");
            long functionId = bundle.getLong("functionId");

            Compare compare = (Compare) bundle.getSerializable("compare");
            BaseType baseType = (BaseType) bundle.getSerializable("base_type");

            // Function name, id and display value are packed into a ListBean stored as other info.
            // Its id is what the disabling loops in onCreate compare on a later visit.
            LinkageFunctionInfoResponseBean.ListBean listBean = new LinkageFunctionInfoResponseBean.ListBean();
            listBean.setFunction(functionName);
            listBean.setId(functionId);
            listBean.setValue(valueName);

            Bundle props = new Bundle();
            // Conditions keep the compare operator; actions are built without one.
            if (type == 0) {
                ZigBeeLinkageConditionDeviceBean conditionDeviceBean = new ZigBeeLinkageConditionDeviceBean(dsn, propertyName, propertyValue, compare, baseType);
                conditionDeviceBean.setOtherInfo(listBean);

                props.putSerializable("props", conditionDeviceBean);
            } else if (type == 1) {
                ZigBeeLinkageActionDeviceBean actionDeviceBean = new ZigBeeLinkageActionDeviceBean(dsn, propertyName, propertyValue, baseType);
                actionDeviceBean.setOtherInfo(listBean);

                props.putSerializable("props", actionDeviceBean);
            }

            // The new bean goes back under "props", and this screen closes.
            setResult(Activity.RESULT_OK, new Intent().putExtras(props));
            finish();
        }
    }
}
