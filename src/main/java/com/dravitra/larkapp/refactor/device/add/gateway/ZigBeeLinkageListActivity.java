/*
 * Shows a gateway's linkages, identified by the 'dsn' extra, and sends the user to
 * ZigBeeLinkageEditActivity to add or edit one. The presenter loads the list and reports it
 * through showLinkageData. Toggling a row's enable switch asks the presenter to change it, and its
 * success or failure callback updates the rows. When the edit screen returns OK, a reported
 * deletion is applied locally; otherwise the whole list is reloaded.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larksdkcommon.device.LinkageSceneBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigBeeLinkageListAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;
import com.dravitra.larkapp.refactor.device.add.gateway.presenter.ZigBeeLinkageListPresenter;
import com.dravitra.larkapp.refactor.device.add.gateway.view.ZigBeeLinkageListView;

import java.util.List;

public class ZigBeeLinkageListActivity extends BaseActivity<ZigBeeLinkageListPresenter> implements ZigBeeLinkageListView {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private ZigBeeLinkageListAdapter mAdapter;
    /**
     * Read once in initDefault and passed to every presenter call and to the edit screen.
     */
    private String dsn;

    /**
     * Shared by the add and edit launches, so onActivityResult treats both results the same way.
     */
    private final int REQUEST_CODE_EDIT_LINKAGE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on dsn having been read in initDefault before this point.
        mPresenter.loadData(dsn);
    }

    @Override
    protected void initDefault() {
        super.initDefault();

        dsn = getIntent().getExtras().getString("dsn");

        mAdapter = new ZigBeeLinkageListAdapter(R.layout.item_zigbee_linkage_list, new ZigBeeLinkageListAdapter.OnEnableChangedListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
                // Only user presses reach the presenter; switches set while rows are being bound
                // are ignored.
                if (buttonView.isPressed()) {
                    Log.d(TAG, "onCheckedChanged: ");
                    mPresenter.changeEnable(dsn, mAdapter.getItem(position), isChecked);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The empty placeholder acts as an add button and is subject to the same five-item limit.
        mAdapter.setEmptyView(R.layout.zigbee_linkage_list_empty);
        mAdapter.getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appBarRightIvClicked();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ZigBeeLinkageBean data = (ZigBeeLinkageBean) adapter.getItem(position);

                Bundle bundle = new Bundle();
                bundle.putString("dsn", dsn);
                bundle.putSerializable("linkage", data);

                // The edit screen receives the tapped bean itself, whereas new linkages get an
                // empty bean.
                ActivityUtils.startActivityForResult(bundle, ZigBeeLinkageListActivity.this, ZigBeeLinkageEditActivity.class, REQUEST_CODE_EDIT_LINKAGE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_linkage_list;
    }

    @Override
    public void showLinkageData(List<ZigBeeLinkageBean> listBeans) {
        Log.d(TAG, "showLinkageData: " + listBeans.size());
        mAdapter.setNewData(listBeans);
    }

    @Override
    public void enableUpdateSuccess(LinkageSceneBean linkageSceneBean) {
        // Matches by scene id and does not stop at the first hit, so every row with that id is
        // updated. An enable value of 1 means on; any other value means off.
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            ZigBeeLinkageBean item = mAdapter.getItem(i);

            if (item.getSceneId().equals(linkageSceneBean.getScene_id())) {
                item.setEnable(linkageSceneBean.getEnable() == 1 ? true : false);

                mAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void enableUpdateFailed() {
        // No bean is changed here, unlike on the success path; every row is simply redrawn from
        // the adapter's data.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * right top icon
     */
    @Override
    protected void appBarRightIvClicked() {
        //已经超过5条
        if (mAdapter.getItemCount() >= 5) {
            showError(getString(R.string.zigbee_linkage_count_out));
            return;
        }

        // An empty bean marks a new linkage, and it travels under the same keys as an edited one.
        ZigBeeLinkageBean linkageBean = new ZigBeeLinkageBean();

        Bundle bundle = new Bundle();
        bundle.putString("dsn", dsn);
        bundle.putSerializable("linkage", linkageBean);
        ActivityUtils.startActivityForResult(bundle, this, ZigBeeLinkageEditActivity.class, REQUEST_CODE_EDIT_LINKAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_CODE_EDIT_LINKAGE) {
            return;
        }

        // Cancelled edits change nothing and skip the reload.
        if (resultCode != RESULT_OK) {
            return;
        }

        //删除了一个item
        if (data != null) {
            // Example: a removedSceneId of 'a' with a row whose id is 'a' removes that row and
            // returns without reloading. A missing, empty or unmatched id falls through to the
            // reload.
            String removedSceneId = data.getStringExtra("removedSceneId");

            if (!TextUtils.isEmpty(removedSceneId)) {

                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    ZigBeeLinkageBean item = mAdapter.getData().get(i);
                    if (item.getSceneId().equals(removedSceneId)) {
                        //如果找到的话就直接删除
                        mAdapter.remove(i);
                        return;
                    }
                }
            }
        }

        // Reached after an add, an edit or an unmatched deletion; the presenter answers through
        // showLinkageData.
        mPresenter.loadData(dsn);
    }
}
