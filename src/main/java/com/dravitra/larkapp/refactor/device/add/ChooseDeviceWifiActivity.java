/*
 * Lets the user confirm the phone's current Wi-Fi network and its password before provisioning a
 * device. On each resume it reads the connected SSID and security type. It also fills in a
 * password saved earlier for that SSID in the "sava_wifi" preferences. Tapping next checks the
 * input, saves a non-empty password and warns about 5 GHz. It then uses the "type" extra to open
 * the device-hotspot flow (1) or the Airkiss flow (2), or to return ssid, pwd and security to the
 * caller. A RESULT_OK from either flow is passed up and closes this screen too.
 */
package com.dravitra.larkapp.refactor.device.add;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.utils.WifiUtil;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.ConnectDeviceWifiActivity;
import com.dravitra.larkapp.refactor.device.add.airkiss.AirkissDeviceAddActivity;
import com.dravitra.larkapp.widget.AppBar;
import com.dravitra.larkapp.widget.CommonDialog;

public class ChooseDeviceWifiActivity extends BaseActivity {

    /**
     * Name of the preferences file that maps each SSID to its last entered password.
     */
    private static final String SAVA_WIFI =  "sava_wifi";

    /**
     * Request codes for the two flows; onActivityResult does not tell them apart.
     */
    private static final int sREQUEST_CODE_CONNECT_DEVICE_WIFI = 16;
    private static final int sREQUEST_CODE_AIRKISS_CONFIG = 17;

    @BindView(R.id.appBar)
    AppBar appBar;

    @BindView(R.id.tv_wifi_ssid)
    TextView tvWifiName;

    @BindView(R.id.et_wifi_password)
    TextView etWifiPwd;

    @BindView(R.id.tv_warnning)
    TextView tvWarnning;

    /**
     * Empty until findCurrentConnectedWifi fills it; while empty, doNext only shows a toast.
     */
    private String wifiName = "";
    private boolean forbidFindCurrentWifi = false;
    private String wifiSecurityType = "";
    private int type;

    @OnClick(R.id.tv_change_network)
    void changeWifi(){
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(intent);
    }

    @OnClick(R.id.tv_next)
    void doNext(){
        // Reads type again on every tap, so goNext sees the current extra even if initDefault has
        // not run.
        type = getIntent().getIntExtra("type", 0);

        // Three cases: no Wi-Fi shows a toast and stops; an empty password asks for confirmation
        // first; otherwise the password is saved and the band check runs.
        if (TextUtils.isEmpty(wifiName)){
            ToastUtils.showToast(ChooseDeviceWifiActivity.this,getString(R.string.mobile_no_connect_wifi_tips));
        }else if(TextUtils.isEmpty(etWifiPwd.getText().toString())){
            //无密码提示
            CommonDialog nopwdWifi =  new CommonDialog(4,getString(R.string.wifi_no_pwd_tips),getString(R.string.ok),getString(R.string.cancel), new CommonDialog.DialogCallBack() {
                // Only the OK button calls back (cancel just closes the dialog) and goes on to the
                // 5 GHz check; an empty password is never saved.
                @Override
                public void callback(int button) {
                    judge5GWifi();

                }
            });
            nopwdWifi.show(getSupportFragmentManager(),"nopwdwifi");
        }else{
            // Saves under the SSID shown in the label, which findCurrentConnectedWifi set from the
            // same wifiName.
            saveWifi(tvWifiName.getText().toString(), etWifiPwd.getText().toString());
            judge5GWifi();
        }
    }

    private void judge5GWifi(){

        // On a 5 GHz network the dialog lets the user switch networks (button 1) or continue
        // anyway with any other button.
        if (WifiUtil.is5GHzWifi()) {
            CommonDialog select = new CommonDialog(7, getString(R.string.incompatible_wifi_warnning), getString(R.string.cancel), new CommonDialog.DialogCallBack() {
                @Override
                public void callback(int button) {
                    if (button == 1) {
                        changeWifi();

                    } else {
                        goNext();
                    }
                }
            });
            select.show(getSupportFragmentManager(), "5gwifi");

        }else{
            goNext();
        }

    }

    private void goNext(){
        if(type == 1) {
            //连接到设备wifi

            Intent intent = new Intent(ChooseDeviceWifiActivity.this, ConnectDeviceWifiActivity.class);
            // Carries the caller's extras forward; ConnectDeviceWifiActivity in turn passes them,
            // with ssid and pwd, to the AP provisioning screen.
            Bundle bundle = getIntent().getExtras();

            intent.putExtras(bundle);
            intent.putExtra("ssid", wifiName);
            intent.putExtra("pwd", etWifiPwd.getText().toString());
            intent.putExtras(getIntent().getExtras());

            startActivityForResult(intent, sREQUEST_CODE_CONNECT_DEVICE_WIFI);
        }else if(type == 2){
            Intent intent = new Intent(this, AirkissDeviceAddActivity.class);
            intent.putExtra("ssid",wifiName);
            intent.putExtra("pwd",etWifiPwd.getText().toString());
            intent.putExtras(getIntent().getExtras());
            startActivityForResult(intent,sREQUEST_CODE_AIRKISS_CONFIG);
        }else{
            // Any other type, including the default 0, ends here and returns the credentials as a
            // result instead of starting a flow.
            Intent data = new Intent();
            data.putExtra("ssid",wifiName);
            data.putExtra("pwd",etWifiPwd.getText().toString());
            data.putExtra("security", wifiSecurityType);
            setResult(RESULT_OK,data);
            finish();
        }
    }

    /**
     * One entry per SSID, so a new password replaces the old one; apply writes in the background.
     */
    private void saveWifi(String wifiName,String pwd) {
        SharedPreferences.Editor editor = getSharedPreferences(SAVA_WIFI,MODE_PRIVATE).edit();
        editor.putString(wifiName,pwd);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only success is passed up; a cancelled flow leaves this screen open so the user can
        // retry.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_device_wifi;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // forbidFindCurrentWifi starts false, so the SSID is refreshed on each resume, for example
        // after returning from the network picker.
        if (!forbidFindCurrentWifi) {
            findCurrentConnectedWifi();
        }
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        type = getIntent().getIntExtra("type", 0);
    }

    private void findCurrentConnectedWifi() {
        wifiName = WifiUtil.getConnectWifiSsid();
        wifiSecurityType = WifiUtil.getSecurity();

        // With no connected Wi-Fi, a dialog offers the system network picker, and the label and
        // password field keep their earlier contents.
        if (TextUtils.isEmpty(wifiName)) {
            CommonDialog noWifi = new CommonDialog(1, null, new CommonDialog.DialogCallBack() {
                @Override
                public void callback(int button) {
                    Intent intent = new Intent();
                    intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                    startActivity(intent);
                }
            });
            noWifi.show(getSupportFragmentManager(), "noconnectedwifi");
        } else {
            tvWifiName.setText(wifiName);
            // Fills in the password stored for this SSID, or an empty string if none was saved.
            String wifiPwd = getSharedPreferences(SAVA_WIFI,
                    MODE_PRIVATE).getString(wifiName, "");
            etWifiPwd.setText(wifiPwd);

        }
    }
}
