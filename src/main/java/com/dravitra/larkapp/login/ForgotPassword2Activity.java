/*
 * Supplies the forgot-password steps that CheckCodeBaseActivity asks for: how to send a code for
 * an account, and what to do once a code has been entered. getCode repeats the first screen's
 * choice: an email address triggers LarkUserManager.forgotPassword, anything else an SMS code
 * request. Unlike the first screen, the observables returned here add no threading, loading
 * indicator or error handling of their own. handleConfirm moves the account and the entered code
 * on to ForgotPassword3Activity.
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
import com.dravitra.larkapp.refactor.login.CheckCodeBaseActivity;
import com.dravitra.larkapp.refactor.login.ForgotPassword3Activity;
import com.dravitra.phoneservice.PhoneServerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class ForgotPassword2Activity extends CheckCodeBaseActivity {

    @Override
    protected void initDefault() {

    }

    @Override
    protected Observable getCode(final String account) {
        // Uses the same RegexUtils.isEmail test as the first screen, so a resent code always goes
        // through the same channel as the first one.
        if(RegexUtils.isEmail(account)){
            // Same localized subject and template as the first screen's email request.
            return LarkUserManager.forgotPassword(account, getString(R.string.reset_password_email_subject), getString(R.string.reset_password_email_template));
        }else{
            return SelfObservable.create(new SelfObservableOnSubscribe<AylaAPIRequest.EmptyResponse>() {
                @Override
                public void subscribe(final ObservableEmitter<AylaAPIRequest.EmptyResponse> emitter) throws Exception {
                    // Same parameters as the SMS request on the first screen. currentOemConfigBean
                    // is read here without a null check; the first screen only proceeds while it
                    // is set.
                    selfAddRequest2List(PhoneServerManager.getInstance().getSmsCode(
                            account,
                            AppUtils.getAppName(Utils.getApp()),
                            LarkConfigManager.currentOemConfigBean.getOemId(),
                            LarkConfigManager.currentOemConfigBean.getAppId(),
                            LarkConfigManager.currentOemConfigBean.getAppSecret(),
                            "forgot-password",
                            Controller.currentIsChinese() ? "chinese" : "english",
                            Controller.currentCountrySelectedPhoneCode(),
                            LarkConfigManager.larkAppConfig.getApplicationId(),
                            new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                @Override
                                public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                    // Emits the single response and completes, so the stream ends
                                    // after one value.
                                    emitter.onNext(response);
                                    emitter.onComplete();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError error) {
                                    // An SMS-service failure reaches whichever subscriber
                                    // CheckCodeBaseActivity attaches.
                                    emitter.onError(error);
                                }
                            }));
                }
            });
        }
    }

    @Override
    protected void handleConfirm(String account, String code) {
        // The code entered by the user is passed on as the "checkCode" extra next to "account". It
        // is not checked against the server here.
        Intent intent = new Intent(this, ForgotPassword3Activity.class);
        intent.putExtra("account", account);
        intent.putExtra("checkCode", code);
        startActivity(intent);
    }
}
