/*
 * Lists the devices that can take part in a rule, either as a condition ("type" 0) or as an action
 * ("type" 1). The product ids of all devices are collected, with only owned devices counted for
 * actions. The server is then asked which of those products support the role, and the full device
 * list is filtered to the matching products. Tapping a device opens
 * RuleEnginePropertySelectActivity with the incoming extras plus "dsn". A successful result is
 * forwarded to the caller and this screen finishes, unwinding the chain.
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
import com.peltebex.larkcore.api.LinkageDeviceSupportBean;
import com.peltebex.larkcore.product.LarkProductManager;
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

public class RuleEngineDeviceSelectActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * The adapter shows the filtered LarkDevice list, and its empty view covers the cases where
     * nothing matches.
     */
    private ZigBeeLinkageDeviceAdapter mAdapter;

    /**
     * Matched in onActivityResult to recognise the property screen's result.
     */
    private static final int REQUEST_CODE_SELECT_PROPERTY = 1;//选择属性请求Code

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getList();
    }

    private void getList() {
        //获取Bundle
        Bundle extras = getIntent().getExtras();
        // A missing "type" extra reads as 0, so the screen then behaves as condition selection.
        int type = extras.getInt("type");
        List<String> pids = new ArrayList<>();
        //获取所有设备
        List<LarkDevice> list = MainActivity.getAllDevices();
        for (LarkDevice larkDevice : list) {
            //获取动作需要判断授权
            if (type == 1 && !larkDevice.getAylaDevice().amOwner()) {
                continue;
            }
            // Devices of the same product add the same pid more than once; the list is sent as it
            // is.
            pids.add(larkDevice.getPid());
        }
        Observable<LinkageDeviceSupportBean> observable;
        // With no pids, Observable.empty completes without an item. The subscriber never runs, the
        // list stays empty, and doFinally still hides the loading indicator.
        if (pids.isEmpty()) {
            //无设备
            observable = Observable.empty();
        } else {
            // Role code 1 is sent for conditions (type 0), and 2 for every other type.
            observable = LarkProductManager.getRuleEngineDeviceSupport(pids, type == 0 ? 1 : 2);
        }
        //获取支持的产品
        addDisposable(observable
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(null);
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<LinkageDeviceSupportBean>() {
                    @Override
                    public void accept(LinkageDeviceSupportBean bean) throws Exception {
                        List<LarkDevice> listDevice = new ArrayList<>();
                        // The device list is read again at response time, so the ownership filter
                        // has to be applied a second time.
                        for (LarkDevice deviceItem : MainActivity.getAllDevices()) {
                            // "dsns" holds the supported product ids and is compared with each
                            // device's pid, not its dsn.
                            List<String> dsns = bean.getProducts();
                            // A null product list adds no devices, so an empty list is set and the
                            // empty view appears.
                            if (dsns != null) {
                                boolean isExist = false;
                                for (String dsn : dsns) {
                                    if (dsn.equals(deviceItem.getPid())) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    continue;
                                }
                                //获取动作需要判断授权
                                if (type == 1 && !deviceItem.getAylaDevice().amOwner()) {
                                    continue;
                                }
                                listDevice.add(deviceItem);
                            }
                        }
                        // The filtered devices replace the adapter contents in the order of the
                        // full device list.
                        mAdapter.setNewData(listDevice);
                    }
                }, new ErrorConsumer(this)));
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        //获取Bundle
        Bundle extras = getIntent().getExtras();

        mAdapter = new ZigBeeLinkageDeviceAdapter(R.layout.item_zigbee_linkage_select_device);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The layout shown whenever the adapter holds no devices, including before the response
        // arrives.
        mAdapter.setEmptyView(R.layout.device_empty);
        //条目点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LarkDevice item = (LarkDevice) adapter.getItem(position);
                //将DSN传入
                Bundle newBundle = new Bundle(extras);
                newBundle.putString("dsn", item.getDsn());
                //前往选择属性界面
                ActivityUtils.startActivityForResult(newBundle, RuleEngineDeviceSelectActivity.this,
                        RuleEnginePropertySelectActivity.class, REQUEST_CODE_SELECT_PROPERTY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful property selection closes this screen, and its data passes upward
        // unchanged.
        if (requestCode == REQUEST_CODE_SELECT_PROPERTY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_device_select;
    }
}
