/*
 * Shows read-only details of one device whose dsn and pid arrive as intent extras: the dsn, MAC
 * address, trimmed firmware version, H5 package version, and a place name looked up from the
 * device's latitude and longitude. initDefault reads the extras and, only when dsn is non-empty,
 * calls bindView, which reads the device from LarkDeviceManager. The place lookup runs on a worker
 * thread and hands its text to MyHandler, which updates tvPosition on the thread that created it;
 * onDestroy drops any message still queued. Tapping the dsn row copies the shown dsn to the
 * clipboard.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larksdkcommon.config.LarkH5DeviceConfig;
import com.peltebex.larksdkcommon.config.LarkH5DeviceInfo;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class DeviceInfoActivity extends BaseActivity {

    /**
     * Both are read once in initDefault; pid selects the H5 device config in bindView.
     */
    String dsn;
    String pid;
    @BindView(R.id.tv_dsn)
    TextView tvDsn;

    @OnClick(R.id.rl_dsn)
    void copyDSN() {
        // getSystemService can return null; then nothing is copied and the failure toast is shown
        // instead.
        ClipboardManager systemService = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the label text, which initDefault set to dsn; if dsn was empty the label keeps
        // its layout text.
        ClipData clipData = ClipData.newPlainText("dsn", tvDsn.getText());

        if (systemService != null) {
            systemService.setPrimaryClip(clipData);
            showToast(getString(R.string.dsn_copy_success));
        } else {
            showToast(getString(R.string.dsn_copy_failed));
        }
    }

    @BindView(R.id.tv_mac_address)
    TextView tvMacAddress;

    @BindView(R.id.tv_firmware_version)
    TextView tvFirmwareVersion;

    @BindView(R.id.tv_position)
    TextView tvPosition;

    @BindView(R.id.tv_h5_version)
    TextView tvH5Version;

    /**
     * Created only in bindView when both coordinates are present, so it stays null for devices
     * without a location; onDestroy checks for that.
     */
    MyHandler myHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_info;
    }


    @Override
    protected void initDefault() {
        dsn = getIntent().getStringExtra("dsn");
        pid = getIntent().getStringExtra("pid");
        // Without a dsn no device can be looked up, so every field keeps its layout default.
        if (TextUtils.isEmpty(dsn)) {
            return;
        }

        tvDsn.setText(dsn);

        bindView();

    }

    private void bindView() {
        // A dsn unknown to LarkDeviceManager leaves MAC, firmware, position and H5 version unset.
        AylaDevice device = LarkDeviceManager.getDevice(dsn);
        if (device == null) {
            return;
        }

        if (!TextUtils.isEmpty(device.getMac())) {
            tvMacAddress.setText(device.getMac());
        }

        AylaProperty version = device.getProperty("version");
        if (version != null) {
            // A null property value becomes an empty string, so the placeholder below is shown.
            String value = version.getValue() == null ? "" : "" + version.getValue();
            if (!TextUtils.isEmpty(value)) {
                try {
                    // Drop the leading "xxx-yyy" token from the firmware version string
                    String[] split = value.split(" ");
                    // Example: "abc-1 2.0.3" has first token "abc-1", so value becomes " 2.0.3",
                    // keeping the space. A value such as "abc-1" with no space makes indexOf
                    // return -1, substring throws, and the catch keeps the value unchanged.
                    if (split != null && split.length >= 1 && split[0].contains("-")) {
                        value = value.substring(value.indexOf(" "));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty version shows the same placeholder string used for an unknown position.
            if (TextUtils.isEmpty(value)) {
                value = getString(R.string.unkown_geocode);
            }
            tvFirmwareVersion.setText(value);
        }

        String lat = device.getLat();
        String lng = device.getLng();
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            // The handler must exist before getPosition starts the thread that posts to it; it is
            // built here on the calling thread, so its messages are handled on that thread.
            myHandler = new MyHandler(this);
            getPosition(Double.valueOf(lat), Double.valueOf(lng));
        }

        // The H5 version label is set only when a config is found for pid.
        LarkH5DeviceInfo larkH5DeviceInfo = LarkH5DeviceConfig.loadDeviceJson(pid);
        if (larkH5DeviceInfo != null) {
            tvH5Version.setText("" + larkH5DeviceInfo.getVersion());
        }
    }

    private void getPosition(double lat, double lng) {
        // Uses the first locale of the app configuration so place names follow the app language.
        Locale locale = ConfigurationCompat.getLocales(Utils.getApp().getResources().getConfiguration()).get(0);
        Geocoder geocoder = new Geocoder(this, locale);

        // getFromLocation blocks while the lookup runs, so it is kept off the UI thread and
        // results come back as handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(lat, lng, 1);
                    String city = null;
                    String street = null;
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        if (address != null) {
                            city = address.getLocality();
                            street = address.getSubLocality();
                            if (TextUtils.isEmpty(city)) {
                                city = "";
                            }
                            if (TextUtils.isEmpty(street)) {
                                street = "";
                            }
                            Message message = new Message();
                            // what 1 carries formatted text; what 0 asks the handler for the
                            // placeholder.
                            message.what = 1;

                            // Chinese joins city then sub-locality with no separator; otherwise
                            // sub-locality comes first. Example: city "Paris", sub-locality
                            // "Montmartre" gives "Montmartre,Paris"; with no sub-locality it is
                            // just "Paris".
                            if (Controller.currentIsChinese()) {
                                message.obj = city + street;
                            } else {
                                message.obj = TextUtils.isEmpty(street) ? city : street + "," + city;
                            }
                            myHandler.sendMessage(message);
                        }
                    }

                    // Also reached when no address came back, with both still null. When both
                    // parts were empty strings, the what-1 message carries "" and is ignored, so
                    // this what-0 message sets the placeholder.
                    if (TextUtils.isEmpty(city) && TextUtils.isEmpty(street)) {
                        myHandler.sendEmptyMessage(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep the activity
     * alive; once it is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<DeviceInfoActivity> wrfDeviceInfoActivity;

        public MyHandler(DeviceInfoActivity activity) {
            wrfDeviceInfoActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            DeviceInfoActivity deviceInfoActivity = null;
            if (wrfDeviceInfoActivity != null) {
                deviceInfoActivity = wrfDeviceInfoActivity.get();
            }
            if (msg.what == 1) {
                String position = (String) msg.obj;
                // Empty text is ignored here; the what-0 message covers that case.
                if (!TextUtils.isEmpty(position) && deviceInfoActivity != null) {
                    deviceInfoActivity.tvPosition.setText(position);
                }
            } else {
                if (deviceInfoActivity != null)
                    deviceInfoActivity.tvPosition.setText(R.string.unkown_geocode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myHandler != null) {
            // Removes every message already queued for this handler.
            myHandler.removeCallbacksAndMessages(null);
        }
    }
}
