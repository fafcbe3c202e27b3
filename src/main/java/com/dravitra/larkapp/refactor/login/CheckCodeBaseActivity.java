package com.dravitra.larkapp.refactor.login;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The step after a code was sent to the "account" extra (an e-mail address or a phone number):
 * the user types the code and confirms, or asks for it again once the wait is over. Subclasses
 * say how a code is requested (getCode) and what confirming does (handleConfirm).
 */
public abstract class CheckCodeBaseActivity extends BaseActivity {

    /**
     * Seconds before the code can be asked for again.
     */
    private static final int RESEND_WAIT_SECONDS = 60;

    private String account;
    private EditText etCode;
    private TextView tvResend;
    private CountDownTimer countDownTimer;

    /**
     * The request that sends a new code to the account; nothing is sent before subscription.
     */
    protected abstract Observable getCode(String account);

    /**
     * Called with the account and the code the user typed.
     */
    protected abstract void handleConfirm(String account, String code);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_code;
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        account = getIntent().getStringExtra("account");
        ((TextView) findViewById(R.id.tv_account)).setText(account);
        etCode = findViewById(R.id.et_code);
        tvResend = findViewById(R.id.tv_resend);
        tvResend.setOnClickListener(v -> resendCode());
        findViewById(R.id.buttonSignIn).setOnClickListener(v -> confirm());
        // The previous screen has just sent a code.
        startCountDown();
    }

    private void confirm() {
        KeyboardUtils.hideSoftInput(this);
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            etCode.requestFocus();
            showToast(R.string.Verification_code_is_invalid);
            return;
        }
        handleConfirm(account, code);
    }

    private void resendCode() {
        addDisposable(getCode(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading("");
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        startCountDown();
                    }
                }, new ErrorConsumer(this)));
    }

    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tvResend.setEnabled(false);
        countDownTimer = new CountDownTimer(RESEND_WAIT_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvResend.setText(getString(R.string.app_screens_resend_in, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                tvResend.setEnabled(true);
                tvResend.setText(R.string.app_screens_resend);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
