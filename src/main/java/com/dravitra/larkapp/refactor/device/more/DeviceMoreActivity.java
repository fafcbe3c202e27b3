/*
 * Shows the more-options menu for the device named by the dsn extra: rename, share, factory reset,
 * delete, device info, group creation and feedback. Row visibility depends on ownership, on
 * whether the device is a node or gateway, and on the product's H5 config. Delete and reset ask
 * for confirmation and then call the presenter, which reports back through removeSuccess,
 * deleteDeviceFailed, factorySuccess or factoryFailed; both successes close the screen and post a
 * deviceError event with the dsn. A rename result returns through onActivityResult.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.peltebex.larkcore.user.LarkAuthManager;
import com.peltebex.larksdkcommon.config.LarkH5DeviceConfig;
import com.peltebex.larksdkcommon.config.LarkH5DeviceInfo;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.device.DeviceShareActivity;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.DeviceRelevantActivity;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.refactor.group.device_group.CreateGroupChooseDeviceActivity;
import com.dravitra.larkapp.widget.CommonDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 设备更多的信息页面
 */
public class DeviceMoreActivity extends DeviceRelevantActivity<DeviceMorePresenter> implements IDeviceMoreView {
    @BindView(R.id.rl_shared)
    View shareDeviceView;

    @BindView(R.id.rl_reset)
    View resetDeviceView;

    @BindView(R.id.tv_rename)
    TextView tvRename;

    @BindView(R.id.rl_device_info)
    View dsnView;

    @BindView(R.id.rl_create_group)
    View rlCreateGroup;

    /**
     * Request code for the rename screen, matched in onActivityResult.
     */
    private final static int DEVICE_RENAME = 24;

