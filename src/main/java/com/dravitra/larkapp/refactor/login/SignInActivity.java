/*
 * Runs the sign-in screen. It fills the account and password fields from intent extras or saved
 * values and checks them. It then wraps the chosen credential type in a LarkAuthProvider built
 * from the current OEM configuration and hands it to the presenter's handleSignIn, which reports
 * back through signInStart, signInSuccess, signInFailed, invalidPassword and googleSigninFailed.
 * Password, Facebook, Google and WeChat sign-in share that path and differ only in the inner
 * provider they set. Google answers through onActivityResult, and WeChat through a sticky EventBus
 * event received while the screen is resumed. showForceUpgradeDialog can download an APK into the
 * external cache and start its installation.
 */
package com.dravitra.larkapp.refactor.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.aylanetworks.aylasdk.AylaLog;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.AylaWeChatAuthProvider;
import com.aylanetworks.aylasdk.auth.FaceBookOAuthProvider;
import com.aylanetworks.aylasdk.auth.GoogleOAuthProvider;
import com.aylanetworks.aylasdk.auth.UsernameAuthProvider;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.peltebex.base.ui.base.BaseApp;
import com.dravitra.larkapp.R;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.peltebex.larkunicomsdk.UnicomReporter;
import com.dravitra.larkapp.common.Events;
import com.dravitra.larkapp.login.ForgotPassword1Activity;
import com.dravitra.larkapp.login.SignUp1Activity;
import com.dravitra.larkapp.login.WXEntryBaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.widget.LoadingDialogFragment;
import com.dravitra.larkapp.widget.CommonDialog;
import com.dravitra.larkapp.widget.PasswordEditText;
import com.dravitra.lib_annotation.WechatEntryAnnotation;
import com.dravitra.phoneservice.PhoneAuthProvider;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The presenter type parameter is the SignInPresenter held in mPresenter, to which every sign-in
 * path is delegated.
 */
@WechatEntryAnnotation(packaeName = "com.ChinaUnicom.YanFei.app", superClass = WXEntryBaseActivity.class)
public class SignInActivity extends CountryBaseActivity<SignInPresenter> implements ISignInView {

    /**
     * Account field; its text decides between email and phone credentials in handleSignIn and is
     * forwarded to the forgot-password screen.
     */
    @BindView(R.id.userNameEditText)
    EditText etAccount;

    /**
     * Password field; its keyboard action runs handleSignIn once refreshUI has set the listener.
     */
    @BindView(R.id.passwordEditText)
    PasswordEditText etPassword;

    /**
     * Row holding the social buttons; configLoginChain hides it when no provider is left.
     */
    @BindView(R.id.o_auth_ll)
    View oAuthView;

    /**
     * Web view handed to the Facebook and Google providers; it is destroyed first in onDestroy.
     */
    @BindView(R.id.webview)
    WebView webView;

    /**
     * Each social button starts hidden in configLoginChain and is shown only when its provider
     * name survives the filtering there.
     */
    @BindView(R.id.facebook_login)
    ImageButton ivFacebook;

    @BindView(R.id.google_login)
    ImageButton ivGoogle;

    @BindView(R.id.iv_wechat)
    ImageButton ivWechat;

    /**
     * Request code matched in onActivityResult to route the Google sign-in result.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 0;

    /**
     * Local path of the downloaded APK, set when the download completes and read by installApk,
     * which does nothing while it is empty.
     */
    String installationUrl;

    /**
     * Created on each Google button tap and null until then, which disconnectGoogleClient and
     * onActivityResult check before use.
     */
    private GoogleApiClient mGoogleApiClient;

