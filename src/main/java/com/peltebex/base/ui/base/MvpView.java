package com.peltebex.base.ui.base;

import androidx.annotation.StringRes;

/**
 * What a presenter may ask of its screen.
 */
public interface MvpView {

    void showLoading(String content);

    /**
     * Shows a loading dialog whose cancellation disposes the given work.
     */
    void showLoading(String content, IDisposable iDisposable);

    void dismissLoading();

    void showToast(@StringRes int id);

    void showToast(String message);

    void showError(String error);

    /**
     * The session is no longer valid: the user has to sign in again.
     */
    void gotoSignIn();

    interface IDisposable {
        void dispose();
    }
}
