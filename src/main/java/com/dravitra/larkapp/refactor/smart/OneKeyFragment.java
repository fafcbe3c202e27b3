/*
 * Lists one-key smart groups and lets a tap switch a whole group on or off, or open the group's
 * editor. The list is filled from MainActivity.getSmartGroups() when the string "RawDataReceived"
 * arrives on EventBus. When the add or edit screen returns OK, the fragment posts
 * "REQUESTED_LOAD_DATA" to ask for fresh data. Pull-to-refresh belongs to a parent
 * TwinklingRefreshLayout; this fragment enables it only while the list is at its top or empty. A
 * flag blocks new taps while a group command is running.
 */
package com.dravitra.larkapp.refactor.smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.FunctionModel;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.smart.add.SmartAddActivity;
import com.dravitra.larkapp.refactor.smart.edit.BgSelectActivity;
import com.dravitra.larkapp.refactor.smart.edit.SmartEditActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneKeyFragment extends BaseFragment implements SmartFunction {

    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.content)
    View containerView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private SmartListAdapter mSmartListAdapter;
    /**
     * True from subscription until the switch command terminates or is disposed. Item taps during
     * that window only show an error.
     */
    private boolean isControlleling;

    /**
     * Shared by the add and edit screens, so RESULT_OK from either one triggers the same reload.
     */
    private final int REQUEST_CODE_EDIT_SMART = 0x10;

    private TwinklingRefreshLayout refreshLayout;

    /**
     * The refresh layout belongs to the parent and is toggled from here.
     */
    public OneKeyFragment(TwinklingRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /** As the system recreates it (e.g. with its activity); it then uses the parent SmartFragment's refresh layout. */
    public OneKeyFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null only when the fragment was built with the no-argument constructor. In that case the
        // parent must be a SmartFragment, or the cast throws.
        if (refreshLayout == null) {
            refreshLayout = ((SmartFragment) getParentFragment()).refreshLayout;
        }
        // Paired with unregister in onDestroyView. Because the subscriber is sticky, a
        // "RawDataReceived" string that was posted as sticky before registration is delivered
        // immediately.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initDefault() {
        mSmartListAdapter = new SmartListAdapter(R.layout.item_smart);
        // One header row sits above the items. It is inflated without a parent, so layout params
        // declared on its XML root are not applied.
        mSmartListAdapter.addHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.layout_smart_list_header, null, false));
        mSmartListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores taps while a previous group command is still running.
                if (isControlleling) {
                    showError(getString(R.string.not_too_fast));
                    return;
                }
                SmartListBean smartListBean = (SmartListBean) adapter.getItem(position);
                // A group with no devices has nothing to switch, so the tap opens the editor
                // instead.
                if (smartListBean.getGroupResultBean().getDeviceCount() == 0) {
                    handleJumpEdit(smartListBean.getGroupResultBean().getKey());
                    return;
                }
                final int action = smartListBean.getAction();
                // The item's action picks the value. Action 0 sends "0" and the toast uses
                // scene_close; any other value, for example 1, sends "1" and the toast uses
                // scene_open.
                boolean poweron = action != 0;
                Disposable disposable = FunctionModel.updateGroupProperty(smartListBean, "Switch_Control", poweron ? "1" : "0")
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                isControlleling = true;
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                isControlleling = false;
                            }
                        })
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                showToast(String.format(getString(R.string.success_operate),
                                        getString(action == 0 ? R.string.scene_close : R.string.scene_open)));
                            }
                        }, new ErrorConsumer(OneKeyFragment.this));
                // Tracked so the request is disposed together with the fragment. Disposal also
                // runs doFinally, which clears the flag.
                addDisposable(disposable);
            }
        });

        // Child clicks come from the edit view registered in convert. They always open the editor,
        // even for groups that have devices.
        mSmartListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SmartListBean smartListBean = (SmartListBean) adapter.getItem(position);
                handleJumpEdit(smartListBean.getGroupResultBean().getKey());
            }
        });
    }

    private void handleJumpEdit(int groupKey) {
        Intent intent = new Intent(getContext(), SmartEditActivity.class);
        intent.putExtra("groupKey", groupKey);
        // Started for a result so that a successful save can trigger a reload in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_EDIT_SMART);

    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(-1) is true while the list can still move up. Refresh is
                // therefore enabled only at the top, and the setting is recalculated on each
                // scroll-state change.
                boolean top = recyclerView.canScrollVertically(-1);
                refreshLayout.setEnableRefresh(!top);
            }
        });
        // Attaches the adapter, header included, to the list.
        mSmartListAdapter.bindToRecyclerView(mRecyclerView);
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onekey, container, false);
    }

    @OnClick(R.id.smart_add)
    void handleAdd() {
        startActivityForResult(new Intent(getContext(), SmartAddActivity.class), REQUEST_CODE_EDIT_SMART);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_SMART && resultCode == Activity.RESULT_OK) {
            // A plain, non-sticky post. This fragment's own String subscriber also receives it and
            // ignores it in the default branch.
            EventBus.getDefault().post("REQUESTED_LOAD_DATA");
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRawDataReceived(String event) {
        // Only "RawDataReceived" is handled. The list is read from MainActivity's static accessor,
        // not from the event itself.
        switch (event) {
            case "RawDataReceived":
                MainActivity mainActivity = (MainActivity) getActivity();
                showData(MainActivity.getSmartGroups());
                break;
            default:
                break;
        }

    }

    private void showData(List<SmartListBean> smartGroups) {
        // A null or empty list shows the empty view and re-enables pull-to-refresh, because there
        // is no list that could report being at its top.
        if (smartGroups == null || smartGroups.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
            refreshLayout.setEnableRefresh(true);
        } else {
            emptyView.setVisibility(View.GONE);
            containerView.setVisibility(View.VISIBLE);
            // Replaces the adapter's data with the given list. Enabling refresh is then left to
            // the scroll listener.
            mSmartListAdapter.setNewData(smartGroups);
        }
    }

    @Override
    public void handleAddInstance() {
        // Behaves the same as tapping the add button.
        handleAdd();
    }

    /**
     * Each row shows a background image resolved from the group's image name, the device count,
     * the name, and an on/off label with its icon.
     */
    private static class SmartListAdapter extends BaseQuickAdapter<SmartListBean, BaseViewHolder> {


        public SmartListAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder holder, SmartListBean item) {
            holder.setImageResource(R.id.smart_item_iv, BgSelectActivity.name2Resource(item.getGroupImage()));
            holder.setText(R.id.device_count, String.valueOf(item.getGroupResultBean().getDeviceCount()));
            holder.setText(R.id.group_name_tv, item.getName());
            // Action 1 shows the power-on label and icon. Any other value shows power-off.
            holder.setText(R.id.control_tv, item.getAction() == 1 ? R.string.PowerOn_Group : R.string.PowerOff_Group);
            holder.setImageResource(R.id.control_iv, item.getAction() == 1 ? R.drawable.ic_onekey_item_on : R.drawable.ic_onekey_item_off);
            // Registers the edit view for the child-click listener set up in initDefault.
            holder.addOnClickListener(R.id.edit);
        }
    }
}
