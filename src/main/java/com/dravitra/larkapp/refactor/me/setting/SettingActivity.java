/*
 * Settings screen that shows the change-password row only for email or phone logins, asks for
 * confirmation before sign-out and account deletion, and opens the password and privacy screens.
 * After confirmation the work goes to the presenter (mPresenter), which calls back signoutSuccess,
 * deleteAccountSuccess or deleteAccountFailed. Both success callbacks restart the app at
 * SignInActivity.
 */
package com.dravitra.larkapp.refactor.me.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.me.ChangePasswordActivity;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.Controller.LOGIN_TYPE;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.larkapp.region.LicenseAndPrivacyActivity;

public class SettingActivity extends BaseActivity<SettingPresenter> implements ISettingView {

    /**
     * Bound to the same view that handles the change-password click, so hiding it also removes
     * that entry point.
     */
    @BindView(R.id.uil_password)
    View changePasswordView;

    @Override
    protected void refreshUI() {
        super.refreshUI();
        LOGIN_TYPE loginType = Controller.getLoginType();
        // Only EMAIL and PHONE login types get the row. Any other type, including a null result
        // from Controller.getLoginType(), falls through to GONE.
        if (loginType == LOGIN_TYPE.EMAIL || loginType == LOGIN_TYPE.PHONE) {
            changePasswordView.setVisibility(View.VISIBLE);
        } else {
            changePasswordView.setVisibility(View.GONE);
        }
    }

    @Override
    public void signoutSuccess() {
        Log.d(TAG, "signoutSuccess: ");
        Intent intent = new Intent(this, SignInActivity.class);
        // NEW_TASK combined with CLEAR_TASK empties the task, so SignInActivity becomes its only
        // activity and Back cannot return to this screen after sign-out.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void deleteAccountSuccess() {
        Log.d(TAG, "deleteAccountSuccess: ");
        // The toast comes first, then the same task reset as signoutSuccess.
        showToast(getString(R.string.account_deleted));
        Intent intent = new Intent(this, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void deleteAccountFailed() {
        showToast(getString(R.string.account_deleted_failed));
    }

    @OnClick(R.id.uil_destroy)
    void delete_account() {
        // Deletion starts only when the user taps OK. The cancel button has no listener and just
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_account_title)
                .setMessage(R.string.delete_account_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mPresenter.deleteAccount();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();

    }

    @OnClick(R.id.btn_signout)
    void signOut() {
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.confirm_sign_out)
                .setMessage(R.string.confirm_sign_out_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No request is sent until OK is tapped. The presenter shows loading and
                        // then reports back through signoutSuccess.
                        mPresenter.signOut();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @OnClick(R.id.uil_password)
    void show_password() {
        ActivityUtils.startActivity(ChangePasswordActivity.class);
    }

    @OnClick(R.id.uil_privacy)
    void show_privacy() {
        ActivityUtils.startActivity(LicenseAndPrivacyActivity.class);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }
}
