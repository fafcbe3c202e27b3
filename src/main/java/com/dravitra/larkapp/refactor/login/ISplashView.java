/*
 * Callbacks for the start, success and failure of sign-in.
 */
package com.dravitra.larkapp.refactor.login;

import com.peltebex.base.ui.base.MvpView;

public interface ISplashView extends MvpView {

    void signInStart();

    void signInSuccess();

    void signInFailed();
}
