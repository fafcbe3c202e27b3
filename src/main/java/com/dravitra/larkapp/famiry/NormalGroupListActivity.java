/*
 * Shows the normal groups cached by MainActivity and lets the user open, delete or add one.
 * Tapping a row opens NormalGroupEditActivity with that group's key. A confirmed delete calls
 * LarkGroupManager and removes the row only after it succeeds. The add button opens
 * NormalGroupAddActivity. After a delete, or after either child screen returns RESULT_OK, the
 * screen posts "REQUESTED_LOAD_DATA" on EventBus and sets its own RESULT_OK so that its caller can
 * reload. A sticky "RawDataReceived" message re-reads the cached groups.
 */
package com.dravitra.larkapp.famiry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.famiry.wedget.NormalGroupListAdapter;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.widget.CustomListView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NormalGroupListActivity extends BaseActivity {
    /**
     * One request code is shared by the add and edit screens, so a single check in
     * onActivityResult handles both.
     */
    private static final int REQUESTED_ADD_DEVICE = 256;
    @BindView(R.id.recycler_view)
    CustomListView mRecyclerView;

    private NormalGroupListAdapter mGroupItemAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the adapter to exist already, so initDefault must have run during
        // super.onCreate.
        mGroupItemAdapter.setNewData(MainActivity.getNormalGroups());
        // The subscriber is sticky, so registering delivers the most recent sticky String at once;
        // if that string is "RawDataReceived", the list is refreshed again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_normal_group_list;
    }

    @Override
    protected void initDefault() {
        mGroupItemAdapter = new NormalGroupListAdapter(new NormalGroupListAdapter.Callback() {
            @Override
            public void onClicked(int position) {
                Intent intent = new Intent(NormalGroupListActivity.this, NormalGroupEditActivity.class);
                // The group is identified to the edit screen only by its key, under the extra
                // "groupKey".
                intent.putExtra("groupKey", mGroupItemAdapter.getData().get(position).getGroupResultBean().getKey());
                startActivityForResult(intent ,REQUESTED_ADD_DEVICE);
            }

            @Override
            public void onDeleted(final int position) {
                // Deletion happens only on the positive button; cancel just dismisses the dialog.
                new AlertDialog.Builder(NormalGroupListActivity.this)
                        .setMessage(R.string.confirm_deletion)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteGroup(position);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        });
        mRecyclerView.setAdapter(mGroupItemAdapter);
    }

    private void deleteGroup(final int position) {
        // Deletes by group key. The loading indicator appears on subscribe and is hidden in
        // doFinally whether the call succeeds or fails.
        addDisposable(LarkGroupManager.deleteGroup(mGroupItemAdapter.getData().get(position).getGroupResultBean().getKey())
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
        .subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // The local row is removed only after the server call succeeds, using the position
                // captured when the dialog opened.
                mGroupItemAdapter.remove(position);
                EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                setResult(RESULT_OK);
            }
        }, new ErrorConsumer(NormalGroupListActivity.this)));
    }

    @OnClick(R.id.add_onekey)
    void add() {
        // Closes any swipe menu left open so it is not still showing when the user returns.
        SwipeMenuLayout swipeMenuLayout = SwipeMenuLayout.getViewCache();
        if(null != swipeMenuLayout) {
            swipeMenuLayout.smoothClose();
        }

        startActivityForResult(new Intent(NormalGroupListActivity.this ,NormalGroupAddActivity.class) ,REQUESTED_ADD_DEVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen or another request code leaves the list and the result
        // untouched.
        if(requestCode == REQUESTED_ADD_DEVICE && resultCode == RESULT_OK) {
            EventBus.getDefault().post("REQUESTED_LOAD_DATA");
            setResult(RESULT_OK);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRawDataReceived(String message){
        // Only "RawDataReceived" is handled; every other string posted on the bus is ignored.
        switch (message){
            case "RawDataReceived":
                mGroupItemAdapter.setNewData(MainActivity.getNormalGroups());
                break;
            default:
                break;
        }
    }
}
