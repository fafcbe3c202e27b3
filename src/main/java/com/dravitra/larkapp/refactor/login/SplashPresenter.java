/*
 * Runs the silent sign-in for the splash screen through SignInModule and reports start, success
 * and failure to ISplashView, which routes on the outcome. Unlike SignInPresenter, it shows no
 * toast. After doOnError calls signInFailed, the error goes to DefaultErrorConsumer.
 */
package com.dravitra.larkapp.refactor.login;

import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.DefaultErrorConsumer;
import com.peltebex.larkcore.user.LarkBaseAuthProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SplashPresenter extends MvpPresenter<ISplashView> {
    public void handleSignIn(final String username, final String password, final LarkBaseAuthProvider larkAuthProvider) {
        addDisposable(new SignInModule().handleSignIn(username, password, larkAuthProvider)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().signInStart();
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // DefaultErrorConsumer is constructed without the view, so this doOnError
                        // is where the splash learns that sign-in failed.
                        getMvpView().signInFailed();
                    }
                }).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Runs once for each emitted item, which sends the splash to the main
                        // screen.
                        getMvpView().signInSuccess();
                    }
                }, new DefaultErrorConsumer()));
    }

}
