/*
 * Backs the personal "me" screen by loading three pieces of data and handing each result to the
 * attached MineView: the user's avatar URL, whether a newer app version exists, and the unread
 * feedback count. Every request goes through addDisposable, so the MvpPresenter base owns the
 * subscriptions and can cancel them together. The avatar and feedback results are delivered on the
 * Android main thread. The version check has no observeOn, so its view callback runs on whatever
 * thread checkVersion emits on.
 */
package com.dravitra.larkapp.me.refactor.presenter;

import com.blankj.utilcode.util.AppUtils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.UpdateBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.me.refactor.view.MineView;
import com.dravitra.larkapp.refactor.Controller;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MinePresenter extends MvpPresenter<MineView> {

    /**
     * Holds the subscription of the latest feedback-count request, so a repeated call can cancel
     * the one still running and the view is never updated by an older, slower response.
     */
    private Disposable getUnReadFeedbackCountDisposable;

    public void getUserHeadUrl() {
        addDisposable(LarkProductManager.getUserHeadUrl()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        getMvpView().saveAvatar(s);
                    }
                }, new DefaultErrorConsumer()));
    }

    /**
     * Sends the installed version code, the configured application id and the server language
     * code. An emitted UpdateBean is treated as "a newer version exists". Any error is first
     * handled by DefaultErrorConsumer and then reported to the view as false with null name and
     * URL.
     */
    public void getAppCurrentVersion() {
        addDisposable(
                LarkProductManager.checkVersion(String.valueOf(AppUtils.getAppVersionCode()), LarkConfigManager.larkAppConfig.getApplicationId(), Controller.transferServerLanguage())
                        .subscribe(new Consumer<UpdateBean>() {
                            @Override
                            public void accept(UpdateBean updateBean) throws Exception {
                                getMvpView().checkAppNewVersion(true, updateBean.getVersionName(), updateBean.getDownloadUrl());
                            }
                        }, new DefaultErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                super.accept(throwable);
                                getMvpView().checkAppNewVersion(false, null, null);
                            }
                        }));
    }

    public void getUnReadFeedbackCount() {
        // Cancels a previous request that has not finished yet. A request that has already
        // completed is skipped, because its disposable reports isDisposed.
        if (getUnReadFeedbackCountDisposable != null && !getUnReadFeedbackCountDisposable.isDisposed()) {
            getUnReadFeedbackCountDisposable.dispose();
        }
        addDisposable(LarkProductManager.getUnReadFeedbackCount()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Captures the disposable at subscription time, before any result arrives,
                        // so the next call to this method can find it and cancel it.
                        getUnReadFeedbackCountDisposable = disposable;
                    }
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        getMvpView().refreshUnReadFeedbackCount(integer);
                    }
                }, new DefaultErrorConsumer()));
    }

}
