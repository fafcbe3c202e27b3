/*
 * Shows one paged list of messages for the current user, either alarms or system messages, grouped
 * under day headers. newInstance stores the title and type as arguments, initDefault reads the
 * type and wires the list, adapter, divider and pull-to-refresh layout, and onActivityCreated
 * starts the first load. loadDate is the single path for the first load, pull-to-refresh and load
 * more. Page 1 resets maxId and the list, while later pages use nextPage and the saved maxId. Each
 * response is grouped by day and appended, and its size compared with pageSize decides whether
 * paging continues.
 */
package com.dravitra.larkapp.famiry.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.peltebex.larkcore.api.MessageListBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.famiry.adapters.MessageCenterListAdapter;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.trl)
    TwinklingRefreshLayout mTwinklingRefreshLayout;
    /**
     * Holds mixed header and message rows; its data is cleared on a page-1 response and appended
     * to otherwise.
     */
    private MessageCenterListAdapter adapter;
    /**
     * In loadDate, 2 selects the system-message filter and any other value selects the alarm
     * filter.
     */
    private int type;
    /**
     * A transparent 10dp gap kept in a field so loadDate can attach it once and remove it when a
     * response yields no rows.
     */
    private HorizontalDividerItemDecoration itemDecoration;
    /**
     * A response holding fewer messages than this is treated as the last page.
     */
    private static final int pageSize = 30;
    /**
     * Set to pi + 1 only after a full page arrives; load more requests this page.
     */
    private int nextPage;
    /**
     * Taken from the page-1 response and sent with every later page request; page 1 itself sends
     * null.
     */
    private String maxId;
    /**
     * Inflated once in initDefault and shown at the end of the list after a short page.
     */
    private View mFooterView;

    /**
     * The "title" and "type" keys are read back by initDefault and by MessageListActivity's page
     * titles, so create this fragment only through here.
     */
    public static MessageCenterFragment newInstance(String title, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("type", type);
        MessageCenterFragment messageCenterFragment = new MessageCenterFragment();
        messageCenterFragment.setArguments(bundle);
        return messageCenterFragment;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the refresh header for the first load; the doFinally in loadDate closes it when
        // the request ends.
        mTwinklingRefreshLayout.startRefresh();
        loadDate(1);
    }

    @Override
    protected View generateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_message_center, container, false);
    }

    @Override
    protected void initDefault() {
        // Fails if arguments are absent, so the fragment must come from newInstance.
        type = getArguments().getInt("type");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no data; rows arrive only through addData in loadDate.
        adapter = new MessageCenterListAdapter(R.layout.item_message_center_body, R.layout.item_message_center_head, null);
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.setEmptyView(R.layout.sms_alarm_empty);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the expand_tv child toggles a row; flipping the flag and notifying that one
                // position rebinds just that row.
                if (view.getId() == R.id.expand_tv) {
                    MessageCenterListAdapter.MessageCenterBean bean = (MessageCenterListAdapter.MessageCenterBean) adapter.getItem(position);
                    bean.setExpanded(!bean.isExpanded());
                    adapter.notifyItemChanged(position);
                }
            }
        });
        mTwinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts at page 1, which clears the list when the response
                // arrives.
                loadDate(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load more requests the page recorded after the last full response.
                loadDate(nextPage);
            }
        });
        CustomSinaRefreshView headerView = new CustomSinaRefreshView(getContext());
        headerView.setPullDownStr(getString(R.string.pull_down_to_refresh));
        headerView.setReleaseRefreshStr(getString(R.string.release_to_update));
        headerView.setRefreshingStr(getString(R.string.loading));
        mTwinklingRefreshLayout.setHeaderView(headerView);
        CustomLoadingView loadingView = new CustomLoadingView(getContext());
        loadingView.setRefreshingStr(getString(R.string.loading));
        mTwinklingRefreshLayout.setBottomView(loadingView);
        // Load more starts disabled; after each response loadDate sets auto load more according to
        // the page size.
        mTwinklingRefreshLayout.setEnableLoadmore(false);
        // Built here but attached only by loadDate once a response adds rows.
        itemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(android.R.color.transparent)
                .size(SizeUtils.dp2px(10))
                .showLastDivider()
                .build();
        // Reused on every page; loadDate removes all footers before deciding whether to add it, so
        // it never appears twice.
        mFooterView = LayoutInflater.from(mRecyclerView.getContext()).inflate(R.layout.item_footer, null);
    }

    /**
     * pi is a 1-based page number. The request carries the user's uuid, the page, pageSize, maxId
     * for pages after the first, the language tag and a message-type filter chosen by type.
     */
    private void loadDate(int pi) {
        addDisposable(LarkProductManager.getMessages(
                LarkUserManager.getAylaUser().getUuid(),
                pi,
                pageSize,
                pi == 1 ? null : maxId,
                Controller.transferTagLanguage(),
                type == 2 ? "f_msg_type:system_msg" : "f_msg_type:alarm_msg")
                .doFinally(new Action() {
                    // Runs after success and after error alike, so both the refresh header and the
                    // load-more footer close whichever gesture started the request.
                    @Override
                    public void run() throws Exception {
                        mTwinklingRefreshLayout.finishRefreshing();
                        mTwinklingRefreshLayout.finishLoadmore();
                    }
                })
                .subscribe(new Consumer<MessageListBean>() {
                    @Override
                    public void accept(MessageListBean messageListBean) throws Exception {
                        // A page-1 response resets state: it records maxId, raises the stored last
                        // message id, empties the list and clears the new-message flag.
                        if (pi == 1) {
                            maxId = messageListBean.getMax_id();
                            try {
                                // Ids are compared as integers, so a stored "40" and maxId "55"
                                // store "55", while a stored "60" is kept. If either string is
                                // null or not an integer, the catch stores maxId unconditionally.
                                if (Integer.valueOf(Controller.getLastMsgId()) < Integer.valueOf(maxId)) {
                                    Controller.setLastMsgId(maxId);
                                }
                            } catch (Exception e) {
                                Controller.setLastMsgId(maxId);
                            }
                            adapter.getData().clear();
                            Controller.setMsgHasNew(false);
                        }
                        // LinkedHashMap keeps days in the order their first message appears, so
                        // response order survives the grouping.
                        Map<String, List<MessageListBean.MsgListBean>> typeMap = new LinkedHashMap<>();
                        // Day keys use the device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        for (MessageListBean.MsgListBean e : messageListBean.getMsg_list()) {
                            // event_time is in seconds, hence the multiplication; 86400 becomes
                            // 86400000 ms and formats as "02/01/1970" in UTC.
                            String dateStr = sdf.format(new Date(e.getEvent_time() * 1000L));
                            if (typeMap.containsKey(dateStr)) {
                                typeMap.get(dateStr).add(e);
                            } else {
                                List<MessageListBean.MsgListBean> list = new ArrayList<>();
                                list.add(e);
                                typeMap.put(dateStr, list);
                            }
                        }
                        // The loop keeps overwriting, so headBean ends as the last header in the
                        // list. It is null on page 1 because the data was just cleared.
                        MessageCenterListAdapter.MessageCenterBean headBean = null;
                        for (MessageCenterListAdapter.MessageCenterBean e : adapter.getData()) {
                            if (e.isHeader) {
                                headBean = e;
                            }
                        }
                        List<MessageCenterListAdapter.MessageCenterBean> temp = new ArrayList<>();
                        for (String key : typeMap.keySet()) {
                            // A day equal to the last shown header gets no second header, so a day
                            // split across two pages continues under its existing header.
                            if (headBean == null || !headBean.header.equals(key)) {
                                MessageCenterListAdapter.MessageCenterBean newHeadBean = new MessageCenterListAdapter.MessageCenterBean(true, key);
                                temp.add(newHeadBean);
                            }
                            for (MessageListBean.MsgListBean e : typeMap.get(key)) {
                                MessageCenterListAdapter.MessageCenterBean bean = new MessageCenterListAdapter.MessageCenterBean(e);
                                temp.add(bean);
                            }
                        }
                        // Removes the gap when this response added no rows, even on later pages.
                        // Otherwise it is added only if none is attached, which keeps it from
                        // stacking.
                        if (temp.isEmpty()) {
                            mRecyclerView.removeItemDecoration(itemDecoration);
                        } else if (mRecyclerView.getItemDecorationCount() == 0) {
                            mRecyclerView.addItemDecoration(itemDecoration);
                        }
                        adapter.addData(temp);
                        adapter.removeAllFooterView();
                        // With pageSize 30, a page of 12 messages ends paging: load more turns off
                        // and the footer appears. A full page of 30 keeps auto load more on and
                        // sets nextPage to pi + 1.
                        if (messageListBean.getMsg_list().size() < pageSize) {
                            mTwinklingRefreshLayout.setEnableLoadmore(false);
                            mTwinklingRefreshLayout.setAutoLoadMore(false);
                            adapter.addFooterView(mFooterView);
                        } else {
                            mTwinklingRefreshLayout.setAutoLoadMore(true);
                            nextPage = pi + 1;
                        }
                    }
                }, new ErrorConsumer(this)));
    }
}
