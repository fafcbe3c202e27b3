package com.dravitra.larkapp.refactor;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.aylanetworks.aylasdk.AylaDevice;
import com.bumptech.glide.Glide;
import com.blankj.utilcode.util.KeyboardUtils;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit screen of one group (room, scene or smart group), found in MainActivity by the int extra
 * "groupKey": its name (saved when the field loses focus, unless shouldGroupNameExitError refuses
 * it), and which devices belong to it (each check added to or removed from the group at once).
 * Every saved change sets RESULT_OK, so the caller reloads. Subclasses show their own fields in
 * externalShow and push them with update().
 */
public abstract class GroupEditActivity<T extends BaseGroupBean> extends BaseActivity {

    @BindView(R.id.et_group_name)
    protected TextView mGroupNameTextView;

    @BindView(R.id.recycler_view)
    RecyclerView mDeviceRecyclerView;

    /**
     * The group as MainActivity holds it; changes are made on it in place. Null when the key is
     * unknown.
     */
    protected T baseGroupBean;

    private final List<LarkDevice> devices = new ArrayList<>();

    /**
     * Set when back was pressed with an unsaved name: the screen closes after the save.
     */
    private boolean finishAfterUpdate;

    /**
     * The stored name while a new one is being saved; put back if the save fails.
     */
    private String nameBeforeUpdate;

    /**
     * Shows what the subclass keeps in the group beyond its name and devices.
     */
    protected abstract void externalShow(T groupBeanFromMainActivity);

    /**
     * True when the name must be refused, for example because another group already shows it.
     */
    protected abstract boolean shouldGroupNameExitError(String groupName);

    /**
     * Whether the device may be chosen for this group; every device by default.
     */
    protected boolean deviceFilterLogic(AylaDevice device) {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initDefault() {
        super.initDefault();
        int groupKey = getIntent().getIntExtra("groupKey", -1);
        baseGroupBean = (T) MainActivity.getGroup(groupKey);
        for (LarkDevice device : MainActivity.getAllDevices()) {
            if (device.getAylaDevice() != null && deviceFilterLogic(device.getAylaDevice())) {
                devices.add(device);
            }
        }
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        if (baseGroupBean == null) {
            showError(getString(R.string.unknown_error));
            finish();
            return;
        }
        mGroupNameTextView.setText(baseGroupBean.getShowName());
        mGroupNameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onGroupNameEdited(mGroupNameTextView.getText().toString().trim());
                }
            }
        });
        mGroupNameTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideSoftInput(v);
                    v.clearFocus();
                    return true;
                }
                return false;
            }
        });
        mDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDeviceRecyclerView.setAdapter(new DeviceAdapter());
        externalShow(baseGroupBean);
    }

    /**
     * Saves a changed name; false when there is nothing to save or the name is refused (the field
     * then shows the stored name again).
     */
    private boolean onGroupNameEdited(String newName) {
        if (baseGroupBean == null || newName.equals(baseGroupBean.getShowName())) {
            return false;
        }
        if (TextUtils.isEmpty(newName)) {
            showToast(R.string.name_cannot_null);
            mGroupNameTextView.setText(baseGroupBean.getShowName());
            return false;
        }
        if (shouldGroupNameExitError(newName)) {
            showToast(R.string.this_name_exist);
            mGroupNameTextView.setText(baseGroupBean.getShowName());
            return false;
        }
        nameBeforeUpdate = baseGroupBean.getName();
        baseGroupBean.setName(newName);
        update();
        return true;
    }

    /**
     * A name typed but not yet saved is saved first, and the screen closes once it is; a refused
     * name keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        if (baseGroupBean != null && mGroupNameTextView.isEnabled()) {
            String typed = mGroupNameTextView.getText().toString().trim();
            if (!typed.equals(baseGroupBean.getShowName())) {
                finishAfterUpdate = onGroupNameEdited(typed);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Saves the group's stored fields (name and what the subclass keeps) to the cloud.
     */
    @SuppressWarnings("unchecked")
    protected void update() {
        if (baseGroupBean == null) {
            return;
        }
        Disposable disposable = FunctionModel.updateGroupValue(baseGroupBean, (Class<T>) baseGroupBean.getClass())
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
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        nameBeforeUpdate = null;
                        setResult(RESULT_OK);
                        if (finishAfterUpdate) {
                            finish();
                        }
                    }
                }, new ErrorConsumer(this) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        finishAfterUpdate = false;
                        if (nameBeforeUpdate != null) {
                            baseGroupBean.setName(nameBeforeUpdate);
                            nameBeforeUpdate = null;
                            mGroupNameTextView.setText(baseGroupBean.getShowName());
                        }
                        super.accept(throwable);
                    }
                });
        addDisposable(disposable);
    }

    private boolean isInGroup(LarkDevice device) {
        List<AylaGroup.Device> groupDevices = baseGroupBean.getGroupResultBean().getDevices();
        if (groupDevices != null) {
            for (AylaGroup.Device groupDevice : groupDevices) {
                if (device.getDsn().equals(groupDevice.getDsn())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the device to the group or removes it; the group's device list is replaced by the one
     * the cloud answers with. A failure puts the check back.
     */
    private void changeDevice(final LarkDevice device, final boolean checked) {
        int groupKey = baseGroupBean.getGroupResultBean().getKey();
        Observable<AylaGroup> observable = checked
                ? LarkGroupManager.addDevice(groupKey, device.getKey())
                : LarkGroupManager.removeDevice(groupKey, device.getKey());
        Disposable disposable = observable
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
                        List<AylaGroup.Device> groupDevices = baseGroupBean.getGroupResultBean().getDevices();
                        if (groupDevices != null && aylaGroup != null && aylaGroup.getDevices() != null) {
                            groupDevices.clear();
                            groupDevices.addAll(aylaGroup.getDevices());
                        }
                        setResult(RESULT_OK);
                    }
                }, new ErrorConsumer(this) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        mDeviceRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
        addDisposable(disposable);
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_group_add, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final DeviceViewHolder holder, int position) {
            final LarkDevice device = devices.get(position);
            Glide.with(holder.imageView).load(device.getIcon_url()).placeholder(R.drawable.ic_device).into(holder.imageView);
            holder.textView.setText(device.getProduct_name());
            // The listener is set after the state, so binding sends nothing.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(isInGroup(device));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeDevice(device, isChecked);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.toggle();
                }
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    private static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView textView;
        final CheckBox checkBox;

        DeviceViewHolder(View root) {
            super(root);
            imageView = root.findViewById(R.id.temp0);
            textView = root.findViewById(R.id.temp1);
            checkBox = root.findViewById(R.id.temp2);
        }
    }
}
