/*
 * Starts a password reset for the account the user types. On tap, handleForgot checks that a
 * region config is loaded and the account is valid. An email address then goes to
 * LarkUserManager.forgotPassword and a confirmation dialog; anything else gets an SMS code from
 * PhoneServerManager. Both paths wrap the request in an Rx chain added with addDisposable, show a
 * loading indicator while it runs, and open ForgotPassword2Activity with the account once it
 * succeeds. Known server errors are recognised by matching text in their messages.
 */
package com.dravitra.larkapp.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.ServerError;
import com.blankj.utilcode.util.RegexUtils;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.AppUtils;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.login.CountryBaseActivity;
import com.dravitra.phoneservice.PhoneServerManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ForgotPassword1Activity extends CountryBaseActivity {
    @BindView(R.id.userNameEditText)
    EditText etAccount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Prefills the account handed over in the "account" extra, so the user does not retype
        // what an earlier screen already had.
        etAccount.setText(getIntent().getStringExtra("account"));
        // Puts the cursor after the prefilled text so the user can keep typing at the end.
        etAccount.setSelection(etAccount.getText().toString().length());
    }

    @Override
    protected void handleRegionShow() {
        super.handleRegionShow();
        // The hint is refreshed whenever the region is shown, because Controller.isSupportPhone()
        // decides whether phone numbers are offered besides email.
        resetHintShow();
    }

    /**
     * Uses the same isSupportPhone() test as the invalid-account toast in handleForgot, so the
     * hint and the error message always agree.
     */
    private void resetHintShow() {
        etAccount.setHint(Controller.isSupportPhone() ? R.string.phone_or_email : R.string.only_email);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected void initDefault() {
    }

    @OnClick(R.id.buttonSignIn)
    void handleForgot(){
        // Ignores a tap that Utils.isRepeatClick() flags, so a fast double tap cannot send two
        // reset requests.
        if(Utils.isRepeatClick())
            return;
        String account = etAccount.getText().toString();
        // The SMS path reads the OEM id, app id and secret from currentOemConfigBean, so no
        // request is sent until a country or region has been chosen.
        if(LarkConfigManager.currentOemConfigBean == null){
            showError(getString(R.string.choose_country_region));
            return;
        }

        // Which formats count as valid is decided by Controller.isAccountValidate; the toast names
        // the accepted kinds, either phone or email, or email only.
        if(!Controller.isAccountValidate(account)){
            showToast(Controller.isSupportPhone() ? R.string.input_correct_name_hint : R.string.input_correct_name_hint_email_only);
            return;
        }

        if(RegexUtils.isEmail(account)){
            getTokenEmail(account);
        }else{
            getSMSCode(account);
        }
    }

    //获取短信验证码
    private void getSMSCode(final String account) {
        // Turns the callback-style SMS request into an observable that emits once, and hands the
        // returned request to selfAddRequest2List.
        addDisposable(SelfObservable.create(new SelfObservableOnSubscribe<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaAPIRequest.EmptyResponse> emitter) throws Exception {
                // The purpose string "forgot-password", the language ("chinese" or "english") and
                // the selected country's phone code travel with the request, together with the OEM
                // credentials checked in handleForgot.
                selfAddRequest2List(PhoneServerManager.getInstance().getSmsCode(
                        account,
                        AppUtils.getAppName(com.blankj.utilcode.util.Utils.getApp()),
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
                                // onNext is followed at once by onComplete, so the subscriber sees
                                // exactly one value and doFinally always runs.
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                // Any SMS-service failure ends the stream here and reaches the
                                // ErrorConsumer below.
                                emitter.onError(error);
                            }
                        }));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading indicator appears when subscription starts, before the
                        // request is sent.
                        showLoading("");
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally dismisses the loading indicator on success, on error and on
                        // disposal alike.
                        dismissLoading();
                    }
                })
                .subscribe(new Consumer<AylaAPIRequest.EmptyResponse>() {
                               @Override
                               public void accept(AylaAPIRequest.EmptyResponse response) throws Exception {
                                   // The code was sent, so the next step opens with the same
                                   // account to enter it.
                                   jumpNext(account);
                               }
                           }, new ErrorConsumer(this){
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // Only a ServerError whose message contains "phone not exist!"
                                   // gets the user-not-found message. Every other error falls
                                   // through to ErrorConsumer's default handling.
                                   if (throwable instanceof ServerError) {
                                       if (throwable.getMessage().contains("phone not exist!")) { //手机号
                                           ForgotPassword1Activity.this.showError(ForgotPassword1Activity.this.getString(R.string.user_is_not_exists));
                                           return;
                                       }
                                   }
                                   super.accept(throwable);
                               }
                           }
                ));
    }


    //发起重置token请求
   private void getTokenEmail(final String account){
       // Sends the localized subject and body template along with the reset request. The chain
       // switches to the main thread only to observe results, because the callbacks show dialogs
       // and start activities.
       addDisposable(LarkUserManager.forgotPassword(account, getString(R.string.reset_password_email_subject), getString(R.string.reset_password_email_template))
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
                   public void accept(Object object) throws Exception {
                       // Inserts the account into the confirmation text, so the user sees which
                       // address the reset message went to.
                       String message = getResources().getString(R.string.password_reset_sent, account);
                       // The dialog cannot be cancelled, so pressing OK is the only way to move on
                       // to the next screen from this path.
                       new AlertDialog.Builder(ForgotPassword1Activity.this)
                               .setTitle(R.string.tips)
                               .setMessage(message)
                               .setCancelable(false)
                               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       jumpNext(account);
                                   }
                               }).create().show();
                   }
               }, new ErrorConsumer(this) {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       if (throwable instanceof ServerError) {
                           // An unconfirmed account is recognised by this fragment of the server's
                           // JSON error body. The user is then sent to SignUpInnerActivity with
                           // the account, and this screen finishes so Back does not return to it.
                           if (throwable.getMessage().contains("\"base\":[\"You have to confirm your account " +
                                   "before continuing.\"]")) {
                               ForgotPassword1Activity.this.showError(ForgotPassword1Activity.this.getString(R.string.account_un_actived));
                               ForgotPassword1Activity.this.startActivity(new Intent(ForgotPassword1Activity.this, SignUpInnerActivity.class).putExtra("account", account));
                               ForgotPassword1Activity.this.finish();
                               return;
                           }
                       }
                       // Other errors get ErrorConsumer's default handling.
                       super.accept(throwable);
                   }
               }));
   }

    /**
     * Opens the next screen without finishing this one, so Back returns here with the account
     * still filled in.
     */
    private void jumpNext(String account) {
        Intent intent = new Intent(ForgotPassword1Activity.this, ForgotPassword2Activity.class);
        intent.putExtra("account", account);
        startActivity(intent);
    }
}
