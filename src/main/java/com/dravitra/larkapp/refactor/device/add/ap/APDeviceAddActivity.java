/*
 * Runs access-point Wi-Fi setup. The phone must already be joined to the device's own hotspot; the
 * presenter then sends the target hotspot name and the home network credentials to the device.
 * DeviceAddState values arrive in onStepCallback and drive a three-row checklist, a circular
 * progress bar with a percentage label, and the error or finish panels, and every retry re-enters
 * startAPScan. While a run is active, a self-reposting Runnable blinks the device picture until
 * stopAnim cancels it.
 */
package com.dravitra.larkapp.refactor.device.add.ap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.utils.WifiUtil;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.widget.AddOutletView;
import com.dravitra.larkapp.widget.CircleProgressView;

import java.util.ArrayList;

public class APDeviceAddActivity extends BaseActivity<APDeviceAddPresenter> implements APDeviceAddView {

    @BindView(R.id.outlet_view)
    AddOutletView addOutletView;
    @BindView(R.id.loading_view)
    CircleProgressView pb_progress;
    @BindView(R.id.tv_loading_progress)
    TextView tvProgress;
    @BindView(R.id.iv_device)
    ImageView iv_device;


    /**
     * Name of the device hotspot, read from the intent and passed to the presenter as the first
     * argument.
     */
    private String targetAP;
    /**
     * Home network credentials to hand to the device. They are distinct from the network the phone
     * is on during setup.
     */
    private String ssid;
    private String pwd;

    /**
     * 0 when absent from the extras; 2 selects the lamp images and a slower blink.
     */
    private int typeId;
    boolean deviceDrawableOn;
    /**
     * Checklist row (1 to 3) currently in progress, used to mark that row done or failed.
     */
    private int stepPosition;

    /**
     * Reposts itself and toggles deviceDrawableOn on each run: 400 ms per frame for a lamp, 200 ms
     * otherwise, until stopAnim removes it.
     */
    private Runnable imageTask = new Runnable() {
        @Override
        public void run() {
            int src;
            int delay = 200;
            if (typeId == 2) {
                // 灯
                src = deviceDrawableOn ? R.drawable.ic_wifi_config_lamp_selected : R.drawable.ic_wifi_config_lamp_unselected;
                delay = 400;

            } else {
                src = deviceDrawableOn ? R.drawable.ic_wifi_config_normal_selected : R.drawable.ic_wifi_config_normal_unselected;
            }
            deviceDrawableOn = !deviceDrawableOn;
            iv_device.setImageResource(src);
            iv_device.postDelayed(this, delay);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Base setup must finish first, because the startAPScan call below needs the bound views
        // and the extras read in initDefault.
        super.onCreate(savedInstanceState);
        //开始配网
        startAPScan();
    }

    @Override
    protected void onDestroy() {
        // Stops the reposting image task so it does not outlive the screen.
        stopAnim();
        super.onDestroy();
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getString(R.string.loading_text_2));
        strings.add(getString(R.string.loading_text_4));
        strings.add(getString(R.string.loading_text_5));
        // Labels for rows 1 to 3, in the same order as the stepPosition values set below.
        addOutletView.setSteps(strings, getString(R.string.confirm_light_blinks_style_slowly));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_ap_device;
    }

    @Override
    protected void initDefault() {
        //target ap
        targetAP = getIntent().getStringExtra("targetAP");
        // Extras are dereferenced without a null check, so the intent must carry them.
        Bundle bundle = getIntent().getExtras();
        ssid = bundle.getString("ssid");
        pwd = bundle.getString("pwd");
        typeId = bundle.getInt("typeId", 0);
        pb_progress.setMax(100);
        // Copies the bar's value into the label, so 80 shows as "80%".
        pb_progress.setProgessListener(new CircleProgressView.ProgessListener() {
            @Override
            public void onProgressListener(int progress) {
                if (tvProgress != null) {
                    tvProgress.setText(progress + "%");
                }
            }
        });
    }

    @Override
    public void onStepCallback(LarkDeviceManager.DeviceAddState state) {
        switch (state) {
            case Initialized:
                // Resets for a new attempt and clears row marks left by a failed one.
                pb_progress.resetProgress();
                addOutletView.showConfigStep(1, false);
                addOutletView.showConfigStep(2, false);
                addOutletView.showConfigStep(3, false);
                tvProgress.setVisibility(View.VISIBLE);
                break;
            case StarConnect:
                stepPosition = 1;
                addOutletView.showPrepareConfigStep(stepPosition);
                // Phase caps: 30% over 5 s while connecting, 80% over 10 s while registering, 95%
                // over 1 s for the last row and 100% over 0.5 s on success.
                pb_progress.startLoading(30, 5000);
                break;
            // Row 1 is done, but stepPosition only advances when StartRegister arrives.
            case Connected:
                addOutletView.showConfigStep(stepPosition, true);
                break;
            case ConnectFail:
                stopAnim();
                addOutletView.showConfigStep(stepPosition, false);
                addOutletView.showErrorState(getString(R.string.wifi_connect_failed), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAPScan();
                    }
                });
                break;
            case StartRegister:
                stepPosition = 2;
                addOutletView.showPrepareConfigStep(stepPosition);
                pb_progress.startLoading(80, 10000);
                break;
            // Closes row 2 and opens row 3, so the later Success completes it.
            case Registerd:
                addOutletView.showConfigStep(stepPosition, true);
                stepPosition = 3;
                addOutletView.showPrepareConfigStep(stepPosition);
                pb_progress.startLoading(95, 1000);
                break;
            case RegisterFail:
                stopAnim();
                addOutletView.showConfigStep(stepPosition, false);
                addOutletView.showErrorState(getString(R.string.error_register_candidate), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAPScan();
                    }
                });
                break;
            case Success:
                addOutletView.showConfigStep(stepPosition, true);
                pb_progress.startLoading(100, 500);
                addOutletView.showFinishState(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens MainActivity instead of returning a result; this screen is not
                        // finished here.
                        ActivityUtils.startActivity(MainActivity.class);
                    }
                });
                break;
            case Error:
                // Pauses the progress animation and stops the device blink. This branch is also
                // reached for any stream error, since the presenter maps errors to Error.
                stopAnim();
                pb_progress.pauseAnim();
                addOutletView.showConfigStep(stepPosition, false);
                addOutletView.showErrorState(getString(R.string.smart_config_faild), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAPScan();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void startAPScan() {
        if (NetworkUtils.isWifiConnected()) {
            // This local ssid is the network the phone is joined to right now, not the home
            // network held in this.ssid.
            String ssid = WifiUtil.getConnectWifiSsid();
            // Requires a non-empty SSID with the fixed prefix, meaning the phone is on the
            // device's hotspot. Otherwise the user is told how to connect and nothing starts.
            if (!TextUtils.isEmpty(ssid) && ssid.startsWith("Ayla-")) {
                //开始配网
                startAnim();
                mPresenter.startAPConfig(targetAP, this.ssid, this.pwd);
            } else {
                showError(getString(R.string.tell_user_how_to_connect_wifi));
            }
        } else {
            showError(getString(R.string.wifi_no_connect));
        }
    }

    private void startAnim() {
        // Clearing first keeps a retry from running two toggle chains at once.
        stopAnim();
        iv_device.post(imageTask);
    }

    private void stopAnim() {
        iv_device.removeCallbacks(imageTask);
        // Restores the static unselected frame for the device type.
        int resId = typeId == 2 ?
                R.drawable.ic_wifi_config_lamp_unselected : R.drawable.ic_wifi_config_normal_unselected;
        iv_device.setImageResource(resId);
    }
}
