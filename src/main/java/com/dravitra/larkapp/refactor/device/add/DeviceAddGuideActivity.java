/*
 * Walks the user through putting a device into Wi-Fi pairing mode before a network is chosen.
 * connectMode picks the AP guidance (0, 2) or the smart config guidance (1, 3), and typeId 2 picks
 * the lamp variants. changeMode applies both to the texts, and a self-rescheduling Runnable blinks
 * the device image at a matching speed while the screen is resumed. The user must tick the confirm
 * box to enable the next button. That button requests permissions and checks Wi-Fi and the SSID,
 * then opens ChooseDeviceWifiActivity and passes its OK result back to the caller.
 */
package com.dravitra.larkapp.refactor.device.add;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.peltebex.larksdkcommon.utils.WifiUtil;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.LocationUtil;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.DeviceRelevantH5PageActivity;
import com.dravitra.larkapp.widget.AppBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.Arrays;

/**
 * 设备配网帮助类
 */
public class DeviceAddGuideActivity extends BaseActivity {


    @BindView(R.id.iv_device)
    ImageView iv_device;
    @BindView(R.id.tv_guide)
    TextView textViewGuide;
    @BindView(R.id.tv_confirm_tips)
    TextView textViewConfirmTips;
    @BindView(R.id.ck_how_to_config)
    ImageView imageViewConfirm;
    @BindView(R.id.btn_bottom)
    TextView textViewBottom;
    @BindView(R.id.appBar)
    AppBar mAppBar;
    @BindView(R.id.tv_mode)
    TextView tvMode;
    @BindView(R.id.tv_mode_tips)
    TextView tvModeTips;

