/*
 * Drives the one-key (Airkiss) Wi-Fi setup screen. On creation it checks that the phone is on
 * Wi-Fi, starts a blinking device image and asks the presenter to send the home network name and
 * password to the device. The presenter then feeds DeviceAddState values into onStepCallback. That
 * method moves a three-row checklist, a circular progress bar and its percentage label forward, or
 * shows an error with a retry that restarts the whole flow. The blinking image is a self-reposting
 * Runnable on iv_device, and stopAnim must cancel it before the screen goes away.
 */
package com.dravitra.larkapp.refactor.device.add.airkiss;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.blankj.utilcode.util.NetworkUtils;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.widget.AddOutletView;
import com.dravitra.larkapp.widget.CircleProgressView;

import java.util.ArrayList;

public class AirkissDeviceAddActivity extends BaseActivity<AirkissDeviceAddPresenter> implements AirkissDeviceAddView {

    @BindView(R.id.device_view)
    AddOutletView addSmartConfigDeviceView;
    @BindView(R.id.loading_view)
    CircleProgressView pb_progress;
    @BindView(R.id.tv_loading_progress)
    TextView tvProgress;
    @BindView(R.id.iv_device)
    ImageView iv_device;

    /**
     * Home network credentials, read from the intent in initDefault and passed unchanged to the
     * presenter on every attempt, retries included.
     */
    private String ssid;
    private String pwd;
    /**
     * Device type from the extras, 0 when absent. The value 2 selects the lamp images and a slower
     * blink; every other value selects the generic device images.
     */
    private int typeId;
    /**
     * Which of the two frames the next imageTask run shows; it is flipped on every run.
     */
    boolean deviceDrawableOn;
    /**
     * Checklist row (1 to 3) currently in progress, so that success and failure states mark the
     * right row.
     */
    private int stepPosition;

    /**
     * Runs on the UI thread and reposts itself, so a single post keeps the image toggling until
     * stopAnim calls removeCallbacks. For a lamp (typeId 2) the frames alternate every 400 ms,
     * otherwise every 200 ms.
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
        super.onCreate(savedInstanceState);
        // Expects the views to be bound and the extras to be read by this point, since startAnim
        // touches iv_device and startconf uses ssid and pwd.
        startAirkiss();
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getString(R.string.smart_config_hint_1));
        strings.add(getString(R.string.smart_config_hint_2));
        strings.add(getString(R.string.smart_config_hint_3));
        // The three hints label checklist rows 1 to 3, in the same order as the stepPosition
        // values used in onStepCallback.
        addSmartConfigDeviceView.setSteps(strings, getString(R.string.confirm_light_blinks_style_rapidly));
    }

    @Override
    protected void initDefault() {
        // getExtras() is dereferenced directly, so the launching intent must carry extras or this
        // line throws.
        typeId = getIntent().getExtras().getInt("typeId", 0);
        ssid = getIntent().getStringExtra("ssid");
        pwd = getIntent().getStringExtra("pwd");
        pb_progress.setMax(100);
        // Mirrors the bar's value into the label, so 30 becomes "30%". The null check covers calls
        // made after the label field is cleared.
        pb_progress.setProgessListener(new CircleProgressView.ProgessListener() {
            @Override
            public void onProgressListener(int progress) {
                if (tvProgress != null) {
                    tvProgress.setText(progress + "%");
                }
            }
        });
    }

    /**
     * 开始一键配网
     */
    private void startAirkiss() {
        // Every failure branch below also retries through here, so each retry repeats the Wi-Fi
        // check and starts a new presenter subscription.
        if (NetworkUtils.isWifiConnected()) {
            //开始配网
            startAnim();
            mPresenter.startconf(ssid, pwd);
        } else {
            showError(getString(R.string.wifi_no_connect));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the reposting image task so it stops touching iv_device once the screen is
        // destroyed.
        stopAnim();
        super.onDestroy();
    }

    @Override
    public void onStepCallback(LarkDeviceManager.DeviceAddState state) {
        switch (state) {
            // Start of an attempt: progress goes back to zero and all three rows show as not done,
            // which also clears marks left by an earlier failed attempt.
            case Initialized:
                pb_progress.resetProgress();
                addSmartConfigDeviceView.showConfigStep(1, false);
                addSmartConfigDeviceView.showConfigStep(2, false);
                addSmartConfigDeviceView.showConfigStep(3, false);
                tvProgress.setVisibility(View.VISIBLE);
                break;
            case StarConnect:
                stepPosition = 1;
                addSmartConfigDeviceView.showPrepareConfigStep(stepPosition);
                // Each phase animates toward a cap: 30% over 5 s while connecting, 80% over 10 s
                // while registering, 95% over 1 s for the last row and 100% over 0.5 s on success.
                pb_progress.startLoading(30, 5000);
                break;
            // Marks row 1 done but leaves stepPosition at 1; only StartRegister moves it to 2.
            case Connected:
                addSmartConfigDeviceView.showConfigStep(stepPosition, true);
                break;
            case ConnectFail:
                stopAnim();
                addSmartConfigDeviceView.showConfigStep(stepPosition, false);
                addSmartConfigDeviceView.showErrorState(getString(R.string.wifi_connect_failed), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAirkiss();
                    }
                });
                break;
            case StartRegister:
                stepPosition = 2;
                addSmartConfigDeviceView.showPrepareConfigStep(stepPosition);
                pb_progress.startLoading(80, 10000);
                break;
            // Closes row 2 and opens row 3 before any further state arrives, so that Success
            // completes row 3.
            case Registerd:
                addSmartConfigDeviceView.showConfigStep(stepPosition, true);
                stepPosition = 3;
                addSmartConfigDeviceView.showPrepareConfigStep(stepPosition);
                pb_progress.startLoading(95, 1000);
                break;
            case RegisterFail:
                stopAnim();
                addSmartConfigDeviceView.showConfigStep(stepPosition, false);
                addSmartConfigDeviceView.showErrorState(getString(R.string.error_register_candidate), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAirkiss();
                    }
                });
                break;
            case Success:
                addSmartConfigDeviceView.showConfigStep(stepPosition, true);
                pb_progress.startLoading(100, 500);
                addSmartConfigDeviceView.showFinishState(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands RESULT_OK back to the caller and closes this screen.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                break;
            case Error:
                // Like ConnectFail and RegisterFail, this branch stops the blinking image, and it
                // also pauses the progress animation. It is also reached for any error thrown by
                // the configuration stream, because the presenter maps every error to Error.
                stopAnim();
                pb_progress.pauseAnim();
                addSmartConfigDeviceView.showConfigStep(stepPosition, false);
                addSmartConfigDeviceView.showErrorState(getString(R.string.smart_config_faild), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAirkiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void startAnim() {
        // Cancels any pending run first, so repeated starts such as a retry never queue two
        // toggling chains that would double the blink rate.
        stopAnim();
        iv_device.post(imageTask);
    }

    private void stopAnim() {
        iv_device.removeCallbacks(imageTask);
        // Leaves the static unselected frame that matches the device type.
        int resId = typeId == 2 ?
                R.drawable.ic_wifi_config_lamp_unselected : R.drawable.ic_wifi_config_normal_unselected;
        iv_device.setImageResource(resId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_airkiss_device_add;
    }
}
