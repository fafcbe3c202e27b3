/*
 * Lets a signed-in user change their password. The click handler checks the three fields locally.
 * It then sends the change to the phone server or to the Lark user service, depending on the login
 * type. After that it re-registers push info and signs out. On success it clears every cached
 * authorization and the saved password, then opens the sign-in screen in a new task. A loading
 * indicator covers the request until it ends. A wrong current password gets its own message, and
 * other errors go to the shared error consumer.
 */
package com.dravitra.larkapp.me;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.ServerError;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.base.ui.base.MvpView;
import com.peltebex.larkcore.api.PushInfoBean;
import com.peltebex.larkcore.user.LarkAuthManager;
import com.peltebex.larkcore.user.LarkCachedAuthProvider;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.ToastUtils;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.larkapp.widget.PasswordEditText;
import com.dravitra.phoneservice.PhoneCacheAuthProvider;
import com.dravitra.phoneservice.PhoneServerManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class ChangePasswordActivity extends BaseActivity implements MvpView {

    /**
     * These views are filled in by ChangePasswordActivity_ViewBinding and set back to null on
     * unbind.
     */
    @BindView(R.id.etCurrentPassword)
    EditText _oldPassword;

    @BindView(R.id.etNewPassword)
    PasswordEditText _password;

    @BindView(R.id.etConfirmPassword)
    PasswordEditText _confirmPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_password;
    }

    @Override
    protected void initDefault() {

    }

    @OnClick(R.id.tv_complete)
    void onChangePasswordClicked() {
        // The keyboard is hidden first, even when validation then fails.
        KeyboardUtils.hideSoftInput(this);
        String currentPassword = _oldPassword.getText().toString();
        String newPassword = _password.getText().toString();
        String confirmPassword = _confirmPassword.getText().toString();
        // Checks run in order and stop at the first failure, focusing that field and showing a
        // toast. Empty new or confirm fields reuse the format message.
        if (TextUtils.isEmpty(currentPassword)) {
            _oldPassword.requestFocus();
            ToastUtils.showLongToast(this, getString(R.string.original_password_input_tips));
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            _password.requestFocus();
            ToastUtils.showLongToast(this, getString(R.string.password_format));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            _confirmPassword.requestFocus();
            ToastUtils.showLongToast(this, getString(R.string.password_format));
            return;
        }
        // Needs 8 to 16 characters with at least one digit, one uppercase and one lowercase ASCII
        // letter; any other characters are allowed. For example "Abcdefg1" passes, but "abcdefg1"
        // fails for lacking an uppercase letter.
        if (!newPassword.matches("^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{8,16}$")) {
            _password.requestFocus();
            ToastUtils.showLongToast(this, getString(R.string.password_format));
            return;
        }

        // The confirm field is checked against the same rule on its own, so a badly formed
        // confirmation shows the format message, not the mismatch message.
        if (!confirmPassword.matches("^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{8,16}$")) {
            _confirmPassword.requestFocus();
            ToastUtils.showLongToast(this, getString(R.string.password_format));
            return;
        }

        // Only an exact, case-sensitive match of the two new passwords goes on to the request.
        if (!TextUtils.equals(newPassword, confirmPassword)) {
            _confirmPassword.requestFocus();
            ToastUtils.showLongToast(this, getString(R.string.password_no_match));
            return;
        }

        // Phone logins wrap the callback-based PhoneServerManager call in an Observable; every
        // other login type uses LarkUserManager.modifyPassword directly.
        addDisposable(
                (Controller.getLoginType() == Controller.LOGIN_TYPE.PHONE ? SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        PhoneServerManager.getInstance().updatePassword(currentPassword, newPassword,
                                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                    @Override
                                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                        // One dummy item is emitted so that each flatMap below
                                        // runs exactly once, and then the source completes.
                                        emitter.onNext(0);
                                        emitter.onComplete();
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError aylaError) {
                                        // Failures pass on as AylaError, which the error consumer
                                        // below checks for ServerError.
                                        emitter.onError(aylaError);
                                    }
                                });
                    }
                }) : LarkUserManager.modifyPassword(currentPassword, newPassword))
                        // after the change, update the push registration (failures ignored) and sign out
                        .flatMap(new Function<Object, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Object o) throws Exception {
                                // Reads the OEM config and the current Ayla user from global
                                // state, so both must be non-null at this point; the push
                                // registration ID comes from JPush.
                                return LarkAuthManager.updatePushInfo(LarkConfigManager.currentOemConfigBean.getOemId(),
                                        LarkConfigManager.currentOemConfigBean.getAppId(),
                                        LarkConfigManager.currentOemConfigBean.getAppSecret(),
                                        LarkConfigManager.larkAppConfig.getApplicationId(), Controller.transferTagLanguage(),
                                        LarkUserManager.getAylaUser().getUuid(), LarkUserManager.getAylaUser().getEmail(),
                                        JPushInterface.getRegistrationID(Utils.getApp()), false).
                                        onErrorReturnItem(new PushInfoBean());
                            }
                        })
                        .flatMap(new Function<Object, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Object o) throws Exception {
                                // Sign-out is reached only after the password change succeeded,
                                // because an earlier error skips both flatMaps.
                                return LarkUserManager.signOut();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // This runs on the subscribing thread, which is the main thread of
                                // the click handler, because doOnSubscribe is not affected by the
                                // observeOn above.
                                showLoading(null);
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Hides the loading view on success, on error and on disposal
                                // alike.
                                dismissLoading();
                            }
                        })
                        .subscribe(new Consumer<Object>() {
                                       @Override
                                       public void accept(Object o) throws Exception {
                                           // All three cached authorizations are cleared whatever
                                           // the login type. The saved password is set to null, so
                                           // the next sign-in needs the new password.
                                           PhoneCacheAuthProvider.clearCachedAuthorization(Utils.getApp());
                                           LarkCachedAuthProvider.clearCachedAuthorization(Utils.getApp());
                                           CachedAuthProvider.clearCachedAuthorization(Utils.getApp());
                                           Controller.savePassword(null);
                                           showToast(getString(R.string.update_password_success));
                                           // These flags start sign-in in a fresh task and clear
                                           // this activity and the rest of the back stack.
                                           startActivity(new Intent(ChangePasswordActivity.this, SignInActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                       }
                                   }
                                , new ErrorConsumer(this) {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // A wrong current password is recognised by either of two
                                        // literal fragments in the ServerError message. Every
                                        // other error, including other ServerErrors, falls through
                                        // to the default ErrorConsumer handling.
                                        if (throwable instanceof ServerError && (throwable.getMessage().contains("\"msg\":\"password is wrong!\"") || throwable.getMessage().contains("\"current_password\":[\"is invalid\"]"))) {
                                            ChangePasswordActivity.this.showError(ChangePasswordActivity.this.getString(R.string.old_password_is_wrong));
                                        } else {
                                            super.accept(throwable);
                                        }
                                    }
                                }));
    }


}
