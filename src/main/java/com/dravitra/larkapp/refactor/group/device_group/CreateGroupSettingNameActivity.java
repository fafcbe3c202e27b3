package com.dravitra.larkapp.refactor.group.device_group;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;

import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Second step of creating a device group: names the group of the devices chosen in
 * CreateGroupChooseDeviceActivity (extras checkedDevices, the device keys; deviceName, the
 * suggested name; pid) and creates it as a device group (type 4, with its pid), so that
 * MainPresenter lists it. The home screen then shows it.
 */
public class CreateGroupSettingNameActivity extends BaseActivity {

    @BindView(R.id.et_group_name)
    EditText etGroupName;

    private List<Integer> checkedDevices;
    private String pid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_group_add_2;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initDefault() {
        super.initDefault();
        checkedDevices = (List<Integer>) getIntent().getSerializableExtra("checkedDevices");
        pid = getIntent().getStringExtra("pid");
        String deviceName = getIntent().getStringExtra("deviceName");
        if (!TextUtils.isEmpty(deviceName)) {
            etGroupName.setText(deviceName);
            etGroupName.setSelection(etGroupName.getText().length());
        }
    }

    @Override
    protected void appBarRightTvClicked() {
        super.appBarRightTvClicked();
        String name = etGroupName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.name_cannot_null);
            return;
        }
        int[] keys = new int[checkedDevices == null ? 0 : checkedDevices.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = checkedDevices.get(i);
        }
        // The bean is built without a group: only the stored fields are set, as NormalGroupAdd
        // does for rooms.
        DeviceGroupBean bean = new DeviceGroupBean(null);
        bean.setName(name);
        bean.setType(4);
        bean.setPid(pid);
        bean.setUpdateTime(System.currentTimeMillis());
        Disposable disposable = LarkGroupManager.createGroup(bean.getStorageName(), keys)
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
                        // The home screen reloads and comes back to the front, closing the
                        // screens that led here.
                        EventBus.getDefault().post("REQUESTED_LOAD_DATA");
                        Intent intent = new Intent(CreateGroupSettingNameActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, new ErrorConsumer(this));
        addDisposable(disposable);
    }
}
