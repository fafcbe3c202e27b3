/*
 * Shows the account's rule-engine rules as a switchable list and opens the editor for new or
 * existing rules. Rule data arrives through the default EventBus: a sticky "RawDataReceived"
 * string makes onRawDataReceived pull rules from MainActivity, decode them with RuleEngineCoder
 * and hand them to the adapter. Toggling a row's switch sends an enable/disable request. A
 * successful request patches only that row, while a failed one re-binds the rows so the switch
 * falls back. An editor result of RESULT_OK posts "REQUESTED_LOAD_DATA" instead of changing the
 * list here, and the host's TwinklingRefreshLayout is switched so pull-to-refresh works only at
 * the top of the list.
 */
package com.dravitra.larkapp.refactor.smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaRule;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.peltebex.larksdkcommon.ruleengine.LarkRuleEngineManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.adapter.RuleEngineListAdapter;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineBean;
import com.dravitra.larkapp.refactor.widget.BaseFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RuleEngineFragment extends BaseFragment<RuleEngineEditPresenter> implements SmartFunction {
    /**
     * Shared by the add and edit paths, so onActivityResult can't tell which one finished.
     */
    private final int REQUEST_CODE_EDIT_SMART = 0x10;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.content)
    View containerView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Supplied by the host through the constructor and never created here; refresh is turned on
     * only while the list can't scroll further up, or when there are no rules.
     */
    private TwinklingRefreshLayout refreshLayout;

    private RuleEngineListAdapter mSmartListAdapter;

    public RuleEngineFragment(TwinklingRefreshLayout refreshLayout){
        this.refreshLayout = refreshLayout;
    }

    /** As the system recreates it (e.g. with its activity); it then uses the parent SmartFragment's refresh layout. */
    public RuleEngineFragment() {
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (refreshLayout == null) {
            refreshLayout = ((SmartFragment) getParentFragment()).refreshLayout;
        }
        // Registering here, together with the sticky subscriber below, delivers the last sticky
        // String posted on the default bus as soon as the view is ready, so rules loaded before
        // this fragment existed still show.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views go away, so no event reaches the released emptyView,
        // containerView or mRecyclerView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initDefault() {
        mSmartListAdapter = new RuleEngineListAdapter(R.layout.item_rule_engine_list, new RuleEngineListAdapter.OnEnableChangedListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked, int position) {
                // isPressed is true only for a touch, so switches that are set while rows are
                // bound don't fire an enable request.
                if (compoundButton.isPressed()){
                    Log.d(TAG, "onCheckedChanged: ");
                    changeEnable(mSmartListAdapter.getItem(position), isChecked);
                }
            }
        });
        // One header sits ahead of the rule rows, which is why enableUpdateSuccess offsets row
        // positions by getHeaderLayoutCount.
        mSmartListAdapter.addHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.layout_linkage_list_header, null, false));
        mSmartListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RuleEngineBean bean = (RuleEngineBean) adapter.getItem(position);
                Bundle bundle = new Bundle();
                // The clicked bean goes to the editor under "rule"; the editor's RESULT_OK is
                // handled in onActivityResult.
                bundle.putSerializable("rule", bean);
                Intent intent = new Intent(getContext(), RuleEngineEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_EDIT_SMART);
            }
        });
    }

    private void changeEnable(RuleEngineBean bean, boolean enabled) {
        // Loading is shown on subscribe and dismissed in doFinally, which runs after success,
        // after error and on disposal.
        addDisposable(LarkRuleEngineManager.enableDisableRuleEngine(bean.getAylaRule(), enabled)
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
                        .subscribe(new Consumer<AylaRule>() {
                            @Override
                            public void accept(AylaRule aylaRule) throws Exception {
                                //更新成功，不用重新请求server，直接修改列表该项信息
                                showToast(R.string.updated_success);
                                enableUpdateSuccess(aylaRule);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                //更新失败，恢复CheckBox状态
                                enableUpdateFailed();
                            }
                        })
        );
    }

    /**
     * Matches rows by rule UUID and copies the enabled flag the server returned. The loop has no
     * break, so every row with that UUID is updated. With one header and a match at data index 2,
     * adapter row 3 is redrawn.
     */
    private void enableUpdateSuccess(AylaRule aylaRule) {
        for (int i = 0; i < mSmartListAdapter.getData().size(); i++) {
            RuleEngineBean bean = mSmartListAdapter.getItem(i);
            if (bean.getAylaRule().getUUID().equals(aylaRule.getUUID())) {
                bean.setEnabled(aylaRule.getEnabled());
                mSmartListAdapter.notifyItemChanged(mSmartListAdapter.getHeaderLayoutCount() + i);
            }
        }
    }

    /**
     * A failed request leaves the bean's enabled flag untouched, so re-binding every row puts each
     * switch back to its stored state.
     */
    public void enableUpdateFailed() {
        mSmartListAdapter.notifyDataSetChanged();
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

                // canScrollVertically(-1) is false only at the top, so after scrolling down to the
                // third row, refresh stays off until the list is back at the first row.
                boolean canScrollUp = recyclerView.canScrollVertically(-1);
                refreshLayout.setEnableRefresh(!canScrollUp);
            }
        });
        // Must run after initDefault, which creates mSmartListAdapter.
        mSmartListAdapter.bindToRecyclerView(mRecyclerView);
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rule_engine, container, false);
    }

    @OnClick(R.id.smart_add)
    void handleAdd() {
        // Counts rule rows only, not the header; with 10 rules already listed, the add is refused
        // with an error.
        if (mSmartListAdapter.getData().size() >= 10) {
            showError(getString(R.string.zigbee_linkage_count_out));
            return;
        }
        // A new rule starts with no AylaRule and enabled, and goes through the same editor and
        // request code as an edit.
        RuleEngineBean bean = new RuleEngineBean(null);
        bean.setEnabled(true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("rule", bean);
        Intent intent = new Intent(getContext(), RuleEngineEditActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_EDIT_SMART);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_SMART && resultCode == Activity.RESULT_OK) {
            // This fragment's own subscriber ignores this string, so the list changes only when a
            // later "RawDataReceived" arrives.
            EventBus.getDefault().post("REQUESTED_LOAD_DATA");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRawDataReceived(String content) {
        // Any other String on the bus, "REQUESTED_LOAD_DATA" included, falls through and is
        // ignored.
        switch (content) {
            case "RawDataReceived":
                MainActivity activity = (MainActivity) getActivity();
                showData(MainActivity.getRuleEngineBeans());

                break;
        }
    }

    private void showData(List<AylaRule> list) {
        // Null and empty lists both show the empty view and re-enable pull-to-refresh, since there
        // is no list to scroll.
        if (list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
            refreshLayout.setEnableRefresh(true);
            return;
        }
        emptyView.setVisibility(View.GONE);
        containerView.setVisibility(View.VISIBLE);

        List<RuleEngineBean> data = new ArrayList<>();
        RuleEngineCoder coder = new RuleEngineCoder();

        for (AylaRule aylaRule : list) {
            data.add(coder.decode(aylaRule));
        }

        // Replaces the whole list, so row positions follow the order of the incoming rules.
        mSmartListAdapter.setNewData(data);
    }

    @Override
    public void handleAddInstance() {
        handleAdd();
    }
}
