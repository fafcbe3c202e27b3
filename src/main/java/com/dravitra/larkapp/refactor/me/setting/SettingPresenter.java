/*
 * Runs the sign-out and delete-account flows for the settings view as RxJava chains, each tracked
 * with addDisposable. Both flows first send push-registration info built from the current OEM
 * config, the app config, the user and the JPush registration id. A failure in that step is
 * swallowed, so the account operation still runs. On success they clear the cached authorization
 * of three auth providers and the saved credentials, then call back into the view; failures go to
 * an error consumer. LarkUserManager.getAylaUser() is dereferenced directly, so a user must be
 * present when either method is called.
 */
package com.dravitra.larkapp.refactor.me.setting;

import cn.jpush.android.api.JPushInterface;

import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.blankj.utilcode.util.Utils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.PushInfoBean;
import com.peltebex.larkcore.user.LarkAuthManager;
import com.peltebex.larkcore.user.LarkCachedAuthProvider;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.peltebex.larkunicomsdk.UnicomReporter;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.phoneservice.PhoneCacheAuthProvider;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class SettingPresenter extends MvpPresenter<ISettingView> {
    public void signOut() {

        // Each result of the push update is mapped by flatMap onto a sign-out request. When the
        // push update fails, onErrorReturnItem substitutes an empty PushInfoBean, so the failure
        // does not stop sign-out.
        addDisposable(
                LarkAuthManager.updatePushInfo(
                        LarkConfigManager.currentOemConfigBean.getOemId(),
                        LarkConfigManager.currentOemConfigBean.getAppId(),
                        LarkConfigManager.currentOemConfigBean.getAppSecret(),
                        LarkConfigManager.larkAppConfig.getApplicationId(),
                        Controller.transferTagLanguage(),
                        LarkUserManager.getAylaUser().getUuid(),
                        LarkUserManager.getAylaUser().getEmail(),
                        JPushInterface.getRegistrationID(Utils.getApp()),
                        false)
                        .onErrorReturnItem(new PushInfoBean())
                        .flatMap(new Function<PushInfoBean, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(PushInfoBean object) throws Exception {
                                return LarkUserManager.signOut();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // This is placed after subscribeOn and observeOn, so it runs on
                                // the thread that calls signOut before any network work starts.
                                // When called from the activity's dialog, that is the UI thread.
                                getMvpView().showLoading(null);
                            }
                        })
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                getMvpView().dismissLoading();
                                // All three providers are cleared so that no cached authorization
                                // from any of them remains. Only the password is wiped here;
                                // unlike deleteAccount, the saved user name is kept.
                                PhoneCacheAuthProvider.clearCachedAuthorization(Utils.getApp());
                                LarkCachedAuthProvider.clearCachedAuthorization(Utils.getApp());
                                CachedAuthProvider.clearCachedAuthorization(Utils.getApp());
                                Controller.savePassword(null);
                                getMvpView().signoutSuccess();
                            }
                        }, new ErrorConsumer(getMvpView()))
        );
    }

    public void deleteAccount() {
        // Read before the chain starts. The deletion report that runs after sign-out uses this
        // copy rather than asking LarkUserManager again.
        String uuid = LarkUserManager.getAylaUser().getUuid();
        // The steps run in sequence: push update (a failure is replaced by an empty bean), account
        // deletion, sign-out, then the deletion report. An error from deleteAccount or signOut
        // skips the remaining steps and goes to the error consumer below. The chain is subscribed
        // on the calling thread, and observeOn moves only the final callbacks to the main thread.
        this.addDisposable(LarkAuthManager.updatePushInfo(
                LarkConfigManager.currentOemConfigBean.getOemId(),
                LarkConfigManager.currentOemConfigBean.getAppId(),
                LarkConfigManager.currentOemConfigBean.getAppSecret(),
                LarkConfigManager.larkAppConfig.getApplicationId(),
                Controller.transferTagLanguage(),
                LarkUserManager.getAylaUser().getUuid(),
                LarkUserManager.getAylaUser().getEmail(),
                JPushInterface.getRegistrationID(Utils.getApp()),
                false)
                .onErrorReturnItem(new PushInfoBean())
                .flatMap(new Function<PushInfoBean, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(PushInfoBean pushInfoBean) throws Exception {
                        return LarkUserManager.deleteAccount();
                    }
                })
                .flatMap(new Function<Object, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Object o) throws Exception {
                        return LarkUserManager.signOut();
                    }
                })
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        try {
                            // Reporting is best effort. Any exception is printed and swallowed, so
                            // a reporting failure cannot send a completed deletion down the
                            // failure path.
                            UnicomReporter.reportDeleteUser(uuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Besides the three auth caches, both the saved user name and the password
                        // are cleared, so neither credential remains stored.
                        getMvpView().dismissLoading();
                        PhoneCacheAuthProvider.clearCachedAuthorization(Utils.getApp());
                        LarkCachedAuthProvider.clearCachedAuthorization(Utils.getApp());
                        CachedAuthProvider.clearCachedAuthorization(Utils.getApp());
                        Controller.saveUserName(null);
                        Controller.savePassword(null);
                        getMvpView().deleteAccountSuccess();
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Runs the default error handling first, then hides the loading indicator
                        // and tells the view, which shows the failure toast.
                        super.accept(throwable);
                        getMvpView().dismissLoading();
                        getMvpView().deleteAccountFailed();
                    }
                }));
    }
}