    public static final int ap_mode_normal_time = 800;//ap配网配置正常设备动画速度
    public static final int ap_mode_lamp_time = 1500;//ap配网配置灯具类设备动画速度
    public static final int airkiss_mode_normal_time = 200;//airkiss配网配置正常设备动画速度
    public static final int airkiss_mode_lamp_time = 400;//airkiss配网配置灯具类设备动画速度
    private int connectMode;//设备配网方式
    /**
     * The value 2 selects the lamp variants of texts, images, timings and help pages; any other
     * value uses the normal device variants.
     */
    private int typeId;
    /**
     * Request code for ChooseDeviceWifiActivity, matched again in onActivityResult.
     */
    private final int sREQUEST_CODE_CHOOSE_WIFI = 0x13;
    /**
     * Which of the two frames imageTask shows next; it flips on every tick.
     */
    private boolean deviceDrawableOn;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_add_guide;
    }


    @Override
    protected void onResume() {
        super.onResume();
        startAnim();

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAnim();
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        // A missing extra defaults to 0, the AP guide with no mode toggle in the app bar.
        connectMode = getIntent().getIntExtra("connectMode", 0);
        typeId = getIntent().getExtras().getInt("typeId", 0);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        changeMode();
    }


    @Override
    protected void appBarRightTvClicked() {
        super.appBarRightTvClicked();
        // modes 2 and 3 can be toggled between each other
        if (connectMode == 2) {
            connectMode = 3;

        } else if (connectMode == 3) {
            connectMode = 2;

        }
        // Re-applies the texts, clears the confirmation and restarts the blink with the timing of
        // the new mode.
        changeMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful Wi-Fi choice closes this screen and hands RESULT_OK to the caller; a
        // cancel leaves the user here to switch mode or retry.
        if (requestCode == sREQUEST_CODE_CHOOSE_WIFI && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void changeMode() {
        // The right-hand text names the mode the user can switch to, so it shows the opposite
        // mode; modes 0 and 1 have no alternative and hide it.
        if (connectMode == 0 || connectMode == 1) {
            mAppBar.setRightText(null);
        } else if (connectMode == 2) {
            mAppBar.setRightText(getString(R.string.airkiss_mode));
        } else if (connectMode == 3) {
            mAppBar.setRightText(getString(R.string.ap_mode));
        }

        // modes 0 and 2 show the AP guide, all others the smart config guide
        if (connectMode == 0 || connectMode == 2) {
            textViewGuide.setText(R.string.how_to_ap_mode_config);
            textViewConfirmTips.setText(R.string.confirm_light_blinks_style_slowly);
            tvMode.setText(R.string.ap_mode);
            if (typeId == 2) {
                tvModeTips.setText(R.string.ap_tips_lamp);
            } else {
                tvModeTips.setText(R.string.ap_tips);
            }

        } else {
            textViewGuide.setText(R.string.how_to_smart_config);
            textViewConfirmTips.setText(R.string.confirm_light_blinks_style_rapidly);
            tvMode.setText(R.string.airkiss_mode);
            if (typeId == 2) {
                tvModeTips.setText(R.string.airkiss_tips_lamp);
            } else {
                tvModeTips.setText(R.string.airkiss_tips);

            }
        }
        // Switching mode clears the tick and disables the next button, so the user must confirm
        // the new blink pattern again.
        doConfirm(false);
        startAnim();
    }


    /**
     * Runs on the image view's handler, showing one frame per tick and posting itself again, so a
     * chain ends only through stopAnim. For example, mode 0 with a normal device holds each frame
     * 800 ms, so a full on/off blink takes 1600 ms, while mode 1 with a lamp flips every 400 ms.
     */
    private Runnable imageTask = new Runnable() {
        @Override
        public void run() {
            int delayTime;
            int deviceRes;
            if (connectMode == 0 || connectMode == 2) {
                if (typeId == 2) {
                    delayTime = ap_mode_lamp_time;
                    deviceRes = deviceDrawableOn ? R.drawable.ic_wifi_config_lamp_selected : R.drawable.ic_wifi_config_lamp_unselected;
                } else {
                    delayTime = ap_mode_normal_time;
                    deviceRes = deviceDrawableOn ? R.drawable.ic_wifi_config_normal_selected : R.drawable.ic_wifi_config_normal_unselected;
                }
            } else {
                if (typeId == 2) {
                    delayTime = airkiss_mode_lamp_time;
                    deviceRes = deviceDrawableOn ? R.drawable.ic_wifi_config_lamp_selected : R.drawable.ic_wifi_config_lamp_unselected;

                } else {
                    delayTime = airkiss_mode_normal_time;
                    deviceRes = deviceDrawableOn ? R.drawable.ic_wifi_config_normal_selected : R.drawable.ic_wifi_config_normal_unselected;

                }
            }
            // Flipped after the frame is chosen, so the next tick shows the other image.
            deviceDrawableOn = !deviceDrawableOn;
            iv_device.setImageResource(deviceRes);
            iv_device.postDelayed(this, delayTime);
        }
    };

    private void startAnim() {
        // Removing pending callbacks first keeps a single chain running, even though both onResume
        // and changeMode call this.
        stopAnim();
        iv_device.post(imageTask);
    }

    /**
     * Called from onPause, so no frames are posted while the screen is not in the foreground.
     */
    private void stopAnim() {
        iv_device.removeCallbacks(imageTask);
    }

    @OnClick(R.id.tv_guide)
    void jump2Guide() {
        String AbsUrl;
        // The help page follows the same split as the texts: AP or smart config by mode, and bulb
        // or plug assets by typeId 2.
        if (connectMode == 0 || connectMode == 2) {
            AbsUrl = typeId == 2 ? "file:///android_asset/help/devices/bulb/ApConfig/bulb_ApConfig_help.html" : "file:///android_asset/help/devices/plug/ApConfig/plug_ApConfig_help.html";
        } else {
            AbsUrl = typeId == 2 ? "file:///android_asset/help/devices/bulb/SmartConfig/bulb_SmartConfig_help.html" : "file:///android_asset/help/devices/plug/SmartConfig/plug_SmartConfig_help.html";
        }
        startActivity(DeviceRelevantH5PageActivity.buildIntent(null, this, AbsUrl));
    }

    @OnClick(R.id.ll_confirm_config)
    void handleConfirm() {
        // Toggles the tick; doConfirm keeps the next button's enabled state and colour in step
        // with it.
        doConfirm(!imageViewConfirm.isSelected());
    }


    private void doConfirm(boolean confirm) {
        imageViewConfirm.setSelected(confirm);
        textViewBottom.setEnabled(confirm);
        // Grey text when disabled, dark text when enabled.
        textViewBottom.setTextColor(getResources().getColor(confirm ? R.color.color_333333 : R.color.color_999999));
    }

    @OnClick(R.id.btn_bottom)
    void handleNext() {
        // Copies the setup library's required permissions into an array one slot longer and puts
        // fine location in the last slot, leaving the source array unchanged.
        String[] permissionList = Arrays.copyOf(AylaSetup.SETUP_REQUIRED_PERMISSIONS, AylaSetup.SETUP_REQUIRED_PERMISSIONS.length + 1);
        permissionList[permissionList.length - 1] = Manifest.permission.ACCESS_FINE_LOCATION;
        // requestEachCombined emits one Permission that sums up the whole list; it is granted only
        // if every entry is granted.
        addDisposable(new RxPermissions(DeviceAddGuideActivity.this)
                .requestEachCombined(permissionList)
                .subscribe((Consumer<Permission>) permission -> {
                    if (permission.granted) {
                        // Even with the permissions granted, the flow needs an active Wi-Fi
                        // connection and a readable SSID before a network can be chosen.
                        if (!NetworkUtils.isWifiConnected()) {
                            showToast(R.string.mobile_no_connect_wifi_tips);
                        } else if (TextUtils.isEmpty(WifiUtil.getConnectWifiSsid())) {
                            // An empty SSID while connected is treated as location services being
                            // off, so the user is offered the GPS settings; if GPS is already on,
                            // only the plain Wi-Fi tip appears.
                            if (!LocationUtil.isGpsEnabled(getApplicationContext())) {
                                new AlertDialog.Builder(DeviceAddGuideActivity.this)
                                        .setTitle(R.string.permissions_required)
                                        .setMessage(R.string.ask_for_gps_device)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                LocationUtil.openGpsSettings(getApplicationContext());
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .create()
                                        .show();
                            } else {
                                showToast(R.string.mobile_no_connect_wifi_tips);
                            }
                        } else {
                            Intent intent = new Intent(this, ChooseDeviceWifiActivity.class);
                            // Tells the next screen the pairing type: 1 for AP modes 0 and 2, 2
                            // for smart config. The launching extras are forwarded as received, so
                            // their connectMode is the starting value, not a toggled one.
                            intent.putExtra("type", connectMode == 0 || connectMode == 2 ? 1 : 2);
                            intent.putExtras(getIntent().getExtras());
                            startActivityForResult(intent, sREQUEST_CODE_CHOOSE_WIFI);
                        }

                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Denied but still askable: only an error is shown, and the next tap asks
                        // again.
                        showError(getString(R.string.ask_for_gps_device));
                    } else {
                        // Denied with no further prompt possible: the dialog offers the app's
                        // system settings page, where the permissions can be granted by hand.
                        new AlertDialog.Builder(DeviceAddGuideActivity.this)
                                .setTitle(R.string.permissions_required)
                                .setMessage(R.string.ask_for_gps_device)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        PermissionUtils.launchAppDetailsSettings();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                                .show();
                    }
                }, new ErrorConsumer(this)));
    }


}
