/*
 * Lets the user pick one trigger for a ZigBee linkage and returns it to the caller. initDefault
 * reads the "dsn", "triggerId" and "linkage" extras and wires the adapter and its click handler.
 * onCreate then builds the candidate list, disables entries that the linkage's actions already
 * use, and preselects one entry. The app-bar right button returns the chosen id with RESULT_OK.
 * Selection state lives on the beans themselves, which the adapter, the click listener and the
 * save handler all share.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.ZigBeeLinkageActionNotifySetSingleAdapter;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionTriggerBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;

import java.util.ArrayList;
import java.util.List;

public class ZigBeeLinkageNotifySelectActivity extends BaseActivity {


    private String dsn;
    /**
     * Trigger id from the caller's "triggerId" extra, 0 when absent; it only decides which entry
     * starts selected.
     */
    private long triggerId;
    /**
     * Linkage being edited; its existing trigger actions decide which candidates are disabled.
     */
    private ZigBeeLinkageBean linkageBean;


    private ZigBeeLinkageActionNotifySetSingleAdapter mAdapter;


    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Save button in the app bar; it is greyed out and made unclickable when no candidate could be
     * selected.
     */
    @BindView(R.id.tv_right)
    TextView mSaveTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // linkageBean and mAdapter must already be set after this call, so initDefault has to run
        // inside super.onCreate.
        super.onCreate(savedInstanceState);

        // The candidate list holds a single trigger with id 1.
        List<ZigBeeLinkageActionTriggerBean> beans = new ArrayList<>();

        ZigBeeLinkageActionTriggerBean actionTriggerBean = new ZigBeeLinkageActionTriggerBean(1L);
        beans.add(actionTriggerBean);

        // Records whether any entry ended up selected, across both passes below.
        boolean selected = false;
        for (ZigBeeLinkageActionTriggerBean bean : beans) {
            // Each entry starts selectable. It is disabled if an existing trigger action in the
            // linkage has the same id, and break stops at the first match.
            bean.setSelectable(true);

            for (ZigBeeLinkageActionBean actionBean : linkageBean.getActions()) {
                if (actionBean instanceof ZigBeeLinkageActionTriggerBean) {
                    if (bean.getId() == ((ZigBeeLinkageActionTriggerBean) actionBean).getId()) {
                        bean.setSelectable(false);
                        break;
                    }
                }
            }


            // Preselect the entry matching the incoming triggerId, but only if it is still
            // selectable. Example: triggerId 1 with no existing trigger action selects id 1. If
            // the linkage already has a trigger with id 1, that entry stays unselected.
            if (bean.isSelectable() && triggerId == bean.getId()) {
                bean.setSelected(true);
                selected = true;
            }
        }

        // Fallback when nothing matched: select the first selectable entry so that save has
        // something to return.
        if (!selected) {
            for (ZigBeeLinkageActionTriggerBean bean : beans) {
                if (bean.isSelectable()) {
                    bean.setSelected(true);
                    selected = true;
                    break;
                }
            }
        }

        mAdapter.setNewData(beans);

        // Every candidate is already in use, so saving is blocked.
        if (!selected) {
            mSaveTextView.setTextColor(ContextCompat.getColor(this, R.color.color_999999));
            mSaveTextView.setClickable(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zigbee_action_notify_select;

    }

    @Override
    protected void initDefault() {
        super.initDefault();
        // The caller must supply extras, because the reads below use the bundle directly.
        Bundle bundle = getIntent().getExtras();
        dsn = bundle.getString("dsn");
        triggerId = bundle.getLong("triggerId", 0);
        linkageBean = (ZigBeeLinkageBean) bundle.getSerializable("linkage");

        mAdapter = new ZigBeeLinkageActionNotifySetSingleAdapter(R.layout.item_zigbee_linkage_action_notify_set_single);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);

        // Single choice: tapping a disabled entry does nothing. Otherwise every entry is reset,
        // only the tapped position is marked selected, and the whole list is redrawn.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                ZigBeeLinkageActionTriggerBean bean = (ZigBeeLinkageActionTriggerBean) adapter.getItem(position);
                if (!bean.isSelectable()) {
                    return;
                }

                for (int i = 0; i < adapter.getData().size(); i++) {
                    ZigBeeLinkageActionTriggerBean actionTriggerBean = (ZigBeeLinkageActionTriggerBean) adapter.getItem(i);
                    actionTriggerBean.setSelected(i == position);
                }

                mAdapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    protected void appBarRightTvClicked() {
        // Takes the first selected entry. With none selected nothing happens and the screen stays
        // open.
        List<ZigBeeLinkageActionTriggerBean> beans =  mAdapter.getData();
        ZigBeeLinkageActionTriggerBean bestBean = null;
        for (ZigBeeLinkageActionTriggerBean bean : beans) {
            if (bean.isSelected()) {
                bestBean = bean;
                break;
            }
        }

        if (bestBean != null) {
            Bundle bundle = new Bundle();
            // A new bean built from the id alone goes back under the "trigger" key.
            bundle.putSerializable("trigger", new ZigBeeLinkageActionTriggerBean(bestBean.getId()));

            setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
            finish();
        }
    }


}
