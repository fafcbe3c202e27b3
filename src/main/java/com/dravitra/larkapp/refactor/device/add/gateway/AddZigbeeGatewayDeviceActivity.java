/*
 * Shows the progress of adding a device, identified by a "dsn" intent extra, as a step list with
 * an animated status image. initDefault reads the extras, fills the step texts and asks the
 * presenter to start, and the presenter reports back through showProgress with a DeviceAddState.
 * showProgress advances stepPosition from 0 to 1 to 2 as connecting and registering begin, and
 * marks each stage when it finishes. An Error state offers a retry that runs startConfig again. A
 * Success state sets RESULT_OK and closes the screen when its button is tapped.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.presenter.AddZigbeeGatewayDevicePresenter;
import com.dravitra.larkapp.refactor.device.add.gateway.view.AddZigbeeGatewayDeviceView;
import com.dravitra.larkapp.widget.AddOutletView;

import java.util.ArrayList;

public class AddZigbeeGatewayDeviceActivity extends BaseActivity<AddZigbeeGatewayDevicePresenter> implements AddZigbeeGatewayDeviceView {

    @BindView(R.id.device_view)
    AddOutletView addSmartConfigDeviceView;

    /**
     * Step shown as in progress; Connected, Registerd, Error and Success act on whichever step the
     * last starting state chose.
     */
    private int stepPosition;
    boolean isConfigSuccess = false;

    String dsn;
    int fromWhich;

    @BindView(R.id.iv_add_device_status)
    ImageView ivAddDeviceStatus;
    AnimationDrawable animationDrawable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_zigbee_gateway_device;
    }

    @Override
    protected void initDefault() {
        // The cast expects the layout's status image to hold an AnimationDrawable; onDestroy and
        // showProgress depend on this field being set here.
        animationDrawable = (AnimationDrawable) ivAddDeviceStatus.getDrawable();

        dsn = getIntent().getStringExtra("dsn");
        fromWhich = getIntent().getIntExtra("fromWhich", 0);
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.smart_config_hint_1));
        list.add(getString(R.string.smart_config_hint_2));
        list.add(getString(R.string.smart_config_hint_3));
        addSmartConfigDeviceView.setSteps(list, "");
        startConfig();
    }

    private void startConfig() {
        // Without a dsn nothing is requested and the steps keep their initial look; the retry
        // button also comes through here.
        if (!TextUtils.isEmpty(dsn)) {
            mPresenter.sss(dsn);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the status animation so it does not keep running after the screen is destroyed.
        animationDrawable.stop();
        super.onDestroy();
    }

    @Override
    public void showProgress(LarkDeviceManager.DeviceAddState state) {
        switch (state) {
            // Initialized clears steps 1 to 3 and marks step 0, so a retry starts from a fresh
            // list.
            case Initialized:
                animationDrawable.start();
                addSmartConfigDeviceView.showConfigStep(1, false);
                addSmartConfigDeviceView.showConfigStep(2, false);
                addSmartConfigDeviceView.showConfigStep(3, false);
                stepPosition = 0;
                addSmartConfigDeviceView.showConfigStep(stepPosition, true);
                break;
            // Trace: StarConnect prepares step 1, Connected marks step 1, StartRegister prepares
            // step 2, and Registerd marks step 2.
            case StarConnect:
                stepPosition = 1;
                addSmartConfigDeviceView.showPrepareConfigStep(stepPosition);
                break;
            case Connected:
                addSmartConfigDeviceView.showConfigStep(stepPosition, true);
                break;
            case StartRegister:
                stepPosition = 2;
                addSmartConfigDeviceView.showPrepareConfigStep(stepPosition);
                break;
            case Registerd:
                addSmartConfigDeviceView.showConfigStep(stepPosition, true);
                break;
            // A failure during registration marks step 2 as failed, because stepPosition still
            // holds 2; the retry uses the same dsn.
            case Error:
                animationDrawable.stop();
                addSmartConfigDeviceView.showConfigStep(stepPosition, false);
                addSmartConfigDeviceView.showErrorState(getString(R.string.smart_config_faild), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startConfig();
                    }
                });
                break;
            // RESULT_OK is set only when the finish button is tapped, not when Success arrives.
            case Success:
                animationDrawable.stop();
                addSmartConfigDeviceView.showConfigStep(stepPosition, true);
                addSmartConfigDeviceView.showFinishState(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                break;
            // Any other state leaves the screen unchanged.
            default:
                break;
        }
    }
}
