/*
 * Lets the user pick the kind of action for a ZigBee linkage, either a notification or a device
 * action, and passes the choice back to the caller. onCreate fetches the action types for the
 * device named by the "dsn" extra and keeps only types 1 and 2. initDefault builds the list and,
 * on tap, starts the matching picker. The picker's result is passed on unchanged except for an
 * added "action_type" of 1 or 2, after which this screen closes with RESULT_OK.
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
import com.peltebex.larkcore.api.LinkageActionTypeBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigBeeLinkageActionTypeAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionTypeBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ZigBeeLinkageActionTypeSelectActivity extends BaseActivity {

    /**
     * Request codes for the two pickers; onActivityResult maps them back to action_type 1 and 2.
     */
    private static final int REQUEST_CODE_NOTIFY = 1;
    private static final int REQUEST_CODE_DEVICE = 2;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private ZigBeeLinkageActionTypeAdapter mAdapter;

    /**
     * The linkage being edited, read from the "linkage" extra in initDefault.
     */
    private ZigBeeLinkageBean mLinkageBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_action_type_select;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getIntent().getExtras();
        // The device must be known to MainActivity under the given dsn, since its pid selects
        // which action types are fetched.
        LarkDevice device = MainActivity.getDevice(bundle.getString("dsn"));
        // The loading indicator is shown on subscribe and dismissed in doFinally, so it closes on
        // both success and error.
        Disposable subscribe = LarkProductManager.getLinkageActionTypes(device.getPid(), Controller.transferServerLanguage())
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
            }).subscribe(new Consumer<LinkageActionTypeBean>() {
                @Override
                public void accept(LinkageActionTypeBean linkageActionTypeBean) throws Exception {
                    List<ZigBeeLinkageActionTypeBean> list = new ArrayList<>();
                    for (LinkageActionTypeBean.ActionsBean bean : linkageActionTypeBean.getActions()) {
                        int type = bean.getType();
                        // Only notify (1) and device (2) actions are offered and other types are
                        // dropped; for example, actions of types 1, 3 and 2 become a two-row list.
                        if (type != 1 && type != 2) {
                            continue;
                        }
                        ZigBeeLinkageActionTypeBean actionTypeBean = new ZigBeeLinkageActionTypeBean(bean);
                        list.add(actionTypeBean);
                    }
                    // mAdapter must already exist, as built in initDefault, by the time this list
                    // arrives.
                    mAdapter.setNewData(list);
                }
            }, new ErrorConsumer(this));
        addDisposable(subscribe);
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        final Bundle bundle = getIntent().getExtras();
        mLinkageBean = (ZigBeeLinkageBean) bundle.getSerializable("linkage");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ZigBeeLinkageActionTypeAdapter(R.layout.item_zigbee_linkage_condition_type);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ZigBeeLinkageActionTypeBean item = (ZigBeeLinkageActionTypeBean) adapter.getItem(position);
                int type = item.getActionsBean().getType();
                // Notify passes the incoming extras on as they are. Device copies them and adds
                // type 1, so the shared bundle stays untouched for later taps.
                if (type == 1) {
                    //notify
                    ActivityUtils.startActivityForResult(bundle, ZigBeeLinkageActionTypeSelectActivity.this, ZigBeeLinkageNotifySelectActivity.class, REQUEST_CODE_NOTIFY);
                } else if (type == 2) {
                    //device
                    Bundle bundle2 = new Bundle(bundle);
                    bundle2.putInt("type", 1);
                    ActivityUtils.startActivityForResult(bundle2, ZigBeeLinkageActionTypeSelectActivity.this, ZigBeeLinkageDeviceSelectActivity.class, REQUEST_CODE_DEVICE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is the picker's result, passed on with an action_type naming which picker produced
        // it; a cancelled picker leaves this screen open.
        if (requestCode == REQUEST_CODE_NOTIFY && resultCode == RESULT_OK) {
            data.putExtra("action_type", 1);
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CODE_DEVICE && resultCode == RESULT_OK) {
            data.putExtra("action_type", 2);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