    protected void onCreate(@Nullable final Bundle bundle) {
        super.onCreate(bundle);
        // Clears the app's notifications before the screen appears.
        NotificationUtils.cancelAll();
        // Language is applied to both this activity and the application context; a failure is only
        // printed so the screen still opens.
        try {
            ((BaseApp) getApplication()).applyLanguage(this);
            ((BaseApp) getApplication()).applyLanguage(Utils.getApp());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // When opened with isTokenInvalid set, stop here: neither the auto sign-in nor the version
        // check below runs.
        if (this.getIntent().getBooleanExtra("isTokenInvalid", false)) {
            return;
        }
        final String stringExtra = this.getIntent().getStringExtra("account");
        final String stringExtra2 = this.getIntent().getStringExtra("password");
        // Extras replace the field contents only when both are non-empty; one missing extra leaves
        // both fields as they were.
        if (!TextUtils.isEmpty(stringExtra) && !TextUtils.isEmpty(stringExtra2)) {
            this.etAccount.setText(stringExtra);
            this.etPassword.setText(stringExtra2);
        }
        // Signs in at once when both fields hold text, whether it came from the extras or was
        // already there; otherwise asks the presenter for the current app version.
        if (!this.etAccount.getText().toString().isEmpty() && !this.etPassword.getText().toString().isEmpty()) {
            this.handleSignIn();
        }
        else {
            mPresenter.getAppCurrentVersion();
        }
    }

    /**
     * The web view, loading dialog and Google client are released before the base class finishes
     * destroying.
     */
    protected void onDestroy() {
        webView.destroy();
        dismissLoading();
        disconnectGoogleClient();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // Registered only while resumed; the WeChat result subscriber is sticky, so an event
        // posted while paused arrives at the next register call.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    protected void refreshUI() {
        super.refreshUI();
        // Restores the saved account and password and puts the cursor after the account text.
        this.etAccount.setText(Controller.getSavedUserName());
        this.etAccount.setSelection(this.etAccount.getText().toString().length());
        this.etPassword.setText(Controller.getSavedPassword());
        // The label and the options both use action code 6, the same code the listener below
        // compares against; any other action returns false and is left to default handling.
        this.etPassword.setImeActionLabel(this.getString(R.string.signIn), 6);
        this.etPassword.setImeOptions(6);
        this.etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(final TextView textView, int imeOptions, final KeyEvent keyEvent) {
                if (imeOptions == 6) {
                    KeyboardUtils.hideSoftInput(SignInActivity.this);
                    // Hides the keyboard before signing in so it does not cover the loading
                    // dialog.
                    SignInActivity.this.handleSignIn();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void handleRegionShow() {
        // Each time the region is shown, the account hint and the social buttons are recomputed
        // together.
        super.handleRegionShow();
        resetHintShow();
        configLoginChain();
    }

    private void configLoginChain() {
        // Works on a copy of the configured OAuth list, so the removals below never change
        // larkAppConfig.
        List<String> mOEMLogin = new ArrayList<>(LarkConfigManager.larkAppConfig.getAppOAuth());
        if (LarkConfigManager.currentOemConfigBean != null) {
            int serviceLocation = LarkConfigManager.currentOemConfigBean.getServiceLocation();
            // Google and Facebook are dropped for both China service locations; with no OEM config
            // selected no entry is removed here.
            if (serviceLocation == LarkAppConfig.APPServiceLocation.CHINA.getIntegerValue()
                    || serviceLocation == LarkAppConfig.APPServiceLocation.CHINA_DEV.getIntegerValue()) {
                mOEMLogin.remove("google");
                mOEMLogin.remove("facebook");
            }
        }
        boolean wechatInstalled = AppUtils.isAppInstalled("com.tencent.mm");
        if (!wechatInstalled) mOEMLogin.remove("wechat");
        // All three buttons are hidden first and then shown by name, so a button never stays
        // visible from an earlier region. Example: [google, wechat] with a China location and no
        // WeChat app becomes empty, so the whole row is hidden. Names other than the three cases
        // keep the row visible but show no button.
        ivWechat.setVisibility(View.GONE);
        ivGoogle.setVisibility(View.GONE);
        ivFacebook.setVisibility(View.GONE);
        if (mOEMLogin.size() == 0) {
            oAuthView.setVisibility(View.GONE);
        } else {
            oAuthView.setVisibility(View.VISIBLE);
            for (String os : mOEMLogin){
                switch (os) {
                    case "wechat" :
                        ivWechat.setVisibility(View.VISIBLE);
                        break;
                    case "google" :
                        ivGoogle.setVisibility(View.VISIBLE);
                        break;
                    case "facebook" :
                        ivFacebook.setVisibility(View.VISIBLE);
                        break;
                }
            }

        }
    }

    /**
     * Tags crash reports with the saved user name and reports the user. It then blocks the sign-in
     * button so it can't fire again before MainActivity opens and this screen finishes.
     */
    public void signInSuccess() {
        final String savedUserName = Controller.getSavedUserName();
        CrashReport.setUserId(savedUserName);
        reportUser();
        this.findViewById(R.id.buttonSignIn).setClickable(false);
        this.goToMainActivity();
    }

    /**
     * Builds a JSON user record from the current Ayla user and the OEM config. Any failure, such
     * as a missing user or config, is caught and printed so a successful sign-in still proceeds to
     * the main screen.
     */
    private void reportUser() {
        try {
            AylaUser user = LarkUserManager.getAylaUser();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", LarkConfigManager.currentOemConfigBean.getAppId());
            jsonObject.put("company", user.getCompany());
            // createdAt is the current time in whole seconds as a string, e.g. 5,999 ms becomes
            // "5".
            jsonObject.put("createdAt", Long.toString(System.currentTimeMillis() / 1000));
            jsonObject.put("email", user.getEmail());
            jsonObject.put("firstname", user.getFirstname());
            jsonObject.put("lastname", user.getLastname());
            jsonObject.put("oemId", LarkConfigManager.currentOemConfigBean.getOemId());
            jsonObject.put("phone", user.getPhone());
            jsonObject.put("userUuid", user.getUuid());
            //上报新用户数据
            UnicomReporter.reportNewUser(Controller.getLoginType() == Controller.LOGIN_TYPE.PHONE, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void signInFailed() {
        // Re-enables the button that signInStart disabled and removes the loading dialog.
        findViewById(R.id.buttonSignIn).setClickable(true);
        dismissLoading();
    }

    @Override
    public void googleSigninFailed() {
        // Drops the Google client so a later tap starts from a fresh one.
        disconnectGoogleClient();
    }
    public void signInStart() {
        // Disabling the button while the loading dialog shows prevents a second sign-in request
        // from starting in parallel.
        findViewById(R.id.buttonSignIn).setClickable(false);
        showLoading(getString(R.string.signingIn));
    }

    public void showForceUpgradeDialog(String alert, String[] optionalButton, String url) {
        // The dialog is shown only when an external cache directory exists; otherwise nothing is
        // shown.
        String downLoadFileDir = createDownLoadUpgradeDir();
        if (!TextUtils.isEmpty(downLoadFileDir)) {
            new CommonDialog<String[]>(
                    8,
                    optionalButton, alert,
                    new CommonDialog.DialogCallBack() {
                        @Override
                        public void callback(int which) {
                            // Any button starts the download, since the index is ignored.
                            downloadAPK(url, downLoadFileDir);
                        }

                        @Override
                        public void onDismiss() {
                            super.onDismiss();
                            // Dismissing the dialog finishes this screen.
                            SignInActivity.this.finish();
                        }
                    }).show(getSupportFragmentManager(), "downLoadApk");
        }
    }

    @Override
    public void invalidPassword() {
        // Clears both the stored password and the field, so refreshUI won't restore the rejected
        // value.
        Controller.savePassword(null);
        etPassword.getText().clear();
    }

    private void goToMainActivity() {
        Log.d(TAG, "goToMainActivity: ");
        // Finishing after the start removes the sign-in screen from the back stack.
        ActivityUtils.startActivity(MainActivity.class);
        finish();
    }

    private void downloadAPK(String downloadAPKUrl, String downLoadFileDir) {
        // A progress dialog starts at 0% and is updated, closed or replaced by the listener below.
        LoadingDialogFragment dialogFragment = LoadingDialogFragment.newInstance("0%",null);
        dialogFragment.show(getSupportFragmentManager(), "downloading_dialog");
        FileDownloader.setup(this);
        // With true, setPath treats the path as a directory, so the downloader picks the file name
        // and completed reads it back with getTargetFilePath.
        BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(downloadAPKUrl).setPath(downLoadFileDir, true).setListener(new FileDownloadSampleListener() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // Percentage from the byte counts, truncated: 512 of 2048 bytes gives 0.25 * 100 =
                // 25, shown as "25%".
                int percent = Double.valueOf(((float) (soFarBytes * 1.0) / totalBytes) * 100).intValue();
                TextView mTextView = dialogFragment.getDialog().findViewById(R.id.tipTextView);
                mTextView.setText(String.format("%s%%", percent));
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                // A paused task, including one paused through the disposable below, only closes
                // the dialog; no error is shown.
                dialogFragment.dismissAllowingStateLoss();
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                dialogFragment.dismissAllowingStateLoss();
                // The saved path is what installApk and the request-code-20 result read.
                installationUrl = task.getTargetFilePath();
                installApk();
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                dialogFragment.dismissAllowingStateLoss();
                // A failed download closes the dialog and shows a message; it is not retried.
                showError(getString(R.string.download_failed_tips));
            }
        });
        baseDownloadTask.start();
        // Registers the task as a Disposable so that disposing pauses the download; isDisposed
        // reports true once the task is no longer running.
        addDisposable(new Disposable() {
            @Override
            public void dispose() {
                baseDownloadTask.pause();
            }

            @Override
            public boolean isDisposed() {
                return !(baseDownloadTask.isRunning());
            }
        });
    }

    /**
     * Returns the path of an "upgrade" folder under the external cache, or null when there is no
     * external cache. It only builds the path string.
     */
    private String createDownLoadUpgradeDir() {
        // create a file for upgrade apk file.
        File dir = getExternalCacheDir();
        String dirStr = null;
        if (dir != null) {
            dirStr = dir.getAbsolutePath() + File.separator + "upgrade";
        }
        return dirStr;
    }

    private void installApk() {
        Log.d(TAG, "installApk: " + installationUrl);
        // Nothing is installed before a download has completed and set the path.
        if (TextUtils.isEmpty(installationUrl)) return;
        AppUtils.installApp(installationUrl);
    }

    @OnClick(R.id.buttonSignIn)
    void handleSignIn() {
        // Checks run in order and the first failure stops with a toast and focus on the bad field:
        // OEM selection, then account, then password.
        if (isNotOemSelected()) return;
        String account = this.etAccount.getText().toString();
        String password = this.etPassword.getText().toString();
        if (!Controller.isAccountValidate(account)) {
            // The hint depends on whether phone accounts are supported.
            showToast(Controller.isSupportPhone() ? R.string.input_correct_name_hint : R.string.input_correct_name_hint_email_only);
            this.etAccount.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.password_required));
            this.etPassword.requestFocus();
            return;
        }
        // The OEM fields are read directly, which relies on isNotOemSelected having confirmed a
        // current config above.
        LarkAuthProvider authProvider = new LarkAuthProvider(
                LarkConfigManager.currentOemConfigBean.getOemId(),
                LarkConfigManager.currentOemConfigBean.getAppId(),
                LarkConfigManager.currentOemConfigBean.getAppSecret(),
                LarkConfigManager.currentOemConfigBean.getServiceLocation(),
                LarkConfigManager.larkAppConfig.getApplicationId(),
                LarkConfigManager.larkAppConfig.getApplicationKey()
        );
        if (RegexUtils.isEmail(account))
            authProvider.setRealAylaAuthProvider(new UsernameAuthProvider(account, password));
        else authProvider.setRealAylaAuthProvider(new PhoneAuthProvider(account, password));

        mPresenter.handleSignIn(account, password, authProvider);
    }

    @OnClick(R.id.tv_signup)
    void handleSignUp() {
        Intent signUpIntent = new Intent(this, SignUp1Activity.class);
        startActivity(signUpIntent);
    }

    @OnClick(R.id.facebook_login)
    void faceBookOAuthSignIn() {
        // The account and password passed on below are fixed labels; the identity comes from the
        // Facebook provider, which works through webView.
        if (isNotOemSelected()) return;
        LarkAuthProvider authProvider = new LarkAuthProvider(
                LarkConfigManager.currentOemConfigBean.getOemId(),
                LarkConfigManager.currentOemConfigBean.getAppId(),
                LarkConfigManager.currentOemConfigBean.getAppSecret(),
                LarkConfigManager.currentOemConfigBean.getServiceLocation(),
                LarkConfigManager.larkAppConfig.getApplicationId(),
                LarkConfigManager.larkAppConfig.getApplicationKey()
        );
        authProvider.setRealAylaAuthProvider(new FaceBookOAuthProvider(this.webView));
        mPresenter.handleSignIn("FaceBookUser", "******", authProvider);
    }

    @OnClick(R.id.google_login)
    void googleSignIn() {
        if (isNotOemSelected()) return;
        // Requests the email scope and a server auth code, then opens Google's sign-in screen; the
        // result returns in onActivityResult under REQUEST_GOOGLE_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID")
                .requestScopes(new Scope(Scopes.EMAIL))
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle;
        // disconnectGoogleClient releases that binding with stopAutoManage.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        showToast(GoogleApiAvailability.getInstance().getErrorString(connectionResult.getErrorCode()));
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.d(TAG, "onConnectionFailed: ");
                        showToast(GoogleApiAvailability.getInstance().getErrorString(connectionResult.getErrorCode()));
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Log.d(TAG, "onConnected: ");
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Log.d(TAG, "onConnectionSuspended: ");
                    }
                })
                .build();
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(intent, REQUEST_GOOGLE_SIGN_IN);
    }

