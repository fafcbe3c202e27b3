/*
 * Registers a gateway by its DSN and shows the pairing status. The DSN comes from the "dsn" extra,
 * or from an input dialog when that extra is empty. registerDeviceDSN hands the DSN to the
 * presenter, which reports each DeviceAddState back through showProgress. Once pairing has
 * succeeded, the bottom button closes the screen with RESULT_OK; otherwise it retries registration
 * with the same DSN.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.presenter.AddGatewayPresenter;
import com.dravitra.larkapp.refactor.device.add.gateway.view.AddGateView;
import com.dravitra.larkapp.widget.DeviceDSNInputDialog;

public class RegisterGatewayActivity extends BaseActivity<AddGatewayPresenter> implements AddGateView {

    @BindView(R.id.tv_gateway_register_finish)
    TextView tvFinishGatewayRegiste;

    @BindView(R.id.tv_gateway_register_status)
    TextView tvFinishGatewayRegisteStatus;

    @BindView(R.id.ll_gateway_register_tips)
    LinearLayout llGatewayRegisterTips;

    @BindView(R.id.iv_gateway_register_status)
    ImageView ivGatewayRegisterStatus;


    /**
     * Set to 1 once a Success state has been shown, otherwise 0. It decides whether the button
     * finishes or retries, and nothing resets it.
     */
    int registerState;

    /**
     * Taken from the status image, whose drawable must be an AnimationDrawable or the cast throws.
     */
    AnimationDrawable animationDrawable;

    String mDsn;


    @OnClick(R.id.tv_gateway_register_finish)
    void gatewayRegister() {
        // After success the button returns RESULT_OK to whoever started this screen.
        if (registerState == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Otherwise it retries with the DSN already held and makes the status image visible
            // again.
            ivGatewayRegisterStatus.setVisibility(View.VISIBLE);
            registerDeviceDSN();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_gateway;
    }

    @Override
    protected void onDestroy() {
        // Stops the pairing animation so it does not keep running after the screen goes away.
        animationDrawable = (AnimationDrawable) ivGatewayRegisterStatus.getDrawable();
        animationDrawable.stop();
        super.onDestroy();
    }

    @Override
    protected void initDefault() {
        animationDrawable = (AnimationDrawable) ivGatewayRegisterStatus.getDrawable();
        mDsn = getIntent().getStringExtra("dsn");
        // Without a DSN in the intent the user is asked to type one, and cancelling that dialog
        // closes the screen.
        if (TextUtils.isEmpty(mDsn)) {
            showInputDialog();
        } else {
            registerDeviceDSN();
        }
    }


    /**
     * Register device
     */
    private void registerDeviceDSN() {
        // An empty DSN is never sent, so confirming the dialog with empty text starts no
        // registration.
        if (!TextUtils.isEmpty(mDsn)) {
            mPresenter.addGateWay(mDsn);
        }
    }

    private void showInputDialog() {
        DeviceDSNInputDialog dialog = new DeviceDSNInputDialog(new DeviceDSNInputDialog.InputDSNCallBack() {
            @Override
            public void onEnsureCallback(String str) {
                mDsn = str;
                registerDeviceDSN();
            }

            @Override
            public void onCancelCallback() {
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "DeviceDSNInputDialog");
    }

    @Override
    public void showProgress(LarkDeviceManager.DeviceAddState state) {
        switch (state) {
            // Initialized means registration is in progress: only the status text and the running
            // animation are shown.
            case Initialized:
                //正在配对中
                tvFinishGatewayRegisteStatus.setVisibility(View.VISIBLE);
                tvFinishGatewayRegisteStatus.setText(getString(R.string.Caple_Device_Registering));
                tvFinishGatewayRegiste.setVisibility(View.INVISIBLE);
                llGatewayRegisterTips.setVisibility(View.GONE);
                animationDrawable.start();
                break;

            // Success shows the done button and, through registerState, switches it to finish
            // instead of retry.
            case Success:
                //配对成功
                tvFinishGatewayRegisteStatus.setVisibility(View.VISIBLE);
                tvFinishGatewayRegisteStatus.setText(getString(R.string.successfully_bound_device));
                tvFinishGatewayRegiste.setVisibility(View.VISIBLE);
                tvFinishGatewayRegiste.setText(getString(R.string.done));
                animationDrawable.stop();
                registerState = 1;
                break;

            // Error leaves registerState unchanged, so the button reads retry and calls
            // registerDeviceDSN again.
            case Error:
                //配对失败
                tvFinishGatewayRegisteStatus.setVisibility(View.GONE);
                tvFinishGatewayRegisteStatus.setText(getString(R.string.Bind_failed));
                llGatewayRegisterTips.setVisibility(View.VISIBLE);
                tvFinishGatewayRegiste.setVisibility(View.VISIBLE);
                tvFinishGatewayRegiste.setText(getString(R.string.retry));
                animationDrawable.stop();
                break;
        }
    }

    @Override
    public void addProgressCanceled() {
        finish();
    }


}
