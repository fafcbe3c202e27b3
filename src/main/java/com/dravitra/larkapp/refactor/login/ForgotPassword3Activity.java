/*
 * initDefault reads the account and code from the intent and wires the complete button.
 * handleReset checks the two typed passwords, then runs resetPassword on an IO thread. A loading
 * dialog shows from subscription until success or error. resetPassword chooses the server by
 * whether the account is an e-mail address. Errors go to ErrorConsumer; success clears the task
 * and opens sign-in.
 */
package com.dravitra.larkapp.refactor.login;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.phoneservice.PhoneServerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Last step of a password reset: the new password for the "account" extra, set with the
 * "checkCode" extra (the token of the reset e-mail, or the SMS code for a phone number). On
 * success the sign-in screen opens with the account and the new password.
 */
public class ForgotPassword3Activity extends BaseActivity {

    private String account;
    private String checkCode;
    private EditText etNewPassword;
    private EditText etConfirmPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_password3;
    }

    @Override
    protected void initDefault() {
        super.initDefault();
        account = getIntent().getStringExtra("account");
        checkCode = getIntent().getStringExtra("checkCode");
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        // The listener is set only after both password fields are found, so a tap always reaches
        // handleReset with its views ready.
        findViewById(R.id.tv_complete).setOnClickListener(v -> handleReset());
    }

    private void handleReset() {
        KeyboardUtils.hideSoftInput(this);
        // The password is not trimmed, so leading or trailing spaces count for both the pattern
        // and the match check.
        String newPassword = etNewPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        // String.matches needs the whole input to fit Constants.PASSWORD_PATTERN, not just a part
        // of it. This check runs first, so a mismatch is only reported for a well-formed password.
        if (!newPassword.matches(Constants.PASSWORD_PATTERN)) {
            etNewPassword.requestFocus();
            showToast(R.string.password_format);
            return;
        }
        if (!TextUtils.equals(newPassword, confirmPassword)) {
            etConfirmPassword.requestFocus();
            showToast(R.string.password_no_match);
            return;
        }
        // subscribeOn runs the request on an IO thread. observeOn brings each callback back to the
        // main thread, where the toasts and views are touched.
        addDisposable(resetPassword(newPassword)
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
                        // doFinally runs after success, error or disposal, so the loading dialog
                        // closes in each case.
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showToast(getString(R.string.update_password_success));
                        Intent intent = new Intent(ForgotPassword3Activity.this, SignInActivity.class);
                        intent.putExtra("account", account);
                        // The new password is passed on so the sign-in screen can start with it
                        // already filled in.
                        intent.putExtra("password", newPassword);
                        // NEW_TASK together with CLEAR_TASK removes this screen and every earlier
                        // one in the task, so sign-in is left alone.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }, new ErrorConsumer(this)));
    }

    /**
     * An e-mail account resets through the Ayla user service with the mailed token, a phone
     * number through the phone identity provider with the SMS code.
     */
    private Observable resetPassword(final String newPassword) {
        // Only an account that RegexUtils accepts as an e-mail uses the mailed token. Every other
        // account, such as a phone number, goes through PhoneServerManager.
        if (RegexUtils.isEmail(account)) {
            return LarkUserManager.confirmResetPassword(checkCode, newPassword);
        }
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaAPIRequest.EmptyResponse> emitter) throws Exception {
                // The request built by PhoneServerManager is handed to selfAddRequest2List. The
                // emitter is fed only from the two listeners below.
                selfAddRequest2List(PhoneServerManager.getInstance().requestPasswordUpdate(
                        checkCode,
                        newPassword,
                        account,
                        LarkConfigManager.currentOemConfigBean.getOemId(),
                        LarkConfigManager.currentOemConfigBean.getAppId(),
                        LarkConfigManager.currentOemConfigBean.getAppSecret(),
                        new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                // A success emits one item and then completes, so the success
                                // consumer in handleReset runs once.
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                // onError ends the stream. The AylaError then reaches
                                // ErrorConsumer, and doFinally closes the loading dialog.
                                emitter.onError(error);
                            }
                        }));
            }
        });
    }
}
