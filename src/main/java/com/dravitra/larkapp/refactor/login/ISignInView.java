package com.dravitra.larkapp.refactor.login;

import com.peltebex.base.ui.base.MvpView;

public interface ISignInView extends MvpView {

    void signInStart();

    void signInSuccess();

    void signInFailed();

    void googleSigninFailed();

    void invalidPassword();

    /**
     * @param alert          the new version's name
     * @param optionalButton the update notes shown in the dialog
     * @param url            where the new APK is downloaded from
     */
    void showForceUpgradeDialog(String alert, String[] optionalButton, String url);
}
