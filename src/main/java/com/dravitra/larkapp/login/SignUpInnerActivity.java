/*
 * Second sign-up step, built on CheckCodeBaseActivity: it tells the base class how to request a
 * code and how to confirm one. Both hooks branch on whether the account is an email: email uses
 * LarkUserManager's confirmation-email calls, anything else uses PhoneServerManager's SMS code and
 * identity-provider sign-up. The password arrives from SignUp1Activity as an intent extra and is
 * kept for the phone sign-up. A successful confirmation opens SignInActivity with account and
 * password.
 */
package com.dravitra.larkapp.login;

import android.content.Intent;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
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
import com.dravitra.larkapp.refactor.login.CheckCodeBaseActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.phoneservice.PhoneServerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SignUpInnerActivity extends CheckCodeBaseActivity {

    /**
     * Null until initDefault has read the "password" extra; only the phone branch of handleConfirm
     * uses it.
     */
    private String password;

    @Override
    protected void initDefault() {
        this.password = getIntent().getStringExtra("password");
    }

    /**
     * Returns an Observable with no schedulers, and no request is sent until something subscribes.
     * For email it resends the sign-up confirmation email. Otherwise it sends a "register" SMS
     * code as SignUp1Activity does, emitting the empty response and completing, or failing with
     * the AylaError.
     */
    @Override
    public Observable getCode(String account) {
        if (RegexUtils.isEmail(account)) {
            return LarkUserManager.resendSignUpConfirmationEmail(account,
                    getString(R.string.registraion_email_subject),
                    getString(R.string.registraion_email_template));

        } else {
            return SelfObservable.create(new SelfObservableOnSubscribe<AylaAPIRequest.EmptyResponse>() {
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
            });
        }
    }

    /**
     * For email, the check code alone confirms the sign-up. For phone, idpSignUp creates the
     * account from the account, the stored password and the code, passing the account for three
     * identity arguments, and emits true on success. Both branches are typed as a raw Observable
     * so they can share one chain.
     */
    @Override
    public void handleConfirm(String account, String checkCode) {
        Observable observable = RegexUtils.isEmail(account) ? LarkUserManager.confirmSignUp(checkCode) :
                    SelfObservable.create(new SelfObservableOnSubscribe() {
                        @Override
                        public void subscribe(ObservableEmitter emitter) throws Exception {
                            selfAddRequest2List(
                                    PhoneServerManager.getInstance().idpSignUp(account, SignUpInnerActivity.this.password, account, account, account, checkCode,
                                            Controller.currentCountrySelectedPhoneCode(), LarkConfigManager.currentOemConfigBean.getOemId(), new Response.Listener<PhoneServerManager.IdentityProviderAuth.UserBean>() {
                                                @Override
                                                public void onResponse(PhoneServerManager.IdentityProviderAuth.UserBean response) {
                                                    emitter.onNext(true);
                                                    emitter.onComplete();
                                                }
                                            }, new ErrorListener() {
                                                @Override
                                                public void onErrorResponse(AylaError error) {
                                                    emitter.onError(error);
                                                }
                                            }));
                        }
                    });
        // Same loading pattern as the first sign-up screen: the loader shows on subscribe and
        // hides in doFinally whatever the outcome, and errors go to ErrorConsumer.
        observable.subscribeOn(Schedulers.io())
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
                .subscribe(new Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   dismissLoading();
                                    // On success the sign-in screen receives account and password
                                    // as extras.
                                    Intent intent = new Intent(SignUpInnerActivity.this, SignInActivity.class);
                                    intent.putExtra("account", account);
                                    intent.putExtra("password",password);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                               }
                           },
                        new ErrorConsumer(this));
    }
}