    @OnClick(R.id.iv_wechat)
    public void wechatSignIn() {
        // Checks through the WeChat SDK that the app is installed before building the provider;
        // otherwise only an error is shown.
        if (isNotOemSelected()) return;
        String WX_APP_ID = "YOUR_WECHAT_APP_ID";
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        if (iwxapi.isWXAppInstalled()) {
            LarkAuthProvider authProvider = new LarkAuthProvider(
                    LarkConfigManager.currentOemConfigBean.getOemId(),
                    LarkConfigManager.currentOemConfigBean.getAppId(),
                    LarkConfigManager.currentOemConfigBean.getAppSecret(),
                    LarkConfigManager.currentOemConfigBean.getServiceLocation(),
                    LarkConfigManager.larkAppConfig.getApplicationId(),
                    LarkConfigManager.larkAppConfig.getApplicationKey()
            );
            authProvider.setRealAylaAuthProvider(new AylaWeChatAuthProvider(WX_APP_ID));
            // The WeChat code reaches the provider later through onWeChartSigninHandUp.
            mPresenter.handleSignIn("WeChatUser", "******", authProvider);
        } else {
            this.showError(getString(R.string.wechat_install_required));
        }
    }

    private boolean isNotOemSelected() {
        // Each sign-in button handler calls this guard first: with no OEM config the provider
        // fields can't be read, so it shows an error and returns true.
        if (LarkConfigManager.currentOemConfigBean == null) {
            this.showError(this.getString(R.string.choose_country_region));
            return true;
        }
        return false;
    }

