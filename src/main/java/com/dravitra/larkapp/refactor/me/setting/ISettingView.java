/*
 * Callbacks for sign-out success and for account deletion success or failure.
 */
package com.dravitra.larkapp.refactor.me.setting;

import com.peltebex.base.ui.base.MvpView;

public interface ISettingView extends MvpView {

    void signoutSuccess();

    void deleteAccountSuccess();

    void deleteAccountFailed();
}
