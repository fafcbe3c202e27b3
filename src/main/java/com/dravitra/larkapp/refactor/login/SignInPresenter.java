/*
 * Runs the interactive sign-in for the sign-in screen and reports its progress to the bound
 * ISignInView. Separately, it checks whether the installed build must be force-upgraded. Both
 * subscriptions are registered through addDisposable. On a failed sign-in, the view first gets
 * signInFailed from doOnError and then receives the ErrorConsumer handling.
 */
package com.dravitra.larkapp.refactor.login;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.UpdateBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larkcore.user.LarkBaseAuthProvider;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SignInPresenter extends MvpPresenter<ISignInView> {
    public void handleSignIn(final String username, final String password, final LarkBaseAuthProvider larkAuthProvider) {
        addDisposable(
                new SignInModule().handleSignIn(username, password, larkAuthProvider)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // doOnSubscribe runs at subscribe time on the calling thread, so
                        // signInStart is called before handleSignIn returns.
                        getMvpView().signInStart();
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getMvpView().signInFailed();
                    }
                }).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Called once for each item the sign-in emits. A sign-in that completes
                        // without emitting anything does not reach this callback.
                        getMvpView().signInSuccess();
                    }
                }, new ErrorConsumer(getMvpView()) {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }

                    @Override
                    public void showUnCaughtErrorToast(Throwable throwable) {
                        // When ErrorConsumer falls back to this hook, the failure is posted to
                        // Bugly as a handled exception, wrapped so that the cause stays attached.
                        // The user then sees the generic login_failed message.
                        CrashReport.postCatchedException(new Throwable("登录未知异常触发", throwable));

                        String error = StringUtils.getString(R.string.login_failed);
                        SignInPresenter.this.getMvpView().showToast(error);
                    }
                }));
    }

    //检测版本更新是否是强制更新
    public void getAppCurrentVersion() {
        // Sends the version code as a string, together with the application id and the server
        // language. Only a response flagged as a forced update opens a dialog; any other response
        // is ignored, and request errors go to DefaultErrorConsumer.
        addDisposable(LarkProductManager.checkVersion(String.valueOf(AppUtils.getAppVersionCode()), LarkConfigManager.larkAppConfig.getApplicationId(), Controller.transferServerLanguage())
                .subscribe(new Consumer<UpdateBean>() {
                    @Override
                    public void accept(UpdateBean updateBean) throws Exception {
                        if(updateBean.isForceUpdate()){
                            // The update notes list is copied into a String array sized to the
                            // list, because the dialog takes an array.
                            getMvpView().showForceUpgradeDialog(updateBean.getVersionName(),updateBean.getUpdateInfos().toArray(new String[updateBean.getUpdateInfos().size()]),updateBean.getDownloadUrl());
                        }
                    }
                }, new DefaultErrorConsumer()));

    }

}
