/*
 * Runs the first sign-up screen: the user enters an account and password, ticks the terms box and
 * taps the sign-up button. Text watchers and the checkbox listener call handleEnableLogic to grey
 * out or restore the button, while handleSignUp checks region, account form, password rules and
 * terms, in that order, before branching. Email accounts go through getRegisterEmail, which asks
 * for a confirmation email and resends it instead when the address is already taken; other
 * accounts go through getSMSCode. Both paths end in jumpNext, which hands account and password to
 * SignUpInnerActivity for the code step, and the unActive flag carries the "already taken" outcome
 * from the error branch to the success consumer.
 */
package com.dravitra.larkapp.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.ServerError;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.login.CountryBaseActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.larkapp.region.LicenseActivity;
import com.dravitra.larkapp.widget.PasswordEditText;
import com.dravitra.phoneservice.PhoneServerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class SignUp1Activity extends CountryBaseActivity {

    @BindView(R.id.account)
    EditText etAccount;
    @BindView(R.id.passwordEditText)
    PasswordEditText etPassword;
    @BindView(R.id.chb_terms)
    CheckBox mCheckBox;
    @BindView(R.id.tv_license_privacy)
    TextView tvLicensePrivacy;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_up;
    }
    /**
     * Set when the email request failed because the address is taken and a confirmation email was
     * resent instead. It is reset to false each time getRegisterEmail subscribes, and its success
     * consumer reads it to choose between an error message and the "sent" dialog.
     */
    private boolean unActive;

    /**
     * Builds the consent sentence from four concatenated strings and turns the license and privacy
     * parts into grey, clickable links. Offsets come from string lengths: with hasRead at 3 chars,
     * license 4, and 1 and privacy 5, the license spans cover [3,7) and the privacy spans cover
     * [8,13), where the privacy end is the whole text's length.
     */
    @Override
    protected void refreshUI() {
        super.refreshUI();
        /*有何条款隐私政策*/
        String hasRead = getString(R.string.has_read);
        String license = getString(R.string.license);
        String and = getString(R.string.and);
        String privacy = getString(R.string.privacy);

        SpannableString spanned = new SpannableString(hasRead + license + and + privacy);

        ClickableSpan licenseClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                goLicense();
            }
        };

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                goPrivacy();
            }
        };

        ForegroundColorSpan licenseSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_666666));
        ForegroundColorSpan privacySpan = new ForegroundColorSpan(getResources().getColor(R.color.color_666666));

        spanned.setSpan(licenseClick, hasRead.length(), hasRead.length() + license.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanned.setSpan(licenseSpan, hasRead.length(), hasRead.length() + license.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spanned.setSpan(privacyClick, hasRead.length() + license.length() + and.length(), spanned.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanned.setSpan(privacySpan, hasRead.length() + license.length() + and.length(), spanned.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets taps reach the ClickableSpans; without it the text would
        // show but not react.
        tvLicensePrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvLicensePrivacy.setText(spanned);

        // An empty StateListDrawable removes the checkbox's default button image.
        mCheckBox.setButtonDrawable(new StateListDrawable());

        // Recomputes the button state right after the UI is rebuilt, so it matches whatever the
        // fields already hold.
        handleEnableLogic();
    }

    @Override
    protected void initDefault() {
        // One watcher is shared by both fields and only afterTextChanged acts. Every edit to
        // either field, like every checkbox toggle, re-runs handleEnableLogic.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                handleEnableLogic();
            }
        };
        etAccount.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                handleEnableLogic();
            }
        });
    }

    /**
     * Shows a phone-or-email hint when Controller reports phone support, otherwise an email-only
     * hint.
     */
    private void resetHintShow(){
        etAccount.setHint(Controller.isSupportPhone()?R.string.phone_or_email:R.string.only_email);
    }

    @OnClick(R.id.signUpTextView)
    public void goSignIn() {
        startActivity(new Intent(this, SignInActivity.class));
    }

    /**
     * Validation stops at the first failure: no region shows an error, a bad account or password
     * shows a toast, and an unticked box shows a reminder. The password regex accepts "Abcdefg1"
     * but rejects "abcdefg1" (no upper-case) and "Ab1" (too short).
     */
    @OnClick(R.id.buttonSignIn)
    public void handleSignUp() {
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        // The SMS path reads its OEM id, app id and secret from this config, so nothing is sent
        // until a region has been chosen.
        if (LarkConfigManager.currentOemConfigBean == null) {
            showError(getString(R.string.choose_country_region));
            return;
        }

        if (!Controller.isAccountValidate(account)) {
            showToast(Controller.isSupportPhone()?R.string.input_correct_name_hint:R.string.input_correct_name_hint_email_only);
            return;
        }

        // 8 to 16 characters with at least one digit, one upper-case and one lower-case letter
        if (!RegexUtils.isMatch("^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{8,16}$", password)) {
            showToast(R.string.password_format);
            return;
        }

        if (!mCheckBox.isChecked()) {
            showToast(R.string.agree_terms_and_policies);
            return;
        }

        // Any valid account that is not an email is treated as a phone number and gets an SMS
        // code.
        if (RegexUtils.isEmail(account)) {
            getRegisterEmail(account, password);
        } else {
            getSMSCode(account, password);
        }
    }

    @Override
    protected void handleRegionShow() {
        // The account hint is refreshed each time the base class refreshes the region display.
        super.handleRegionShow();
        resetHintShow();
    }

    /**
     * LicenseActivity receives type 0 for the license text and type 1, from goPrivacy, for the
     * privacy text.
     */
    void goLicense() {
        startActivity(new Intent(this, LicenseActivity.class).putExtra("type", 0));
    }

    void goPrivacy() {
        startActivity(new Intent(this, LicenseActivity.class).putExtra("type", 1));
    }

    /**
     * Wraps the callback-based SMS request in an Observable: the listener emits the empty response
     * and completes, and the error listener forwards the AylaError, so the chain sees exactly one
     * outcome. The request object returned by getSmsCode is passed to selfAddRequest2List. The
     * purpose sent is "register" and the language is Chinese or English, following Controller.
     */
    private void getSMSCode(String account, String password) {
        addDisposable(SelfObservable.create(new SelfObservableOnSubscribe<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void subscribe(ObservableEmitter<AylaAPIRequest.EmptyResponse> emitter) throws Exception {
                selfAddRequest2List(
                        PhoneServerManager.getInstance().getSmsCode(account, AppUtils.getAppName(Utils.getApp()), LarkConfigManager.currentOemConfigBean.getOemId(),
                                LarkConfigManager.currentOemConfigBean.getAppId(), LarkConfigManager.currentOemConfigBean.getAppSecret(), "register",
                                Controller.currentIsChinese() ? "chinese" : "english", Controller.currentCountrySelectedPhoneCode(), LarkConfigManager.larkAppConfig.getApplicationId(),
                                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                    @Override
                                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError error) {
                                        emitter.onError(error);
                                    }
                                })
                );
            }
        })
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
                .subscribe(new Consumer<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void accept(AylaAPIRequest.EmptyResponse emptyResponse) throws Exception {
                                jumpNext(account, password);
                            }
                        }
                        , new ErrorConsumer(this)));
    }

    /**
     * Requests a sign-up confirmation email built from the subject and template strings. If the
     * server rejects the address as already taken, onErrorResumeNext sets unActive and switches to
     * resending the confirmation email, so an unconfirmed account can still continue. Any other
     * error passes through unchanged.
     */
    private void getRegisterEmail(String account, String password) {
        addDisposable(LarkUserManager.getEmailCode(account, password,
                getString(R.string.registraion_email_subject),
                getString(R.string.registraion_email_template))
                .onErrorResumeNext(new Function<Throwable, ObservableSource>() {
                    @Override
                    public ObservableSource apply(Throwable throwable) throws Exception {
                        // The test is a substring match on the server's error message, so it
                        // depends on that exact JSON text.
                        if (throwable instanceof ServerError && throwable.getMessage().contains("email\":[\"has already been taken\"]")) {
                            unActive = true;
                            return LarkUserManager.resendSignUpConfirmationEmail(account,
                                    getString(R.string.registraion_email_subject),
                                    getString(R.string.registraion_email_template));
                        } else return Observable.error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Reset on every subscription so a flag left from an earlier attempt
                        // cannot change this one's outcome.
                        unActive = false;
                        showLoading("");
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                }).subscribe(new Consumer() {

                    @Override
                    public void accept(Object o) throws Exception {
                        // An account that is registered but not confirmed shows an error and goes
                        // straight to the code screen. A new account first sees a dialog that
                        // cannot be cancelled and moves on only when OK is pressed.
                        if (unActive) {
                            showError(getString(R.string.account_un_actived));
                            jumpNext(account, password);
                        } else {
                            String showText = getResources().getString(R.string.account_register_sent, account);
                            new AlertDialog.Builder(SignUp1Activity.this)
                                    .setTitle(R.string.tips)
                                    .setMessage(showText)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            jumpNext(account, password);
                                        }
                                    }).create().show();
                        }
                    }

                }, new ErrorConsumer(this) {
                    // An account that is already confirmed cannot sign up again. The dialog offers
                    // ForgotPassword1Activity, which also finishes this screen, or SignInActivity,
                    // which leaves this screen on the back stack, and both receive the account as
                    // an extra. Any other error falls back to ErrorConsumer's own handling.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof ServerError && throwable.getMessage().contains("\"email\":[\"was already confirmed, please try signing in\"]")) {
                            new AlertDialog.Builder(SignUp1Activity.this)
                                    .setMessage(R.string.account_already_confirmed)
                                    .setPositiveButton(SignUp1Activity.this.getString(R.string.go_to), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(SignUp1Activity.this, ForgotPassword1Activity.class);
                                            intent.putExtra("account", account);
                                            SignUp1Activity.this.startActivity(intent);
                                            SignUp1Activity.this.finish();
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(SignUp1Activity.this, SignInActivity.class);
                                            intent.putExtra("account", account);
                                            SignUp1Activity.this.startActivity(intent);
                                        }
                                    }).create().show();
                        } else {
                            super.accept(throwable);
                        }
                    }
                }));
    }

    /**
     * Passes account and password as extras; SignUpInnerActivity reads "password" in its
     * initDefault.
     */
    private void jumpNext(String account,String password){
        Intent intent = new Intent(SignUp1Activity.this, SignUpInnerActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        startActivity(intent);
    }

    /**
     * The button counts as ready only when both fields are non-empty and the terms box is ticked;
     * otherwise it is made non-clickable and greyed. Content is not checked here, so "a" and "b"
     * with the box ticked still enable it, and handleSignUp does the real validation.
     */
    private void handleEnableLogic() {
        String username = etAccount.getText().toString();
        String password = etPassword.getText().toString();

        boolean isUsernameNoEmpty = !TextUtils.isEmpty(username);
        boolean isPasswordNoEmpty = !TextUtils.isEmpty(password);
        boolean isChecked = mCheckBox.isChecked();

        // The button is looked up by id on every call rather than held in a bound field.
        TextView login = findViewById(R.id.buttonSignIn);
        if (isUsernameNoEmpty && isPasswordNoEmpty && isChecked) {
            login.setClickable(true);
            login.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_333333));
        } else {
            login.setClickable(false);
            login.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_999999));
        }
    }
}
