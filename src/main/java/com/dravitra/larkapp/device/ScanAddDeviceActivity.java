/*
 * Scanner screen for adding a device. A scanned code is parsed for either a device serial (DSN) or
 * a URL suffix plus a pid. The parsed values go back to the caller under distinct result codes.
 * Two buttons open manual DSN entry or access-point setup, and both use sREQUEST_CODE. A RESULT_OK
 * from either ends this screen with sRESULT_CODE_DEVICE_ADD_SUCCESS. A code that cannot be parsed
 * shows a dialog offering to leave or scan again.
 */
package com.dravitra.larkapp.device;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.blankj.utilcode.util.PermissionUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.add.ChooseDeviceWifiActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.RegisterGatewayActivity;
import com.dravitra.larkapp.widget.CustomDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.Arrays;

public class ScanAddDeviceActivity extends ScanActivity {
    /**
     * Shared by the manual-entry and AP-mode screens, so a success from either is handled the same
     * way.
     */
    private static final int sREQUEST_CODE = 16;
    public static final int sRESULT_CODE_DEVICE_ADD_SUCCESS = 17;
    /**
     * Sent with extra "dsn"; the code 19 below carries "suffixUrl" and "pid".
     */
    public static final int sRESULT_CODE_DEVICE_DSN_RETURN = 18;
    public static final int sRESULT_CODE_DEVICE_DSN_PREVIEW_RETURN = 19;

    @OnClick(R.id.ll_input_dsn)
    void inputDsn() {
        Intent intent = new Intent(ScanAddDeviceActivity.this, RegisterGatewayActivity.class);
        startActivityForResult(intent, sREQUEST_CODE);
    }

    @OnClick(R.id.ll_ap_mode)
    void apMode() {
        // Arrays.copyOf builds a new array one slot longer, and fine location fills that last
        // slot. The shared static array is left unchanged.
        String[] permissions =  AylaSetup.SETUP_REQUIRED_PERMISSIONS;
        permissions = Arrays.copyOf(permissions, permissions.length + 1);
        permissions[permissions.length - 1] = Manifest.permission.ACCESS_FINE_LOCATION;
        // The combined result counts as granted only when every permission in the array is
        // granted.
        addDisposable(new RxPermissions(this)
                .requestEachCombined(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            Intent intent = new Intent(ScanAddDeviceActivity.this, ChooseDeviceWifiActivity.class);
                            intent.putExtra("type", 1);
                            startActivityForResult(intent, sREQUEST_CODE);
                        } else {
                            if (permission.shouldShowRequestPermissionRationale) {
                                showError(getString(R.string.ask_for_gps_device));
                            } else {
                                // Unlike the base class there is no once-only guard here, so this
                                // settings dialog can appear on every tap after a permanent
                                // denial.
                                new AlertDialog.Builder(ScanAddDeviceActivity.this)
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
                        }
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, including the image picker's result handled in super, leave the screen
        // open.
        if (requestCode == sREQUEST_CODE && resultCode == RESULT_OK) {
            setResult(sRESULT_CODE_DEVICE_ADD_SUCCESS);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_device;
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        super.onScanQRCodeSuccess(result);
        handleScanResult(result);
    }

    /**
     * The DSN form takes the text between its 9-character prefix and the first "##". For example,
     * prefix + "AB12##" returns "AB12". An empty DSN, a missing "##", an unknown prefix or an
     * empty result all fall through to the failure dialog.
     */
    private void handleScanResult(String result) {
        if(result.startsWith("Lark_DSN:")){
            int index = result.indexOf("##");
            if (index != -1) {
                // 9 is the length of the DSN prefix; since the prefix has no "##", index is at
                // least 9.
                String dsn = result.substring(9, index);
                if(!TextUtils.isEmpty(dsn)){
                    Intent intent = new Intent();
                    intent.putExtra("dsn", dsn);
                    setResult(sRESULT_CODE_DEVICE_DSN_RETURN, intent);
                    finish();
                    return;
                }
            }
        }else if(result.startsWith("Lark_DeviceZip:")) {
            // 格式: Lark_DeviceZip:<suffixUrl>?<key>=<pid>##
            int index = result.indexOf("##");
            // The first '?' ends the URL suffix and the first '=' starts the pid; 15 is the prefix
            // length. For example, prefix + "a/b?id=42##" gives suffixUrl "a/b" and pid "42".
            int indexUrl = result.indexOf("?");
            int indexPid = result.indexOf("=");
            // indexPid < index keeps the pid substring range valid.
            if (index != -1 && indexUrl != -1 && indexPid != -1 && indexPid < index) {
                String suffixUrl = result.substring(15, indexUrl);
                String pid = result.substring(indexPid + 1, index);
                if (!TextUtils.isEmpty(suffixUrl) && !TextUtils.isEmpty(pid)) {
                    Intent intent = new Intent();
                    intent.putExtra("suffixUrl", suffixUrl);
                    intent.putExtra("pid", pid);
                    setResult(sRESULT_CODE_DEVICE_DSN_PREVIEW_RETURN, intent);
                    finish();
                    return;
                }
            }
        }
        // 展示失败弹窗
        new CustomDialog.Builder(this).setLeftbtnStr(getString(R.string.other_method_for_scan_qrcode))
                .setRightbtnStr(getString(R.string.rescan_qrcode))
                .setTitleStr(getString(R.string.add_device_failed))
                .setLeftBtnColor(Color.parseColor("#0076FF"))
                .setRightBtnColor(Color.parseColor("#0076FF"))
                .setOnClickListener(new CustomDialog.DialogOnItemClickListener() {
                    @Override
                    public void leftClick() {
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        startScan();
                    }
                })
                .create().show();
    }
}
