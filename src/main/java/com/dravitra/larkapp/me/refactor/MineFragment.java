/*
 * Profile tab that shows nickname, account, avatar, current language, app version and a feedback
 * red dot. On creation it asks the presenter for the avatar URL and version info; each onStart it
 * asks for the unread feedback count. Results come back through the MineView callbacks
 * checkAppNewVersion, saveAvatar and refreshUnReadFeedbackCount. The update flow runs tv_check,
 * then a confirm dialog, then downloadAPK into the external cache "upgrade" directory with a
 * progress dialog, then installApk. Other click handlers open related screens, and
 * onActivityResult reacts to the install and personal-info request codes.
 */
package com.dravitra.larkapp.me.refactor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaUser;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.peltebex.larkcore.user.LarkAuthManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.Constants;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.me.AppBarH5PageActivity;
import com.dravitra.larkapp.me.LanguageSelectionActivity;
import com.dravitra.larkapp.me.MyQrcodeActivity;
import com.dravitra.larkapp.me.VoiceControlActivity;
import com.dravitra.larkapp.me.refactor.presenter.MinePresenter;
import com.dravitra.larkapp.me.refactor.view.MineView;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.H5PageActivity;
import com.dravitra.larkapp.refactor.me.setting.SettingActivity;
import com.dravitra.larkapp.refactor.widget.BaseFragment;
import com.dravitra.larkapp.refactor.widget.LoadingDialogFragment;
import com.dravitra.larkapp.widget.CustomDialog;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class MineFragment extends BaseFragment<MinePresenter> implements MineView {
    /**
     * Request code for returning from the install-permission screen; RESULT_OK re-runs installApk
     * with the last downloaded path.
     */
    public static final int INSTALL_UNKNOW_APP_PERMMISSION = 0x14;
    /**
     * Request code for the personal-info screen; RESULT_OK reloads the displayed user info.
     */
    public static final int PERSONAL_INFO = 0x13;

    @BindView(R.id.ic_head)
    ImageView ivHead;
    @BindView(R.id.tv_mine_account)
    TextView tvMineAccount;
    @BindView(R.id.tv_nickname)
    TextView tvNickName;
    @BindView(R.id.uil_language)
    TextView uil_language;
    @BindView(R.id.uil_feedback_red_dot)
    View redDotView;
    @BindView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    @BindView(R.id.tv_new)
    TextView tvNewVersionMark;

    /**
     * Set from the releaseNotes argument of checkAppNewVersion and inserted into the update
     * prompt.
     */
    String newAppVersionName ;
    /**
     * Local path of the downloaded APK, set only when a download completes; installApk does
     * nothing while it is empty.
     */
    String installationUrl;
    /**
     * Empty or null means no update is offered; updateApp checks only this value.
     */
    String mDownloadUrl;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sent once per activity creation; the answers arrive later via saveAvatar and
        // checkAppNewVersion.
        mPresenter.getUserHeadUrl();
        mPresenter.getAppCurrentVersion();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Refetched every time the fragment starts, so the red dot follows replies read elsewhere.
        mPresenter.getUnReadFeedbackCount();
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // Index 0 is English, 1 simplified Chinese, 2 traditional Chinese, then Spanish, Italian,
        // German and French; any other value falls back to English.
        switch (Controller.getCurrentLanguage()) {
            case 0:
                uil_language.setText(getResources().getString(R.string.english));
                break;
            case 1:
                uil_language.setText(getResources().getString(R.string.simple_chinese));
                break;
            case 2:
                uil_language.setText(getResources().getString(R.string.traditional_chinese));
                break;
            case 3:
                uil_language.setText(getResources().getString(R.string.spanish));
                break;
            case 4:
                uil_language.setText(getResources().getString(R.string.Italian));
                break;
            case 5:
                uil_language.setText(getResources().getString(R.string.German));
                break;
            case 6:
                uil_language.setText(getResources().getString(R.string.French));
                break;
            default:
                uil_language.setText(getResources().getString(R.string.english));
                break;
        }
        // Hidden until refreshUnReadFeedbackCount reports a positive count.
        redDotView.setVisibility(View.GONE);
        tvCurrentVersion.setText(String.format("V %s", AppUtils.getAppVersionName()));
        showUserInfo();
    }

    @Override
    protected void initDefault() {

    }

    @Override
    protected View generateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void checkAppNewVersion(boolean isNewVersion, String releaseNotes,String downloadUrl) {
        // The URL is stored whatever the flag says, so updateApp decides from mDownloadUrl, not
        // from isNewVersion.
        tvNewVersionMark.setVisibility(isNewVersion ? View.VISIBLE: View.GONE);
        this.newAppVersionName = releaseNotes;
        this.mDownloadUrl = downloadUrl;
    }

    private void showUserInfo() {
        AylaUser aylaUser = LarkUserManager.getAylaUser();
        // The nickname shown is the user's last name field.
        tvNickName.setText(aylaUser.getLastname());
        // Login types other than these three leave the account text unchanged.
        switch (Controller.getLoginType()) {
            case WECHAT:
                tvMineAccount.setText(getString(R.string.wechat_user));
                break;
            case EMAIL:
                tvMineAccount.setText(aylaUser.getEmail());
                break;
            case PHONE:
                tvMineAccount.setText(aylaUser.getPhone());
                break;
        }
        setAvatar();
    }

    private void setAvatar() {
        String uuid = LarkUserManager.getAylaUser().getUuid();
        // Reads the URL cached per uuid; the placeholder shows while loading.
        String url = Controller.getAvatarUrl(uuid);
        GlideApp.with(ivHead)
                .load(url)
                .placeholder(R.drawable.ic_default_head)
                .into(ivHead);
    }

    @Override
    public void saveAvatar(String avatarUrl) {
        String uuid = LarkUserManager.getAylaUser().getUuid();
        Controller.saveAvatarUrl(uuid, avatarUrl);
        setAvatar();
    }

    @Override
    public void refreshUnReadFeedbackCount(int count) {
        // Zero or a negative count hides the dot.
        if (count > 0) {
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotView.setVisibility(View.GONE);
        }
    }

    private String createDownLoadUpgradeDir() {
        // getExternalCacheDir returns null when external storage is unavailable; the caller then
        // drops the update silently.
        File dir = getActivity().getExternalCacheDir();
        if (null != dir) {
            return dir.getAbsolutePath() + File.separator + "upgrade";
        }
        return null;
    }


    private void askUpdateAppDialog() {
        String apkDownLoadPath = createDownLoadUpgradeDir();
        if (TextUtils.isEmpty(apkDownLoadPath)) {
            return;
        }
        // Prompt text is the discovery string, then the release notes, then the question string.
        String msg = getString(R.string.discovery_new_version) + newAppVersionName + getString(R.string.update_app_ask);
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitleStr(msg);
        builder.setLeftbtnStr(getString(R.string.give_up));
        builder.setRightbtnStr(getString(R.string.update));
        builder.setLeftBtnColor(ContextCompat.getColor(getContext(), R.color.color_007aff));
        builder.setRightBtnColor(ContextCompat.getColor(getContext(), R.color.color_007aff));
        builder.setOnClickListener(new CustomDialog.DialogOnItemClickListener() {
            @Override
            public void leftClick() {
            }

            @Override
            public void rightClick() {
                // Uses the directory computed before the dialog opened together with the URL
                // stored by checkAppNewVersion.
                downloadAPK(mDownloadUrl,apkDownLoadPath);
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + resultCode);
        if (requestCode == INSTALL_UNKNOW_APP_PERMMISSION) {
            if (resultCode == Activity.RESULT_OK) {
                // Returning with RESULT_OK retries the install of the APK that was already
                // downloaded.
                installApk();
            }
        } else if (requestCode == PERSONAL_INFO) {
            if (resultCode == Activity.RESULT_OK) {
                showUserInfo();
            }
        }
    }

    @OnClick(R.id.uil_voice_control)
    void show_voice() {
        ActivityUtils.startActivity(VoiceControlActivity.class);
    }

    @OnClick(R.id.uil_language)
    void show_language() {
        ActivityUtils.startActivity(LanguageSelectionActivity.class);

    }

    @OnClick(R.id.uil_qr_code)
    void show_qrcode() {
        ActivityUtils.startActivity(MyQrcodeActivity.class);
    }

    @OnClick(R.id.uil_feedback)
    void show_feedback() {
        // Final URL is the base plus "?token=" with the URL-encoded access token plus "&lang="
        // with the language tag; encoding keeps reserved characters in the token from breaking the
        // query.
        String url = Constants.sFEEDBACK_PAGE_URL;
        String token = LarkAuthManager.getsAccessToken();

        token = EncodeUtils.urlEncode(token);
        String lang = Controller.transferTagLanguage();

        Intent i = new Intent(getContext(), H5PageActivity.class);
        i.putExtra("pagePath", url + "?token=" + token + "&lang=" + lang);
        startActivity(i);
    }

    @OnClick(R.id.uil_help)
    void show_help() {
        // Help page bundled in assets, with the app name encoded as a query parameter.
        String url = "file:///android_asset/help/helpCenter/helpCenter.html?appName=" + EncodeUtils.urlEncode(AppUtils.getAppName());
        Intent i = new Intent(getContext(), AppBarH5PageActivity.class);
        i.putExtra("title", getString(R.string.help));
        i.putExtra("pagePath", url);
        startActivity(i);
    }

    @OnClick(R.id.tv_check)
    void updateApp() {
        // A non-empty download URL from the last version check is what enables the update prompt.
        if (!TextUtils.isEmpty(mDownloadUrl)) {
            askUpdateAppDialog();
        } else {
            showToast(R.string.no_new_version_tips);
        }
    }

    @OnClick(R.id.image_header_help)
    void go_setting() {
        ActivityUtils.startActivity(SettingActivity.class);
    }

    @OnClick(R.id.uil_account)
    void show_username() {
        Intent intent = new Intent(getContext(), PersonalInformationSectionActivity.class);
        intent.putExtra("account", "");
        intent.putExtra("country", "");
        // Started for a result so that a RESULT_OK return refreshes the user info through
        // onActivityResult.
        startActivityForResult(intent, PERSONAL_INFO);
    }

    private void downloadAPK(String url, final String path) {
        // The dialog starts at "0%"; progress() rewrites its tipTextView as bytes arrive.
        final LoadingDialogFragment dialog = LoadingDialogFragment.newInstance("0%", null);
        dialog.show(getChildFragmentManager(), "downloading_dialog");

        // Initializes FileDownloader with the activity before getImpl is used.
        FileDownloader.setup(getActivity());

        // setPath with true treats path as a directory; completed() reads the actual file path
        // back with getTargetFilePath.
        final BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(path, true)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        TextView tip = dialog.getDialog().findViewById(R.id.tipTextView);
                        // Percent is the downloaded fraction times 100, truncated; for example 512
                        // of 2048 bytes gives 25.0, shown as "25%".
                        tip.setText(String.format("%s%%", Double.valueOf(((soFarBytes * 1.0f) / totalBytes) * 100).intValue()));
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        // Pausing comes from the Disposable below; the dialog closes because no
                        // more progress will arrive.
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        dialog.dismissAllowingStateLoss();
                        // Stored in a field so onActivityResult can run installApk again after the
                        // permission screen.
                        installationUrl = task.getTargetFilePath();
                        installApk();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        dialog.dismissAllowingStateLoss();
                        showError(getString(R.string.download_failed_tips));
                    }
                });
        task.start();
        // Wraps the task as a Disposable so disposing the fragment's collected disposables pauses
        // the download; it counts as disposed whenever the task is not running.
        addDisposable(new Disposable() {
            @Override
            public void dispose() {
                task.pause();
            }

            @Override
            public boolean isDisposed() {
                return !task.isRunning();
            }
        });
    }

    private void installApk() {
        Log.d(TAG, "installApk: " + installationUrl);
        // Returns quietly if no download has completed.
        if (TextUtils.isEmpty(installationUrl)) {
            return;
        }
        AppUtils.installApp(installationUrl);
    }
}
