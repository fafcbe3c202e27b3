/*
 * Shows which Wi-Fi network the phone is on and waits for the user to switch to a device hotspot
 * whose SSID starts with "Ayla-" (the rule APDeviceAddActivity applies). When that switch is seen on a later resume, it opens
 * APDeviceAddActivity and passes along the router ssid and pwd from the previous screen. The two
 * flags control when onResume checks Wi-Fi. The first check only records the current state. After
 * the hand-off, checking stops until the user opens Wi-Fi settings again. A RESULT_OK from
 * provisioning is passed up and also closes this screen.
 */
package com.dravitra.larkapp.refactor.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.utils.WifiUtil;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.ap.APDeviceAddActivity;
import com.dravitra.larkapp.widget.AppBar;

public class ConnectDeviceWifiActivity extends BaseActivity {

    /**
     * Request code for APDeviceAddActivity; onActivityResult does not compare it and reacts to any
     * RESULT_OK.
     */
    private static final int sREQUEST_CODE_AP_CONFIG = 1;

    @BindView(R.id.tv_current_connect_wifi)
    TextView tvCurrentConnectWifi;

    @BindView(R.id.appBar)
    AppBar appBar;

    String wifiName;

    /**
     * Set true after handing off to provisioning, so coming back here does not launch it again;
     * only wifiSetting clears it.
     */
    boolean isForbidGetCurrentWifi = false;

    /**
     * Stays true until the first getCurrentWifi call, so a phone already on a device hotspot when
     * the page opens only shows the name instead of jumping ahead.
     */
    boolean isFirstTimeEnterPager = true;

    @OnClick({R.id.tv_goto_setup})
    void wifiSetting(){
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(intent);
        // Turns the SSID check back on for the onResume that follows the return from the system
        // network picker.
        isForbidGetCurrentWifi = false;
    }

    @Override
    protected void initDefault() {
        appBar.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isForbidGetCurrentWifi) {
            getCurrentWifi();
        }
    }

    private void getCurrentWifi() {
        wifiName = WifiUtil.getConnectWifiSsid();
        if (!isFirstTimeEnterPager && !TextUtils.isEmpty(wifiName) && wifiName.startsWith("Ayla-")) {
            isForbidGetCurrentWifi = true;
            Intent intent = new Intent(this,APDeviceAddActivity.class);
            String ssid = getIntent().getStringExtra("ssid");
            String pwd = getIntent().getStringExtra("pwd");

            intent.putExtra("targetAP",wifiName);

            // Forwards every extra this screen received, plus ssid and pwd, to the provisioning
            // screen.
            Bundle bundle = getIntent().getExtras();
            bundle.putString("ssid",ssid);
            bundle.putString("pwd",pwd);

            intent.putExtras(bundle);
            startActivityForResult(intent,sREQUEST_CODE_AP_CONFIG);
        }else {
            if (isFirstTimeEnterPager) {
                isFirstTimeEnterPager = false;
            }

            // A null or empty SSID shows the null_content placeholder instead of a blank label.
            tvCurrentConnectWifi.setText(TextUtils.isEmpty(wifiName) ? getString(R.string.null_content) : wifiName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_device_wifi;
    }

}
