/*
 * Lists the nodes under a ZigBee gateway that the server says can take part in a linkage, then
 * lets the user pick one to choose a property. The gateway comes from the "dsn" extra and its
 * nodes are looked up for their pids. The "type" extra picks the lookup: 0 asks which products
 * support conditions, anything else which support actions. Tapping a node opens the property
 * picker with that node's dsn. Its result is passed back unchanged.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larkcore.api.LinkageDeviceSupportBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigBeeLinkageDeviceAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ZigBeeLinkageDeviceSelectActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private ZigBeeLinkageDeviceAdapter mAdapter;

    private static final int REQUEST_CODE_SELECT_PROPERTY = 1;

    /**
     * This is the gateway's dsn, set in initDefault from the extras. getList reads it to find the
     * gateway, so it must be set before getList runs.
     */
    private String dsn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getList();
    }

    private void getList() {
        // A missing "type" reads as 0 from Bundle.getInt, so the condition lookup is the default.
        int type = getIntent().getExtras().getInt("type");
        List<String> pidList = new ArrayList<>();

        // The cast assumes the dsn names a gateway. Each node must also be known to
        // MainActivity.getDevice, since its pid is read without a check.
        AylaDeviceGateway deviceGateway = (AylaDeviceGateway) LarkDeviceManager.getDevice(dsn);
        List<AylaDeviceNode> deviceList = deviceGateway.getNodes();
        for (AylaDeviceNode node : deviceList) {
            LarkDevice nodeDevice = MainActivity.getDevice(node.getDsn());
            // Several nodes of the same product add the same pid more than once. The filter below
            // still keeps each node once.
            pidList.add(nodeDevice.getPid());
        }
        Observable<LinkageDeviceSupportBean> observable = null;
        if (pidList.isEmpty()) {
            // With no nodes, no request is sent. The empty observable completes without emitting,
            // so the adapter is never filled and keeps showing its empty view, while doFinally
            // still removes the spinner.
            observable = Observable.empty();
        } else if (type == 0) {
            observable = LarkProductManager.getLinkageDeviceSupportCondition(pidList);
        } else {
            observable = LarkProductManager.getLinkageDeviceSupportAction(pidList);
        }
        Disposable subscribe = observable
                .doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                showLoading(null);
            }
        })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<LinkageDeviceSupportBean>() {
                    @Override
                    public void accept(LinkageDeviceSupportBean linkageDeviceSupportBean) throws Exception {
                        List<LarkDevice> list = new ArrayList<>();
                        // Gateway node order is kept. A node is listed when its pid matches any
                        // supported product; the break stops after the first match so it is never
                        // added twice.
                        for (AylaDeviceNode node : deviceList) {
                            LarkDevice nodeDevice = MainActivity.getDevice(node.getDsn());
                            for (String p : linkageDeviceSupportBean.getProducts()) {
                                if (p.equals(nodeDevice.getPid())) {
                                    list.add(nodeDevice);
                                    break;
                                }
                            }
                        }
                        // The supported list replaces the adapter's data. If the server supports
                        // none of the products, the empty view set in initDefault appears.
                        mAdapter.setNewData(list);
                    }
                }, new ErrorConsumer(ZigBeeLinkageDeviceSelectActivity.this));
        addDisposable(subscribe);
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        Bundle bundle = getIntent().getExtras();
        dsn = bundle.getString("dsn");
        mAdapter = new ZigBeeLinkageDeviceAdapter(R.layout.item_zigbee_linkage_select_device);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The empty view is shown whenever the adapter has no rows, including when the gateway has
        // no nodes or none are supported.
        mAdapter.setEmptyView(R.layout.device_empty);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LarkDevice larkDevice = (LarkDevice) adapter.getItem(position);
                // The copy keeps the caller's extras, such as "type" and "linkage", and only swaps
                // "dsn" from the gateway to the tapped node. The property picker therefore sees
                // the node, not the gateway.
                Bundle bundle1 = new Bundle(bundle);
                bundle1.putString("dsn", larkDevice.getDsn());
                ActivityUtils.startActivityForResult(bundle1, ZigBeeLinkageDeviceSelectActivity.this, ZigBeeLinkagePropertySelectActivity.class, REQUEST_CODE_SELECT_PROPERTY);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_device_select;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_PROPERTY && resultCode == RESULT_OK) {
            // The property picker's intent is forwarded as is. The condition-type screen stamps
            // condition_type onto this same intent before returning it further.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
