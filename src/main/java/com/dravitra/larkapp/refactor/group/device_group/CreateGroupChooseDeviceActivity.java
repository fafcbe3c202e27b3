/*
 * Lets the user choose devices that share one product id, listed in two sections: devices the user
 * owns and devices shared with the user. In creation mode (isGroup false), ticking only edits
 * checkedDevicesKey, and the right-hand button opens CreateGroupSettingNameActivity with the
 * chosen keys, a name and the pid. In group-management mode, each tick immediately adds or removes
 * that device in the group through LarkGroupManager and then posts REQUESTED_LOAD_DATA on
 * EventBus. Both list adapters share one callback, and through it the activity's
 * checkedDevicesKey. initDefault fills the lists from MainActivity's devices before it creates the
 * adapters.
 */
package com.dravitra.larkapp.refactor.group.device_group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.widget.CustomListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CreateGroupChooseDeviceActivity extends BaseActivity {

    private List<LarkDevice> ownedDevices = new ArrayList<>();
    private List<LarkDevice> sharedDevices = new ArrayList<>();
    private List<Integer> checkedDevicesKey = new ArrayList<>();
    @BindView(R.id.recycler_view1)
    CustomListView listViewOwned;
    @BindView(R.id.recycler_view2)
    CustomListView listViewShared;
    @BindView(R.id.ll_goup_no_devices)
    LinearLayout llGroupNoDevices;
    @BindView(R.id.scroll_view_list)
    ScrollView scrollView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_received_shared_devices)
    TextView tvReceivedSharedDevices;
    String pid;
    String groupId;
    String deviceName;
    boolean isGroup;
    String dsn;
    private DeviceItemAdapter ownedItemAdapter;
    private DeviceItemAdapter sharedItemAdapter;

    /**
     * Opens the screen, with isGroup choosing the mode. groupId must be a numeric id when isGroup
     * is true. A non-empty dsn puts the device with that DSN first in its section and pre-ticks
     * it.
     */
    public static void start(Activity activity, @NonNull String pid, String groupId, String dsn, boolean isGroup) {
        Intent intent = new Intent(activity, CreateGroupChooseDeviceActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("dsn",dsn);
        intent.putExtra("deviceKey", "");
        activity.startActivity(intent);
    }

    @OnClick(R.id.tv_right)
    void handleNext() {
        if (!isGroup) {
            if (checkedDevicesKey.size() == 0) return;
            Intent intent = new Intent(this, CreateGroupSettingNameActivity.class);
            intent.putExtra("checkedDevices", (Serializable) checkedDevicesKey);
            deviceName = null;
            // The name comes from the first ticked key, searched among owned devices and then
            // shared ones. If no device has that key, or its name is empty, a fixed placeholder
            // label is sent instead.
            for (LarkDevice larkDevice : ownedDevices) {
                if (larkDevice.getKey() == checkedDevicesKey.get(0)) {
                    deviceName = larkDevice.getProduct_name();
                }
            }
            if (TextUtils.isEmpty(deviceName)) {
                for (LarkDevice larkDevice : sharedDevices) {
                    if (larkDevice.getKey() == checkedDevicesKey.get(0)) {
                        deviceName = larkDevice.getProduct_name();
                    }
                }
            }
            if (TextUtils.isEmpty(deviceName)) deviceName = "设备名称";
            intent.putExtra("deviceName", deviceName);
            intent.putExtra("pid", pid);
            startActivity(intent);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_group_add_1;
    }

    @Override
    protected void initDefault() {
        // Reads the extras, sorts the matching devices into the two lists and pre-ticks keys, then
        // builds the shared callback and both adapters. The adapters hold these same list objects.
        Intent intent = getIntent();
        pid = intent.getStringExtra("pid");
        groupId = intent.getStringExtra("groupId");
        isGroup = intent.getBooleanExtra("isGroup", false);
        dsn = intent.getStringExtra("dsn");
        // With an empty pid no device is added, both lists stay empty, and the no-devices panel
        // replaces the lists further down.
        if (!TextUtils.isEmpty(pid)) {
            for (LarkDevice larkDevice : MainActivity.getAllDevices()) {
                if (pid.equals(larkDevice.getPid())) {
                    if (larkDevice.getAylaDevice().amOwner()) {
                        // A device whose DSN equals dsn goes to index 0 of its section and is
                        // ticked. In creation mode it also becomes the first entry of
                        // checkedDevicesKey, and handleNext takes the name from that entry.
                        if(!TextUtils.isEmpty(dsn)&& larkDevice.getAylaDevice().getDsn().equals(dsn)){
                            ownedDevices.add(0, larkDevice);
                            checkedDevicesKey.add(larkDevice.getKey());
                        }else {
                            ownedDevices.add(larkDevice);
                        }
                    } else {
                        if(!TextUtils.isEmpty(dsn)&& larkDevice.getAylaDevice().getDsn().equals(dsn)){
                            sharedDevices.add(0, larkDevice);
                            checkedDevicesKey.add(larkDevice.getKey());
                        }else {
                            sharedDevices.add(larkDevice);
                        }
                    }
                }
            }
        }

        // In group mode the save button is hidden, but its enabled state and colour still follow
        // whether the group has any devices.
        if (isGroup) {
            tvTitle.setText(R.string.manage_device_group);
            tvRight.setText(R.string.save);
            tvRight.setVisibility(View.GONE);
            // Integer.valueOf throws NumberFormatException for a null or non-numeric groupId, so
            // this mode needs a numeric id.
            List<AylaGroup.Device> devices = MainActivity.getGroup(Integer.valueOf(groupId)).getGroupResultBean().getDevices();

            if (devices == null || devices.size() == 0) {
                tvRight.setEnabled(false);
                tvRight.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                tvRight.setEnabled(true);
                tvRight.setTextColor(getResources().getColor(R.color.color_333333));
            }

            // Only owned devices that are already members are recorded here. The adapters tick
            // members in either list on their own when they bind rows.
            if (devices != null) {
                for (AylaGroup.Device aylaDevice : devices) {
                    for (LarkDevice larkDevice : ownedDevices) {
                        if (larkDevice.getKey() == aylaDevice.getKey().intValue()) {
                            checkedDevicesKey.add(larkDevice.getKey());
                        }
                    }
                }
            }

        }
        // Called by both adapters on every tick change. Its isGroup argument shadows the field and
        // is true when the adapter has a non-empty groupId. The local selection is updated first,
        // and then in group mode one add or remove request is sent for that device.
        DeviceItemAdapter.CheckBoxCheckedChangeCallback checkBoxCheckedChangeCallback = new DeviceItemAdapter.CheckBoxCheckedChangeCallback() {

            @Override
            public void onChanged(int deviceKey, boolean checked, boolean isGroup) {
                addOrRemoveDevice(deviceKey, checked);
                if (isGroup) {
                    Disposable subscribe;
                    if (checked) {
                        // The loading indicator covers the request. On success REQUESTED_LOAD_DATA
                        // is posted so that subscribers reload, and errors go to ErrorConsumer
                        // with this activity.
                        subscribe = LarkGroupManager
                                .addDevice(Integer.valueOf(groupId), deviceKey)
                                .observeOn(AndroidSchedulers.mainThread())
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
                                .subscribe(new Consumer<AylaGroup>() {
                                               @Override
                                               public void accept(AylaGroup aylaGroup) throws Exception {
                                                   EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                                               }

                                           }
                                        , new ErrorConsumer(CreateGroupChooseDeviceActivity.this)
                                );

                    } else {
                        // Mirrors the add branch, but removes the device from the group.
                        subscribe = LarkGroupManager
                                .removeDevice(Integer.valueOf(groupId), deviceKey)
                                .observeOn(AndroidSchedulers.mainThread())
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
                                .subscribe(new Consumer<AylaGroup>() {
                                               @Override
                                               public void accept(AylaGroup aylaGroup) throws Exception {
                                                   EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                                               }

                                           }
                                        , new ErrorConsumer(CreateGroupChooseDeviceActivity.this)
                                );
                    }
                    // The subscription is registered with addDisposable, whichever branch created
                    // it.
                    addDisposable(subscribe);
                }
            }
        };
        // Both adapters share one callback and the same groupId and dsn, so the ticking rules are
        // the same in both sections.
        ownedItemAdapter = new DeviceItemAdapter(ownedDevices, checkBoxCheckedChangeCallback, groupId, dsn);
        sharedItemAdapter = new DeviceItemAdapter(sharedDevices, checkBoxCheckedChangeCallback, groupId, dsn);
        listViewShared.setAdapter(sharedItemAdapter);
        sharedItemAdapter.notifyDataSetChanged();
        listViewOwned.setAdapter(ownedItemAdapter);
        ownedItemAdapter.notifyDataSetChanged();
        // The shared-devices heading is hidden when nothing is shared. When both lists are empty,
        // the scroll view is hidden and the no-devices panel is shown.
        if (sharedDevices.size() == 0) tvReceivedSharedDevices.setVisibility(View.GONE);
        if (ownedDevices.size() == 0 && sharedDevices.size() == 0) {
            llGroupNoDevices.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

    }


    /**
     * Keeps checkedDevicesKey free of duplicates: a tick adds the key only if it is absent, and an
     * untick removes its first occurrence. Afterwards the right-hand button is enabled and
     * darkened when at least one key remains, or disabled and greyed when none remain.
     */
    private void addOrRemoveDevice(int deviceKey, boolean checked) {
        if (checked) {
            boolean exist = false;
            for (Integer integer : checkedDevicesKey) {
                if (integer == deviceKey) exist = true;
            }
            if (!exist) checkedDevicesKey.add(deviceKey);
        } else {
            for (Integer integer : checkedDevicesKey) {
                if (integer == deviceKey) {
                    // remove receives the Integer object, so it removes by value, not by index.
                    // With [3, 5] and key 5 the list becomes [3], whereas remove(int 5) would
                    // throw IndexOutOfBoundsException. The break ends the for-each right after the
                    // change, because continuing over a modified ArrayList throws
                    // ConcurrentModificationException.
                    checkedDevicesKey.remove(integer);
                    break;
                }
            }
        }
        if (checkedDevicesKey.size() == 0) {
            tvRight.setEnabled(false);
            tvRight.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            tvRight.setEnabled(true);
            tvRight.setTextColor(getResources().getColor(R.color.color_333333));
        }
    }

    /**
     * Holds one row's icon, name and tick box.
     */
    private static class ViewHolder extends CustomListView.ViewHolder {

        ImageView imageView;
        TextView textView;
        CheckBox checkBox;

        public ViewHolder(View root) {
            super(root);
            imageView = root.findViewById(R.id.temp0);
            textView = root.findViewById(R.id.temp1);
            checkBox = root.findViewById(R.id.temp2);
            // An empty StateListDrawable replaces the standard check-box button graphic, so no
            // such graphic is drawn.
            checkBox.setButtonDrawable(new StateListDrawable());
        }
    }


    /**
     * Binds one section's devices to rows. It keeps the list it was given, not a copy, and reports
     * every tick change through the callback.
     */
    private static class DeviceItemAdapter extends CustomListView.Adapter<ViewHolder> {

        private List<LarkDevice> larkDevices;
        private CheckBoxCheckedChangeCallback callback;
        private String groupId;
        private String dsn;

        public DeviceItemAdapter(List<LarkDevice> larkDevices, CheckBoxCheckedChangeCallback callback, String groupId,String dsn) {
            this.larkDevices = larkDevices;
            this.callback = callback;
            this.groupId = groupId;
            this.dsn = dsn;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(
                    LayoutInflater
                            .from(viewGroup.getContext())
                            .inflate(R.layout.item_device_group_add, viewGroup, false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            LarkDevice larkDevice = larkDevices.get(i);
            // A null entry leaves the row as it was last bound.
            if (larkDevice == null) return;
            GlideApp.with(viewHolder.imageView.getContext()).load(larkDevice.getIcon_url()).placeholder(R.drawable.ic_device).into(viewHolder.imageView);
            viewHolder.textView.setText(larkDevices.get(i).getProduct_name());
            // Rows are reused, so the box is reset first. It is then ticked if the device is a
            // member of the group that MainActivity returns for groupId, or if its DSN equals dsn.
            viewHolder.checkBox.setChecked(false);
            if (!TextUtils.isEmpty(groupId)) {
                List<AylaGroup.Device> devices;
                devices = MainActivity.getGroup(Integer.valueOf(groupId)).getGroupResultBean().getDevices();
                if (devices != null) {
                    for (AylaGroup.Device aylaDevice : devices) {
                        if (aylaDevice.getKey().intValue() == larkDevice.getKey()) {
                            viewHolder.checkBox.setChecked(true);
                        }
                    }
                }
            }
            if(!TextUtils.isEmpty(dsn)&& larkDevice.getDsn().equals(dsn)){
                viewHolder.checkBox.setChecked(true);
            }
            // The shared listener reports the key stored here as the tag, and one listener
            // instance serves every row.
            viewHolder.checkBox.setTag(larkDevice.getKey());
            viewHolder.checkBox.setOnCheckedChangeListener(listener);
        }

        @Override
        public int getItemCount() {
            return larkDevices.size();
        }

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The tag is unboxed to int. Group mode is inferred from groupId being non-empty,
                // not from the activity's isGroup flag.
                callback.onChanged((int) compoundButton.getTag(), b, !TextUtils.isEmpty(groupId));
            }
        };

        public interface CheckBoxCheckedChangeCallback {
            void onChanged(int deviceKey, boolean checked, boolean isGroup);
        }
    }
}
