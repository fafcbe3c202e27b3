/*
 * Shows one group's cards, either single devices or device groups, in a RecyclerView and turns
 * taps into device commands or navigation. `updateData` stores the list and pushes it to the
 * adapter when one exists. `initDefault` builds the adapter from the stored list and wires two
 * click listeners, and `refreshUI` attaches it, so it needs `initDefault` to have run first. A tap
 * on a card's child view toggles Switch_Control, showing the new state before the server answers
 * and restoring it on error. A tap on the card opens a gateway status screen, an H5 page or a
 * dialog for an empty group.
 */
package com.dravitra.larkapp.famiry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDatum;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.device.beans.AbstractCardItemBean;
import com.dravitra.larkapp.device.beans.DeviceGroupCardItemBean;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.device.beans.NormalDeviceCardItemBean;
import com.dravitra.larkapp.famiry.wedget.GroupDeviceAdapter;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.ZigbeeGatewayStatusActivity;
import com.dravitra.larkapp.refactor.group.device_group.CreateGroupChooseDeviceActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.refactor.widget.CustomOnDebouncingClickListener;
import com.dravitra.larkapp.widget.DevicesGroupManageDialog;
import com.dravitra.larkapp.widget.DownloaH5ZipDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GroupListItemFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Created in `initDefault` and null until then, which `updateData` and `notifyRefresh` check
     * before using it.
     */
    private GroupDeviceAdapter mAdapter;
    private int index;
    private String groupName;
    private int key;
    /**
     * The list the adapter shows; the switch toggles change the beans in it in place rather than
     * replacing them.
     */
    private List<AbstractCardItemBean> data;

    @Override
    protected void refreshUI() {
        super.refreshUI();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Binding must come before `setEmptyView(int)`, which inflates the empty layout against
        // the bound RecyclerView.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.family_list_empty);
    }

    @Override
    protected void initDefault() {
        Log.d(TAG, "initDefault: " + hashCode() + " " + groupName);
        // Uses whatever list `updateData` stored before the view was built, which may still be
        // null.
        mAdapter = new GroupDeviceAdapter(data);

        // Handles taps on a card's child view by toggling Switch_Control for that single device or
        // device group.
        CustomOnDebouncingClickListener itemChildClickListener = new CustomOnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View view) {
                try {
                    AbstractCardItemBean item = (AbstractCardItemBean) adapter.getItem(position);
                    if (item instanceof NormalDeviceCardItemBean) {
                        final LarkDevice bean = ((NormalDeviceCardItemBean) item).getLarkDevice();
                        // An offline device is never sent the command; the user only gets a toast.
                        if (LarkDeviceManager.queryDeviceOnlineState(bean.getDsn())) {
                            // Captured before subscribing because `doOnSubscribe` flips the bean
                            // first, and the error path needs the prior value.
                            final boolean oldSwitchState = bean.isSwitch_state();
                            // Sends the opposite of the shown state: a switch shown on sends 0,
                            // one shown off sends 1.
                            Disposable disposable = LarkDeviceManager.updateProperty(bean.getDsn(), "Switch_Control", bean.isSwitch_state() ? 0 : 1)
                                    .doOnSubscribe(new Consumer<Disposable>() {
                                        @Override
                                        public void accept(Disposable disposable) throws Exception {
                                            // Flips the local copy as soon as the request starts
                                            // and posts deviceChanged so cards redraw without
                                            // waiting for the reply.
                                            bean.setSwitch_state(!bean.isSwitch_state());
                                            EventBus.getDefault().post(new Events.deviceChanged(null));
                                        }
                                    })
                                    .doOnError(new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // On failure the saved state is put back and a second
                                            // deviceChanged event redraws the card.
                                            bean.setSwitch_state(oldSwitchState);
                                            EventBus.getDefault().post(new Events.deviceChanged(null));
                                        }
                                    })
                                    .doFinally(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            dismissLoading();
                                        }
                                    }).subscribe(new Consumer<AylaDatapoint>() {
                                        // Nothing to do on success because the bean already shows
                                        // the new state; on error `doOnError` rolls back before
                                        // ErrorConsumer reports it.
                                        @Override
                                        public void accept(AylaDatapoint aylaDatapoint) throws Exception {

                                        }
                                    }, new ErrorConsumer(GroupListItemFragment.this));
                            addDisposable(disposable);
                        } else {
                            showToast(getString(R.string.device_offline_and_inoperable));
                        }
                    } else if (item instanceof DeviceGroupCardItemBean) {
                        // A group missing its bean, result bean or device list is skipped without
                        // any message.
                        if (((DeviceGroupCardItemBean) item).getDeviceGroupBean() == null ||
                                ((DeviceGroupCardItemBean) item).getDeviceGroupBean().getGroupResultBean() == null ||
                                ((DeviceGroupCardItemBean) item).getDeviceGroupBean().getGroupResultBean().getDevices() == null) {
                            return;
                        }
                        final boolean oldState = ((DeviceGroupCardItemBean) item).getDeviceGroupBean().isSwitchState();
                        // Groups are addressed by their result key and take the value as the
                        // string "0" or "1", unlike the integer sent to a device; the local state
                        // is flipped on subscribe just as for devices.
                        Disposable disposable = LarkGroupManager.batchDatapointsUpdateSimple(((DeviceGroupCardItemBean) item).getDeviceGroupBean().getGroupResultBean().getKey(),
                                "Switch_Control", oldState ? "0" : "1")
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        ((DeviceGroupCardItemBean) item).getDeviceGroupBean().setSwitchState(!oldState);
                                        EventBus.getDefault().post(new Events.deviceChanged(null));
                                    }
                                }).subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {

                                    }
                                }, new DefaultErrorConsumer() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        // `super.accept` runs the default error handling first,
                                        // then the saved state is restored and the cards redrawn.
                                        super.accept(e);
                                        ((DeviceGroupCardItemBean) item).getDeviceGroupBean().setSwitchState(oldState);
                                        EventBus.getDefault().post(new Events.deviceChanged(null));
                                    }
                                });
                        addDisposable(disposable);
                    }
                } catch (Exception e) {
                    // Any exception here, such as a failed cast or a null bean, ends in a generic
                    // error message instead of a crash.
                    showError(getString(R.string.unknown_error));
                }
            }
        };

        // Hands the adapter, view and position to the shared child-click listener built above.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                itemChildClickListener.onClick(adapter, view, position);
            }
        });

        // Handles taps on a whole card: gateways, other devices and device groups each lead to a
        // different screen.
        CustomOnDebouncingClickListener itemClickListener = new CustomOnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View view) {
                try {
                    AbstractCardItemBean item = (AbstractCardItemBean) adapter.getItem(position);
                    if (item instanceof NormalDeviceCardItemBean) {
                        LarkDevice larkDevice = ((NormalDeviceCardItemBean) item).getLarkDevice();
                        if (larkDevice.isAylaDeviceGateway()) {
                            // The zigbeestatus extra is 1 when the gateway is online and 0
                            // otherwise, and the serial number is added again as dsn.
                            Intent zigbeegateway = ZigbeeGatewayStatusActivity.buildIntent(larkDevice.getDsn(), getContext(), ZigbeeGatewayStatusActivity.class);
                            if (LarkDeviceManager.queryDeviceOnlineState(larkDevice.getDsn())) {
                                zigbeegateway.putExtra("zigbeestatus", 1);
                            } else {
                                zigbeegateway.putExtra("zigbeestatus", 0);
                            }
                            zigbeegateway.putExtra("dsn", larkDevice.getDsn());
                            startActivity(zigbeegateway);
                        } else {
                            // Serial numbers starting with "VD" first look up a stored product id
                            // before opening the H5 page; all others open it at once with mode
                            // "1".
                            if (larkDevice.getDsn().startsWith("VD")) {
                                fetchDevicePidDatum(larkDevice.getPid(), larkDevice.getDsn());
                            } else {
                                Map<String, String> params = new HashMap<>();
                                params.put("dsn", larkDevice.getDsn());
                                params.put("mode", "1");
                                jumpToH5Page(larkDevice.getPid(), larkDevice.getDsn(), params);
                            }

                        }
                    } else if (item instanceof DeviceGroupCardItemBean) {
                        // The group key is used below as a string for the choose-device screen, as
                        // an int for deletion and as groupId for the H5 page.
                        final int mGroupId = ((DeviceGroupCardItemBean) item).getDeviceGroupBean().getGroupResultBean().getKey();
                        String showName = ((DeviceGroupCardItemBean) item).getDeviceGroupBean().getShowName();

                        // A group with no devices gets a dialog to add devices or disband it
                        // instead of an H5 page.
                        if (((DeviceGroupCardItemBean) item).getDeviceGroupBean().getGroupResultBean().getDevices().size() == 0) {
                            DevicesGroupManageDialog devicesGroupManageDialog = new DevicesGroupManageDialog(new DevicesGroupManageDialog.GroupNoDeviceManageListener() {
                                @Override
                                public void manageGroup() {
                                    CreateGroupChooseDeviceActivity.start(
                                            getActivity(),
                                            ((DeviceGroupCardItemBean) item).getDeviceGroupBean().getPid(),
                                            mGroupId + "",
                                            null,
                                            true
                                    );
                                }

                                @Override
                                public void disbandGroup() {
                                    // Deleting shows a loading state; success asks for a data
                                    // reload and returns to MainActivity, failure shows a toast.
                                    Disposable disposable = LarkGroupManager.deleteGroup(mGroupId)
                                            .doOnSubscribe(new Consumer<Disposable>() {
                                                @Override
                                                public void accept(Disposable disposable) throws Exception {
                                                    showLoading(null);
                                                }
                                            }).subscribe(new Consumer() {
                                                @Override
                                                public void accept(Object o) throws Exception {
                                                    dismissLoading();
                                                    showToast(R.string.dismiss_group_succeed);
                                                    // The event is a plain String, so only EventBus
                                                    // subscribers taking a String or a supertype receive
                                                    // it.
                                                    EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                                                    startActivity(new Intent(getContext(), MainActivity.class));
                                                }
                                            }, new DefaultErrorConsumer() {
                                                @Override
                                                public void accept(Throwable e) throws Exception {
                                                    super.accept(e);
                                                    showToast(R.string.dismiss_group_failed);
                                                    dismissLoading();
                                                }
                                            });
                                    addDisposable(disposable);
                                }

                                @Override
                                public void onCancelCallback() {

                                }
                            });
                            devicesGroupManageDialog.show(getActivity().getSupportFragmentManager(), "DevicesGroupManageDialog");
                        } else {
                            Map<String, String> params = new HashMap<>();
                            params.put("groupId", String.valueOf(mGroupId));
                            // The show name is URL-encoded before it is passed on as a page
                            // parameter.
                            params.put("groupName", Utils.urlEncode(showName));
                            // The double negation maps a group shown on to "1" and one shown off
                            // to "0".
                            params.put("groupSwitch", !((DeviceGroupCardItemBean) item).getDeviceGroupBean().isSwitchState() ? "0" : "1");
                            params.put("mode", "2");
                            // Groups open the H5 page with a null dsn and mode "2", while single
                            // devices use mode "1".
                            jumpToH5Page(((DeviceGroupCardItemBean) item).getDeviceGroupBean().getPid(), null, params);
                        }
                    }
                } catch (Exception e) {
                    // Failures here are only printed; unlike the child-view tap, the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        };

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                itemClickListener.onClick(adapter, view, position);
            }
        });
    }

    /**
     * Needs the host activity to be a BaseActivity; a failed cast or any error thrown by the
     * dialog is printed and the page is simply not opened.
     */
    private void jumpToH5Page(String pid, String dsn, Map<String, String> map) {
        try {
            new DownloaH5ZipDialog((BaseActivity) getActivity(), pid, dsn, map).handleJumpLogic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * May run before the view exists; the stored list is then picked up when `initDefault` creates
     * the adapter.
     */
    public void updateData(String groupName, List<AbstractCardItemBean> data) {
        Log.d(TAG, "updateData: " + groupName + " " + data);
        this.groupName = groupName;
        this.data = data;
        if (mAdapter != null) {
            mAdapter.setNewData(data);
        }
    }

    /**
     * The dsn argument matters only on the error path; on success both dsn and pid come from the
     * stored datum.
     */
    private void fetchDevicePidDatum(String pid, final String dsn) {
        // The datum name is the fixed prefix plus the serial number, so "VD123" is looked up as
        // "Lark_Zip_VD_VD123".
        addDisposable(LarkDeviceManager.fetchDevicePidDatum("Lark_Zip_VD_" + dsn).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Loading is shown on subscribe and cleared by either completion or error.
                        showLoading(null);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<AylaDatum>() {
                    @Override
                    public void accept(AylaDatum aylaDatum) throws Exception {
                        // A key of 12 characters or fewer has nothing after the prefix, and then
                        // no page is opened.
                        if (aylaDatum.getKey().length() > 12) {
                            // the datum key is "Lark_Zip_VD_" followed by the dsn
                            String datumDsn = aylaDatum.getKey().substring(12);
                            // The datum value is taken as the product id in place of the pid
                            // passed in.
                            String pid = aylaDatum.getValue();

                            Map<String, String> map = new HashMap<>();
                            map.put("dsn", datumDsn);
                            map.put("mode", "1");
                            jumpToH5Page(pid, datumDsn, map);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // If the lookup fails, the page opens with the pid and dsn the caller
                        // supplied.
                        Map<String, String> map = new HashMap<>();
                        map.put("dsn", dsn);
                        map.put("mode", "1");
                        jumpToH5Page(pid, dsn, map);
                    }
                }));
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * key and index are only stored here for callers; key also appears in the `notifyRefresh` log.
     */
    public void setKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Redraws every row from the current list, for changes made in place to its beans.
     */
    public void notifyRefresh() {
        Log.d(TAG, "notifyRefresh: " + hashCode() + " " + key + " " + mAdapter + " " + data);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, so the fragment's container adds the view itself.
        return inflater.inflate(R.layout.fragment_group_list, container, false);
    }
}