    private String deviceName;
    private String dsn;
    AylaDevice aylaDevice;
    /**
     * Stays "" when no device in MainActivity's list has this dsn; it is then passed as-is to the
     * H5 config loader, group creation and the feedback URL.
     */
    String pid = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initDefault() {
        dsn = getIntent().getStringExtra("dsn");

        aylaDevice = LarkDeviceManager.getDevice(dsn);

        if (aylaDevice != null) {
            // Non-owners lose share and reset. This runs before the type checks so they can still
            // hide rows; running it afterwards would re-show share on an owner's gateway and reset
            // on an owner's node.
            handleFromShared(!aylaDevice.amOwner());

            // Nodes and gateways never offer group creation; a gateway also hides sharing and a
            // node hides factory reset. Example: an owned gateway keeps reset visible but hides
            // share and create-group.
            if (aylaDevice instanceof AylaDeviceNode || aylaDevice instanceof AylaDeviceGateway) {
                rlCreateGroup.setVisibility(View.GONE);

                if (aylaDevice instanceof AylaDeviceGateway) {
                    shareDeviceView.setVisibility(View.GONE);
                } else if (aylaDevice instanceof AylaDeviceNode) {
                    resetDeviceView.setVisibility(View.GONE);
                }
            }
        } else {
            // With no device, rows keep their layout visibility, the name label stays unset, and
            // delete and reset show errors when tapped.
            showToast("dsn无效");
        }

        List<LarkDevice> allDevices = MainActivity.getAllDevices();
        // Linear search that stops at the first matching dsn.
        for (LarkDevice device : allDevices) {
            if (device.getDsn().equals(dsn)) {
                pid = device.getPid();
                break;
            }
        }

        if (aylaDevice != null) {
            deviceName = aylaDevice.getProductName();
            tvRename.setText(deviceName);
        }

        // The product config can hide group creation for any device type, but never re-shows it.
        LarkH5DeviceInfo larkH5DeviceInfo = LarkH5DeviceConfig.loadDeviceJson(pid);
        if (larkH5DeviceInfo != null && larkH5DeviceInfo.getMore_option_config() != null &&
                larkH5DeviceInfo.getMore_option_config().isGroupCreationDisabled()) {
            rlCreateGroup.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.rl_rename)
    void renameDevice() {
        // dsn and the current name go along as extras; the new name comes back in
        // onActivityResult.
        Intent intent = DeviceRenameActivity.buildIntent(dsn, this, DeviceRenameActivity.class);
        intent.putExtra("dsn", dsn);
        intent.putExtra("name", deviceName);
        startActivityForResult(intent, DEVICE_RENAME);
    }

    @OnClick(R.id.rl_shared)
    void shareDevice() {
        Intent intent = new Intent(this, DeviceShareActivity.class);
        intent.putExtra("dsn", dsn);
        ActivityUtils.startActivity(intent);
    }

    @OnClick(R.id.rl_delete)
    void removeDevice() {
        // The dialog only confirms; the presenter does the removal and reports back through
        // removeSuccess or deleteDeviceFailed.
        if (aylaDevice != null) {
            new CommonDialog<>(6, getString(R.string.delete_device_title),
                    getString(R.string.delete_device_message), new CommonDialog.DialogCallBack() {
                @Override
                public void callback(int what) {
                    mPresenter.removeDevice(dsn);
                }
            }).show(getSupportFragmentManager(), "deleteDevice");
        } else {
            showError(getString(R.string.operation_failed));
        }
    }

    @OnClick(R.id.rl_reset)
    void resetDevice() {
        // Reset is offered only when the device is known and currently online; otherwise a tip
        // says it is not allowed.
        if (aylaDevice != null && LarkDeviceManager.queryDeviceOnlineState(aylaDevice.getDsn())) {
            new CommonDialog<>(6, getString(R.string.factory_reset_title), getString(R.string.factory_reset_message), new CommonDialog.DialogCallBack() {
                @Override
                public void callback(int what) {
                    mPresenter.resetDevice(dsn);
                }
            }).show(getSupportFragmentManager(), "resetDevice");
        } else {
            showError(getString(R.string.factory_reset_not_allowed_tip));
        }
    }

    @OnClick(R.id.rl_device_info)
    void deviceInfo() {
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        intent.putExtra("dsn", dsn);
        intent.putExtra("pid", pid);
        startActivity(intent);
    }

    @OnClick(R.id.rl_create_group)
    void createGroup() {
        //创建群组
        CreateGroupChooseDeviceActivity.start(this, pid, null, dsn, false);
    }

    @OnClick(R.id.rl_feedback_reply)
    void feedbackReply() {
        // Example result: <reply page URL>?token=<encoded token>&lang=<tag>&pid=<encoded
        // pid>&dsn=<encoded dsn>&current=1; the language tag is appended without URL encoding.
        StringBuilder feedbackUrl = new StringBuilder();
        feedbackUrl.append(Constants.sFEEDBACK_REPLY_BOX_PAGE_URL);
        feedbackUrl.append("?token=");
        feedbackUrl.append(EncodeUtils.urlEncode(LarkAuthManager.getsAccessToken()));
        feedbackUrl.append("&");

        feedbackUrl.append("lang=");
        feedbackUrl.append(Controller.transferTagLanguage());
        feedbackUrl.append("&");

        feedbackUrl.append("pid=");
        feedbackUrl.append(EncodeUtils.urlEncode(pid));
        feedbackUrl.append("&");

        feedbackUrl.append("dsn=");
        feedbackUrl.append(EncodeUtils.urlEncode(dsn));
        feedbackUrl.append("&");

        feedbackUrl.append("current=");
        feedbackUrl.append("1");
        // The same URL is given both to buildIntent and as the pagePath extra.
        Intent intent = DeviceRelevantH5PageActivity.buildIntent(dsn, this, feedbackUrl.toString());
        intent.putExtra("pagePath", feedbackUrl.toString());
        startActivity(intent);
    }

    /**
     * 判断是否显示共享与重置
     *
     * @param visible true 需要隐藏  false 需要显示
     */
    public void handleFromShared(boolean visible) {
        // true means hidden, so both rows get GONE; false makes both VISIBLE.
        int visibility = visible ? View.GONE : View.VISIBLE;
        shareDeviceView.setVisibility(visibility);
        resetDeviceView.setVisibility(visibility);
    }

    @Override
    public void removeSuccess() {
        // After a successful removal the screen closes and a deviceError event carrying the dsn
        // informs subscribers.
        finish();
        EventBus.getDefault().post(new Events.deviceError(dsn));
    }

    @Override
    public void deleteDeviceFailed() {
        showToast(getString(R.string.remove_device_error_tips));
    }

    @Override
    public void factorySuccess() {
        // Handled the same way as a successful removal.
        finish();
        EventBus.getDefault().post(new Events.deviceError(dsn));
    }

    @Override
    public void factoryFailed() {
        showToast(getString(R.string.factory_reset_failed));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the rename screen to return an intent along with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == DEVICE_RENAME) {
            deviceName = data.getStringExtra("name");
            // An empty name leaves the label as it was; otherwise RESULT_OK tells this screen's
            // caller the name changed.
            if (!TextUtils.isEmpty(deviceName)) {
                tvRename.setText(deviceName);
                setResult(RESULT_OK);
            }
        }
    }


}
