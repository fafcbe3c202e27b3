/*
 * Drives the app's start-up flows from a launcher start under Robolectric: the first-run guide and
 * its privacy dialog, the region choice and the server config it selects, and sign-in by e-mail,
 * phone, Google, Facebook and WeChat. It also covers the forced-update dialog, the custom OEM
 * config reached by a long press, sign-up, and password reset by e-mail or phone. Most tests call
 * AppHost.firstRun before AppHost.launch; the account, mail and SMS records in AylaCloud and
 * AppCloud persist across tests, so sign-up accounts get unique names. The helpers chain:
 * signInScreen feeds signUpScreen and forgotPassword, and setNewPassword continues from the code
 * screen. nextToast and tapOk poll with AppHost.idle for up to five seconds, because answers from
 * the server arrive after the click returns.
 */
package com.dravitra.larkapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.login.ForgotPassword3Activity;
import com.dravitra.larkapp.login.ForgotPassword1Activity;
import com.dravitra.larkapp.login.ForgotPassword2Activity;
import com.dravitra.larkapp.login.SignUp1Activity;
import com.dravitra.larkapp.login.SignUpInnerActivity;
import com.dravitra.larkapp.refactor.login.GuideActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.larkapp.region.CustomOemConfigActivity;
import com.dravitra.larkapp.region.LicenseActivity;
import com.dravitra.standin.AppCloud;
import com.dravitra.standin.AppHost;
import com.dravitra.standin.AylaCloud;
import com.peltebex.larksdkcommon.config.LarkConfigManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Guide, region, sign in, OAuth, sign up and password reset, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Test
    public void guideLeadsThroughPrivacyDialogToSignIn() throws Exception {
        AppHost.firstRun();
        Activity guide = AppHost.launch();
        assertEquals(GuideActivity.class, guide.getClass());
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppHost.idle();
        guide.findViewById(R.id.btn_start).performClick();
        AppHost.idle();
        // turned while the dialog shows: the rebuilt dialog has no listener and closes; Start opens it again
        guide = AppHost.recreate(guide);
        // After the rebuild, no "privacy dialog" fragment may remain, so the next tap on Start
        // must open a fresh dialog.
        assertNull(((FragmentActivity) guide).getSupportFragmentManager().findFragmentByTag("privacy dialog"));
        guide.findViewById(R.id.btn_start).performClick();
        AppHost.idle();
        Dialog privacy = ((DialogFragment) ((FragmentActivity) guide).getSupportFragmentManager().findFragmentByTag("privacy dialog")).getDialog();
        TextView content = privacy.findViewById(R.id.content_tv);
        Spanned text = (Spanned) content.getText();
        // Clicks the first ClickableSpan over the first character of the localized privacy word,
        // just as a tap on that word in content_tv would.
        int at = text.toString().indexOf(guide.getString(R.string.privacy));
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
        Activity page = TestSession.followTo(guide, LicenseActivity.class);
        // The page must load the "us" copy of the privacy asset, and the next line checks that the
        // asset really exists.
        assertEquals("file:///android_asset/license/us/user_privacy.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNotNull(page.getAssets().open("license/us/user_privacy.html"));
        // Closes the license page so that the next followTo from the guide finds SignInActivity
        // rather than this page.
        page.finish();
        privacy.findViewById(R.id.ensure).performClick();
        TestSession.followTo(guide, SignInActivity.class);
        // Accepting the dialog stores this hide-guide value; signInScreen saves the same value so
        // that a launch skips the guide.
        assertEquals("20190916", Controller.getHideGuide());
    }

    @Test
    public void regionChoiceSetsTheServers() {
        Activity signIn = signInScreen("United States");
        // Choosing the United States must give service location 3, the same value the custom OEM
        // test expects after it taps ll_us.
        assertEquals(3, LarkConfigManager.currentOemConfigBean.getServiceLocation());
        assertEquals("lark-us-id", LarkConfigManager.currentOemConfigBean.getAppId());
        assertEquals("United States", ((TextView) signIn.findViewById(R.id.tv_country)).getText().toString());
    }

    @Test
    public void signInByEmailOpensMain() {
        // TestSession.signIn returns the screen that the sign-in lands on.
        assertEquals(MainActivity.class, TestSession.signIn().getClass());
    }

    @Test
    public void emptyPasswordAndWrongPasswordAreRefused() {
        Activity signIn = signInScreen("United States");
        type(signIn, R.id.userNameEditText, TestSession.EMAIL);
        type(signIn, R.id.passwordEditText, "");
        signIn.findViewById(R.id.buttonSignIn).performClick();
        // Read straight after the click, without idling, so the empty password is refused in the
        // click handler before any request is made.
        assertEquals(signIn.getString(R.string.password_required), ShadowToast.getTextOfLatestToast());
        AppHost.idle(); // a second tap, after the first has been handled
        type(signIn, R.id.passwordEditText, "wrong-password");
        signIn.findViewById(R.id.buttonSignIn).performClick();
        // A wrong password is only refused once the server answers, so nextToast waits for a new
        // toast instead of reading the last one.
        assertEquals(signIn.getString(R.string.invalid_email_password), nextToast());
    }

    @Test
    public void signInByPhoneRefusesAWrongPasswordAndOpensMain() {
        Activity signIn = signInScreen("China");
        // Under China, the user name field takes a phone number in place of an e-mail address.
        type(signIn, R.id.userNameEditText, "13800000001");
        type(signIn, R.id.passwordEditText, "Wr0ngPassword");
        signIn.findViewById(R.id.buttonSignIn).performClick();
        assertEquals(signIn.getString(R.string.invalid_email_password), nextToast());
        type(signIn, R.id.passwordEditText, "Passw0rd!");
        signIn.findViewById(R.id.buttonSignIn).performClick();
        TestSession.followTo(signIn, MainActivity.class);
    }

    @Test
    public void forcedUpdateShowsTheUpgradeDialog() {
        // Makes the update check report version 1.1.0 of "lark-android" as forced; the finally
        // block clears it so that later launches see no forced update.
        AppCloud.setForceUpdate("lark-android", "1.1.0", true);
        try {
            AppHost.firstRun();
            Controller.saveHideGuide("20190916");
            FragmentActivity signIn = (FragmentActivity) AppHost.launch();
            // The update check answers in the background, so this polls for up to five seconds for
            // the "downLoadApk" fragment; if it never shows, the assertNotNull below fails.
            long end = System.currentTimeMillis() + 5000;
            while (signIn.getSupportFragmentManager().findFragmentByTag("downLoadApk") == null && System.currentTimeMillis() < end) {
                AppHost.idle();
            }
            DialogFragment upgrade = (DialogFragment) signIn.getSupportFragmentManager().findFragmentByTag("downLoadApk");
            assertNotNull(upgrade);
            assertEquals("1.1.0", ((TextView) upgrade.getDialog().findViewById(R.id.tv_version)).getText().toString());
        } finally {
            AppCloud.setForceUpdate("lark-android", "1.1.0", false);
        }
    }

    @Test
    public void oauthButtonsFollowTheRegionAndFacebookSignsInWithThePagesCode() throws Exception {
        Activity signIn = signInScreen("United States");
        assertEquals(View.GONE, signIn.findViewById(R.id.iv_wechat).getVisibility()); // WeChat not installed
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.google_login).getVisibility());
        signIn.findViewById(R.id.google_login).performClick();
        // getNextStartedActivity takes the Google sign-in intent off the queue, so later checks
        // start from an empty queue.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(signIn).getNextStartedActivity().getAction());
        assertEquals("SERVICE_INVALID", nextToast()); // Google's answer on a host without genuine Play services
        // Under China the whole o_auth_ll row is hidden; switching back must show the Google
        // button again.
        Activity china = TestSession.chooseCountry(signIn, "China");
        assertEquals(View.GONE, china.findViewById(R.id.o_auth_ll).getVisibility());
        signIn = TestSession.chooseCountry(china, "United States");
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.google_login).getVisibility());
        signIn.findViewById(R.id.facebook_login).performClick();
        // The first answer carries a code that the user service refuses; the second carries one it
        // accepts and leads to MainActivity.
        answerOnFacebooksPage(signIn, "not-a-code");
        assertEquals("Could not authenticate access code", nextToast()); // the user service's refusal, in the app's words
        signIn.findViewById(R.id.facebook_login).performClick();
        answerOnFacebooksPage(signIn, "facebook-code-demo");
        TestSession.followTo(signIn, MainActivity.class);
    }

    @Test
    public void weChatSignInAsksWeChatAndSignsInWithItsAnswer() throws Exception {
        // Registers a package named com.tencent.mm with the shadow package manager, so the app
        // finds WeChat installed; compare the hidden iv_wechat in the Google and Facebook test.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // Under France all three buttons show; under China only WeChat remains.
        Activity signIn = signInScreen("France");
        for (int id : new int[]{R.id.iv_wechat, R.id.google_login, R.id.facebook_login}) {
            assertEquals(View.VISIBLE, signIn.findViewById(id).getVisibility());
        }
        signIn = TestSession.chooseCountry(signIn, "China");
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.iv_wechat).getVisibility());
        assertEquals(View.GONE, signIn.findViewById(R.id.google_login).getVisibility());
        assertEquals(View.GONE, signIn.findViewById(R.id.facebook_login).getVisibility());
        signIn.findViewById(R.id.iv_wechat).performClick();
        // A cancelled answer carries no code; the app must show unknown_error and remove its
        // loadingDialog, so no spinner stays over the screen.
        answerAsWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        AppHost.follow(signIn, 2000);
        // the app's error toast: its ErrorTranslation reads an AuthError through the user service's messages only
        assertEquals(signIn.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertNull(((FragmentActivity) signIn).getSupportFragmentManager().findFragmentByTag("loadingDialog"));
        signIn.findViewById(R.id.iv_wechat).performClick();
        answerAsWeChat(BaseResp.ErrCode.ERR_OK, "wechat-code-demo");
        TestSession.followTo(signIn, MainActivity.class);
    }

    @Test
    public void customOemConfigFromALongPressOnTheRegionRowSetsTheServers() {
        AppHost.firstRun();
        Controller.saveHideGuide("20190916");
        Activity signIn = AppHost.launch();
        signIn.findViewById(R.id.tv_country).performLongClick();
        Activity config = TestSession.followTo(signIn, CustomOemConfigActivity.class);
        config.findViewById(R.id.ll_us).performClick();
        type(config, R.id.oem_et, "my-oem");
        type(config, R.id.appid_et, "my-app");
        type(config, R.id.appsecret_et, " ");
        config.findViewById(R.id.tv_right).performClick();
        assertEquals(config.getString(R.string.agree_terms_and_policies), ShadowToast.getTextOfLatestToast());
        AppHost.idle(); // a second tap, after the first has been handled
        config.findViewById(R.id.chb_terms).performClick();
        config.findViewById(R.id.tv_right).performClick();
        assertEquals(config.getString(R.string.appsecret_required), ShadowToast.getTextOfLatestToast());
        AppHost.idle();
        type(config, R.id.appsecret_et, "my-secret");
        config.findViewById(R.id.tv_right).performClick();
        Activity back = TestSession.followTo(config, SignInActivity.class);
        assertEquals(3, LarkConfigManager.currentOemConfigBean.getServiceLocation());
        assertEquals("my-app", LarkConfigManager.currentOemConfigBean.getAppId());
        assertEquals(View.VISIBLE, back.findViewById(R.id.google_login).getVisibility());
    }

    @Test
    public void signUpByEmailConfirmsTheCodeAndSignsIn() {
        // nanoTime makes each run sign up a new address, since the accounts held by AylaCloud
        // outlive a single test.
        String email = "user" + System.nanoTime() + "@example.com";
        Activity signUp = signUpScreen("United States", email);
        // E-mail sign-up first shows an alert that must be dismissed; the phone flow below goes
        // straight to the code screen.
        tapOk();
        Activity check = TestSession.followTo(signUp, SignUpInnerActivity.class);
        // The confirmation code is the "token" field of the last mail that AylaCloud recorded for
        // this address.
        type(check, R.id.et_code, AylaCloud.lastMail(email).get("token").getAsString());
        check.findViewById(R.id.buttonSignIn).performClick();
        TestSession.followTo(check, MainActivity.class);
    }

    @Test
    public void signUpByPhoneConfirmsTheSmsCodeAndSignsIn() {
        // Builds an 11-digit mobile number from the low eight digits of nanoTime, padded with
        // zeros: a remainder of 42 gives 13900000042.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        Activity signUp = signUpScreen("China", phone);
        Activity check = TestSession.followTo(signUp, SignUpInnerActivity.class);
        // AppCloud.sentSmsCode returns the code recorded as sent by SMS to this number.
        type(check, R.id.et_code, AppCloud.sentSmsCode(phone));
        check.findViewById(R.id.buttonSignIn).performClick();
        TestSession.followTo(check, MainActivity.class);
    }

    @Test
    public void resetPasswordByEmail() {
        Activity forgot = forgotPassword("United States", "forgot@example.com");
        tapOk();
        Activity check = TestSession.followTo(forgot, ForgotPassword2Activity.class);
        type(check, R.id.et_code, AylaCloud.lastMail("forgot@example.com").get("token").getAsString());
        assertEquals(MainActivity.class, setNewPassword(check, "Forgot12345").getClass());
    }

    @Test
    public void resetPasswordByPhone() {
        // Unlike the e-mail case, the phone reset shows no alert, so there is no tapOk before
        // following to the code screen.
        Activity check = TestSession.followTo(forgotPassword("China", "13800000009"), ForgotPassword2Activity.class);
        type(check, R.id.et_code, AppCloud.sentSmsCode("13800000009"));
        assertEquals(MainActivity.class, setNewPassword(check, "Forg0tten2").getClass());
    }

    /** The sign-in screen of a launch with the guide seen, the country chosen. */
    private static Activity signInScreen(String country) {
        // Saving the hide-guide value before the launch makes SignInActivity the first screen,
        // which the assert below checks.
        AppHost.firstRun();
        Controller.saveHideGuide("20190916");
        Activity signIn = AppHost.launch();
        assertEquals(SignInActivity.class, signIn.getClass());
        return TestSession.chooseCountry(signIn, country);
    }

    /**
     * Types the account and the fixed password Abcdefg1, ticks the terms box and taps sign-up
     * once. The caller then taps OK for e-mail or follows directly for phone.
     */
    private static Activity signUpScreen(String country, String account) {
        Activity signIn = signInScreen(country);
        signIn.findViewById(R.id.signUpTextView).performClick();
        Activity signUp = TestSession.followTo(signIn, SignUp1Activity.class);
        type(signUp, R.id.account, account);
        type(signUp, R.id.passwordEditText, "Abcdefg1");
        signUp.findViewById(R.id.chb_terms).performClick();
        signUp.findViewById(R.id.buttonSignIn).performClick();
        // One idle lets the click's work start; the caller waits for its result itself.
        AppHost.idle();
        return signUp;
    }

    /** From sign-in to the forgot-password screen, the code requested for the account; returns that screen. */
    private static Activity forgotPassword(String country, String account) {
        Activity signIn = signInScreen(country);
        signIn.findViewById(R.id.forgot_password).performClick();
        Activity forgot = TestSession.followTo(signIn, ForgotPassword1Activity.class);
        type(forgot, R.id.userNameEditText, account);
        // Returns without waiting, because what follows differs by channel: e-mail shows an alert,
        // phone does not.
        forgot.findViewById(R.id.buttonSignIn).performClick();
        return forgot;
    }

    /** On the code screen with the code typed: confirms, sets the new password, returns where the app lands. */
    private static Activity setNewPassword(Activity check, String password) {
        check.findViewById(R.id.buttonSignIn).performClick();
        Activity reset = TestSession.followTo(check, ForgotPassword3Activity.class);
        assertEquals(ForgotPassword3Activity.class, reset.getClass());
        // Both fields receive the same password, so the reset is never refused for a mismatch.
        type(reset, R.id.etNewPassword, password);
        type(reset, R.id.etConfirmPassword, password);
        reset.findViewById(R.id.tv_complete).performClick();
        return TestSession.followTo(reset, MainActivity.class);
    }

    /** The person on Facebook's page that the sign-in screen shows: the page is the stand-in's form, which sends the code back to its redirect address. */
    private static void answerOnFacebooksPage(Activity signIn, String code) throws Exception {
        WebView web = signIn.findViewById(R.id.webview);
        // The sign-in screen shows the Facebook page in its own webview, which only turns visible
        // after the app has prepared the login address.
        assertTrue(TestSession.eventually(() -> web.getVisibility() == View.VISIBLE));
        String page = shadowOf(web).getLastLoadedUrl();
        // The redirect address comes from the redirect_uri query parameter of the loaded page,
        // which is where the page's form sends the code.
        String redirect = Uri.parse(page).getQueryParameter("redirect_uri");
        assertTrue(TestSession.pageText(page).contains("action=\"" + redirect + "\""));
        // Hands the webview client the navigation the form would make, for example redirect +
        // "?code=facebook-code-demo". It must return true, meaning the app takes the code instead
        // of loading the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "?code=" + code));
    }

    /** WeChat's part: the request reached WeChat, which answers the app's entry activity with a sign-in response. */
    private static void answerAsWeChat(int errCode, String code) throws Exception {
        // the sign-in, and so the request, runs in the background
        TestSession.eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // eventually only peeked, so this call takes the request intent off the queue.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // Builds the SendAuth response WeChat would send, with the given errCode and code (null on
        // cancel).
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        answer.bundle = new Bundle();
        // Serializes the response into the bundle the SDK delivers, then adds the SDK's token key
        // and value for a message.
        resp.toBundle(answer.bundle);
        answer.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // The wrapper's package name is com.tencent.mm, so the message reaches the app's package
        // (targetPkgName) as if sent by WeChat; send must report success.
        assertTrue(MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, answer));
    }

    /** Waits for the next toast that the app shows and returns its text. */
    private static String nextToast() {
        // Counts the toasts already shown and polls until the count grows or five seconds pass. On
        // timeout it returns the old latest text, and the caller's assertEquals fails on that
        // text.
        int before = ShadowToast.shownToastCount();
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.shownToastCount() == before && System.currentTimeMillis() < end) {
            AppHost.idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity on, int id, String text) {
        ((EditText) on.findViewById(id)).setText(text);
    }

    /** Taps OK on the alert that the screen shows once its request has answered. */
    private static void tapOk() {
        // Polls up to five seconds for an alert; if none appears, getLatestAlertDialog stays null
        // and getButton throws a NullPointerException.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            AppHost.idle();
        }
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