    @OnClick(R.id.forgot_pass)
    public void forgotPassword() {
        Intent forgotpassIntent = new Intent(this, ForgotPassword1Activity.class);
        // Passes the current account text so the next screen starts with it.
        forgotpassIntent.putExtra("account", this.etAccount.getText().toString());
        this.startActivity(forgotpassIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_SIGN_IN:
                // A cancelled or failed Google sign-in makes isSuccess false and leads to
                // disconnectGoogleClient below.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                Log.d(TAG, "onActivityResult: 111111" + result.getStatus());
                if (result.isSuccess()) {
                    Log.d(TAG, "onActivityResult: 2222222");
                    // Signed in successfully, authenticate with Ayla using the Server Auth
                    // Code
                    GoogleSignInAccount acct = result.getSignInAccount();
                    // GoogleOAuthProvider receives the server auth code, together with webView.
                    String serverAuthCode = acct.getServerAuthCode();
                    AylaLog.consoleLogDebug(TAG, "serverAuthCode received");
                    LarkAuthProvider authProvider = new LarkAuthProvider(
                            LarkConfigManager.currentOemConfigBean.getOemId(),
                            LarkConfigManager.currentOemConfigBean.getAppId(),
                            LarkConfigManager.currentOemConfigBean.getAppSecret(),
                            LarkConfigManager.currentOemConfigBean.getServiceLocation(),
                            LarkConfigManager.larkAppConfig.getApplicationId(),
                            LarkConfigManager.larkAppConfig.getApplicationKey()
                    );
                    authProvider.setRealAylaAuthProvider( new GoogleOAuthProvider(serverAuthCode, webView));
                    mPresenter.handleSignIn("GoogleUser", "******", authProvider);

                    // After handing over the code, signs out of the Google client so its cached
                    // account is cleared; the callback only logs.
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                                new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(@NonNull Status status) {
                                        Log.d(TAG, "Signed out from Google " + status);
                                    }
                                });
                    }
                } else {
                    Log.d(TAG, "onActivityResult: 333333");
                    disconnectGoogleClient();
                }
                break;

            // Request code 20: installs the downloaded APK on RESULT_OK; any other result does
            // nothing.
            case 20:
                Log.d(TAG, "onActivityResult: " + resultCode);
                if (resultCode != RESULT_OK) return;
                installApk();
        }
    }

    private void disconnectGoogleClient() {
        // stopAutoManage releases the activity binding made by enableAutoManage, so a later tap
        // can build a new managed client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
        }
    }

    private void resetHintShow() {
        // Phone-capable setups show the phone-or-email hint; the rest show email only.
        this.etAccount.setHint(Controller.isSupportPhone() ? R.string.phone_or_email : R.string.only_email);
    }


    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    /**
     * Runs on the main thread; as a sticky subscriber it also receives a result posted before
     * registration, and removing the sticky event first makes it handled once. ERR_OK with an auth
     * response passes the code to AylaWeChatAuthProvider. Every other outcome cancels auth with a
     * matching message, including ERR_OK for another response type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onWeChartSigninHandUp(Events.WeChartResult event) {
        EventBus.getDefault().removeStickyEvent(event);
        String errorMsg = null;
        BaseResp resp = event.resp;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    AylaWeChatAuthProvider.activityDidAuthenticate(((SendAuth.Resp) resp).code);
                } else {
                    errorMsg = getString(R.string.wechat_request_fail);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                errorMsg = getString(R.string.wechat_request_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                errorMsg = getString(R.string.wechat_request_denied);
                break;
            default:
                errorMsg = getString(R.string.wechat_request_fail);
                break;
        }
        // errorMsg stays null only on the successful auth path, so cancel is called exactly for
        // failures.
        if (!TextUtils.isEmpty(errorMsg)) AylaWeChatAuthProvider.activityCancelAuth(errorMsg);
    }
}
