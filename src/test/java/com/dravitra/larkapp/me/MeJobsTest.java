/*
 * Tests the main screen's three tabs and the Me tab: the data loaded on start, the rows and the
 * screens they open, the avatar upload, nickname and password changes, language, QR code, help
 * pages, sign-out, account deletion and the APK download. Tests that change an account work on a
 * fresh confirmed one from newAccount and sign in with signIn(email, password); the others use
 * TestSession.signIn with the demo account. Setup and checks on the server go through raw
 * HttpURLConnection helpers (send, status, get) to the URL in the lark.server system property.
 * They bypass the app and read JSON fields with field. waitFor polls up to ten seconds, starting
 * services and idling each round, and pause spaces taps one second apart.
 */
package com.dravitra.larkapp.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.TestSession;
import com.dravitra.larkapp.famiry.home.FamilyHomeFragment;
import com.dravitra.larkapp.me.refactor.MineFragment;
import com.dravitra.larkapp.me.refactor.PersonalInformationSectionActivity;
import com.dravitra.larkapp.me.refactor.SettingNickNameActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.H5PageActivity;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.login.SignInActivity;
import com.dravitra.larkapp.refactor.me.setting.SettingActivity;
import com.dravitra.larkapp.refactor.smart.SmartFragment;
import com.dravitra.standin.AppHost;
import com.dravitra.standin.AylaCloud;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.peltebex.larksdkcommon.user.LarkUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** The main screen's tabs and the "Me" tab with the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MeJobsTest {

    @Test
    public void mainScreenBuildsTheTabsOfAppJsonAndLoadsTheData() throws Exception {
        // The demo user made a linkage earlier (removed again at the end).
        com.dravitra.standin.StandInCloud.start();
        // Signs in over HTTP as the demo user, only to get an access_token for creating the rule.
        String token = field(send("POST", "/ayla/user/users/sign_in.json", "{\"user\":{\"email\":\"" + TestSession.EMAIL
                + "\",\"password\":\"" + TestSession.PASSWORD + "\"}}"), "access_token");
        // Creates a rule named Evening. Its rule_uuid is kept so that the finally block deletes
        // it, because the check below expects exactly one rule for the demo user.
        String rule = send("POST", "/ayla/rules/rulesservice/v1/rules.json", "{\"rule\":{\"name\":\"Evening\","
                + "\"expression\":\"DATAPOINT(AC000W000000001,onoff) == 1\",\"enabled\":true}}", token);
        String ruleUuid = com.google.gson.JsonParser.parseString(rule).getAsJsonObject().getAsJsonObject("rule").get("rule_uuid").getAsString();
        try {
            MainActivity main = (MainActivity) TestSession.signIn();
            // the lists are static: this load is the one that brings the new rule
            waitFor(() -> !MainActivity.getRuleEngineBeans().isEmpty());
            List<String> texts = AppHost.visibleTexts(main);
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Home", "Smart", "Me")));
            ViewPager pager = main.findViewById(R.id.content_frame);
            // The pager must hold exactly the three tab pages whose labels were found above.
            assertEquals(3, pager.getAdapter().getCount());
            assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FamilyHomeFragment));
            assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SmartFragment));
            assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment));
            // The demo user's account serves five devices; a change in the server's demo data
            // would change this count.
            assertEquals(5, MainActivity.getAllDevices().size());
            assertFalse(MainActivity.getSceneGroups().isEmpty());
            assertEquals(1, MainActivity.getRuleEngineBeans().size());
            assertEquals("Evening", MainActivity.getRuleEngineBeans().get(0).getName());
        } finally {
            // With an empty body, send turns off output and writes nothing, as a DELETE needs.
            send("DELETE", "/ayla/rules/rulesservice/v1/rules/" + ruleUuid + ".json", "", token);
        }
    }

    @Test
    public void meTabShowsTheAccountAndItsRowsOpenTheirScreens() {
        Activity main = openMe(TestSession.signIn());
        View mine = mine(main);
        assertEquals(TestSession.EMAIL, text(mine, R.id.tv_mine_account));
        assertEquals("User", text(mine, R.id.tv_nickname));
        assertEquals("V 1.0.0", text(mine, R.id.tv_current_version));
        assertNotNull(((ImageView) mine.findViewById(R.id.ic_head)).getDrawable());
        // rows and screens are parallel arrays: a tap on rows[i] must start screens[i], so both
        // must keep the same order.
        int[] rows = {R.id.uil_voice, R.id.language_ll, R.id.uil_qrcode, R.id.uil_feedback, R.id.uil_help, R.id.btn_setting, R.id.ll_personal_info};
        Class<?>[] screens = {VoiceControlActivity.class, LanguageSelectionActivity.class, MyQrcodeActivity.class, H5PageActivity.class,
                AppBarH5PageActivity.class, SettingActivity.class, PersonalInformationSectionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            // nextStarted takes each intent off the queue, so the next round sees only the intent
            // started by its own tap.
            Intent started = nextStarted(main);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // native decoding of a file needs java.io opened to Robolectric on this JVM
    public void avatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        String email = newAccount("Abcdefg1");
        Activity personal = open(openMe(signIn(email, "Abcdefg1")), R.id.ll_personal_info);
        personal.findViewById(R.id.ll_header).performClick();
        // Picks the album entry by its text in the chooser dialog the header row opened.
        tap(ShadowDialog.getLatestDialog(), personal.getString(R.string.Select_from_album));
        // Never asked before, the app asks the system for the permission, and the person allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(personal).getLastRequestedPermission();
        // Fails with this message if the app went to the gallery without asking for the
        // permission.
        assertNotNull("the system was not asked for the permission", asked);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // No system prompt appears under Robolectric, so the test grants the permission and
        // delivers the result itself, as the system would after the person allows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        personal.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The gallery returns the picture that the person picked.
        ShadowActivity.IntentForResult gallery = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Writes a 64x64 solid-colour JPEG into the cache and returns its file URI as the
        // gallery's pick.
        File picked = new File(personal.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 0xFF3366CC);
        shadowOf(personal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop screen writes the cropped picture where it is asked to.
        ShadowActivity.IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The app names the crop output in MediaStore.EXTRA_OUTPUT. A JPEG is written at that path
        // so that the upload has a file to send.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), 0xFF3366CC);
        shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Waits until the avatar URL stored for this user is a local path (it starts with "/"),
        // which marks the cropped file as taken up.
        waitFor(() -> Controller.getAvatarUrl(LarkUserManager.getAylaUser().getUuid()).startsWith("/"));
        String uploaded = Controller.getAvatarUrl(LarkUserManager.getAylaUser().getUuid());
        // Asks the server for the head image URL with the app's access token. The file downloaded
        // from that URL must match the local file byte for byte.
        String headUrl = field(get("/cloud/api/v1/users/head", "Access-Token", com.peltebex.larkcore.user.LarkAuthManager.getsAccessToken()), "data");
        assertTrue(Arrays.equals(read(new java.io.FileInputStream(uploaded)), read(new URL(headUrl).openStream())));
        waitFor(() -> ((ImageView) personal.findViewById(R.id.iv_header)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void nicknameIsChangedAndAnEmptyOneIsRefused() throws Exception {
        String email = newAccount("Abcdefg1");
        Activity personal = open(openMe(signIn(email, "Abcdefg1")), R.id.ll_personal_info);
        Activity nick = open(personal, R.id.ll_nickname);
        assertTrue(nick instanceof SettingNickNameActivity);
        // Clears the field and saves. The empty nickname must be refused with input_username while
        // the screen stays open.
        nick.findViewById(R.id.iv_clear).performClick();
        nick.findViewById(R.id.tv_right).performClick();
        assertEquals(nick.getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        ((EditText) nick.findViewById(R.id.et_nickname)).setText("Garden Lark");
        // Without this pause, the second tap on tv_right would fall within the second the app
        // ignores and be dropped.
        pause();
        nick.findViewById(R.id.tv_right).performClick();
        Activity back = TestSession.followTo(nick, PersonalInformationSectionActivity.class);
        // Saving must return to the same personal-info screen instance, not a new one.
        assertTrue(back == personal);
        assertEquals("Garden Lark", text(personal, R.id.tv_nickname));
        // The server keeps the nickname as the profile's lastname, read with the same auth_token
        // header the app uses.
        assertEquals("Garden Lark", field(get("/ayla/user/users/get_user_profile.json", "Authorization", "auth_token " + aylaToken()), "lastname"));
    }

    @Test
    public void passwordIsChangedThenTheUserIsSignedOut() throws Exception {
        String email = newAccount("Abcdefg1");
        Activity setting = open(openMe(signIn(email, "Abcdefg1")), R.id.btn_setting);
        Activity change = open(setting, R.id.uil_password);
        assertTrue(change instanceof ChangePasswordActivity);
        ((EditText) change.findViewById(R.id.etCurrentPassword)).setText("Abcdefg1");
        ((EditText) change.findViewById(R.id.etNewPassword)).setText("Hijklmn2");
        ((EditText) change.findViewById(R.id.etConfirmPassword)).setText("Hijklmn2");
        change.findViewById(R.id.tv_complete).performClick();
        Activity signIn = TestSession.followTo(change, SignInActivity.class);
        assertClearsTheStack(signIn.getIntent());
        // Afterwards the old password must get 401 and the new one 200 from the sign-in endpoint,
        // so the change reached the server.
        assertEquals(401, status("POST", "/ayla/user/users/sign_in.json", signInBody(email, "Abcdefg1")));
        assertEquals(200, status("POST", "/ayla/user/users/sign_in.json", signInBody(email, "Hijklmn2")));
    }

    @Test
    public void chosenLanguageIsAppliedAndTheScreensRestartInIt() throws Exception {
        Activity main = openMe(TestSession.signIn());
        Activity language = open(main, R.id.language_ll);
        assertTrue(language instanceof LanguageSelectionActivity);
        // Selects the French row, then pauses so that the confirm tap is not dropped as a repeat.
        language.findViewById(R.id.lsi_français).performClick();
        pause();
        language.findViewById(R.id.tv_right).performClick();
        Activity restarted = TestSession.followTo(language, MainActivity.class);
        // The language change must start a new MainActivity, not reuse the old one.
        assertTrue(restarted != main);
        assertEquals(Locale.FRENCH, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        List<String> texts = AppHost.visibleTexts(restarted);
        // The new screen's tab labels must come from the French strings.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Maison", "Intelligent", "Moi")));
    }

    @Test
    public void myQrCodeHoldsTheShareTextOfTheSignedInUser() throws Exception {
        Activity qr = open(openMe(TestSession.signIn()), R.id.uil_qrcode);
        assertTrue(qr instanceof MyQrcodeActivity);
        ImageView image = qr.findViewById(R.id.my_qrcode_iv);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with stride equal to the width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns luminance into black and white, and QRCodeReader decodes the
        // single code; decode throws if no code is found.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        // The code must hold the share prefix, the signed-in e-mail and a trailing "##".
        assertEquals("Lark_ShareUser:" + TestSession.EMAIL + "##", decoded);
    }

    @Test
    public void voiceControlHelpAndHelpCentreShowTheirAssetPages() throws Exception {
        Activity main = openMe(TestSession.signIn());
        Activity voice = open(main, R.id.uil_voice);
        assertTrue(voice instanceof VoiceControlActivity);
        // btn_amazon must open H5PageActivity on the Echo detail page from the app's assets.
        Activity echo = open(voice, R.id.btn_amazon);
        assertTrue(echo instanceof H5PageActivity);
        assertAssetPage(echo, "help/voiceControl/Echo/detail.html");
        Activity help = open(main, R.id.uil_help);
        assertTrue(help instanceof AppBarH5PageActivity);
        // The help screen shows the localized "help" title in its app bar.
        assertTrue(AppHost.visibleTexts(help).contains(help.getString(R.string.help)));
        assertAssetPage(help, "help/helpCenter/helpCenter.html");
    }

    @Test
    public void signOutEndsAtSignInWithTheStackCleared() {
        Activity setting = open(openMe(TestSession.signIn()), R.id.btn_setting);
        setting.findViewById(R.id.btn_signout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity signIn = TestSession.followTo(setting, SignInActivity.class);
        assertClearsTheStack(signIn.getIntent());
        assertEquals(null, com.peltebex.larkcore.user.LarkCachedAuthProvider.getCachedProvider(signIn));
    }

    @Test
    public void deletedAccountEndsAtSignInAndCannotSignInAgain() throws Exception {
        String email = newAccount("Abcdefg1");
        Activity setting = open(openMe(signIn(email, "Abcdefg1")), R.id.btn_setting);
        // Confirms deletion; a sign-in with the old password must then get 401 from the server.
        setting.findViewById(R.id.uil_destroy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity signIn = TestSession.followTo(setting, SignInActivity.class);
        assertClearsTheStack(signIn.getIntent());
        assertEquals(401, status("POST", "/ayla/user/users/sign_in.json", signInBody(email, "Abcdefg1")));
    }

    @Test
    public void newVersionIsOfferedAndItsApkDownloaded() throws Exception {
        Activity main = openMe(TestSession.signIn());
        View mine = mine(main);
        // tv_new must show, meaning the server offers a newer version than the installed one.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_new).getVisibility());
        mine.findViewById(R.id.ll_update_app).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).toString().contains("1.1.0"));
        tap(dialog, main.getString(R.string.update));
        // The APK is saved under the external cache as upgrade/<app>-<version>.apk; the test waits
        // until it is not empty.
        File apk = new File(main.getExternalCacheDir(), "upgrade/lark-android-1.1.0.apk");
        waitFor(() -> apk.length() > 0);
        // The file is read as a zip whose first entry must be release.txt, starting with the app
        // name and version.
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream(apk))) {
            assertEquals("release.txt", zip.getNextEntry().getName());
            assertTrue(new String(read(zip), StandardCharsets.UTF_8).startsWith("lark-android 1.1.0"));
        }
    }

    private static String aylaToken() {
        // The Ayla session's access token, which get_user_profile takes in an auth_token header.
        return com.peltebex.larksdkcommon.session.LarkSessionManager.getAylaSessionManager().getAccessToken();
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in with an account other than the demo one (same way as TestSession.signIn). */
    private static Activity signIn(String email, String password) {
        // Saving the hide-guide value skips the guide so that the launch lands on sign-in; the
        // United States region is chosen before typing.
        AppHost.firstRun();
        Controller.saveHideGuide("20190916");
        Activity signIn = AppHost.launch();
        TestSession.chooseCountry(signIn, "United States");
        ((EditText) signIn.findViewById(R.id.userNameEditText)).setText(email);
        ((EditText) signIn.findViewById(R.id.passwordEditText)).setText(password);
        signIn.findViewById(R.id.buttonSignIn).performClick();
        return TestSession.followTo(signIn, MainActivity.class);
    }

    /** A new confirmed account in the stand-in Ayla cloud, as made by signing up; returns its e-mail. */
    private static String newAccount(String password) throws Exception {
        com.dravitra.standin.StandInCloud.start();
        String email = "me-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        send("POST", "/ayla/user/users.json", "{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"firstname\":\"Me\",\"lastname\":\"Tester\"}}");
        // Confirms the account with the token from the last mail sent to it, so the account can
        // sign in at once.
        send("PUT", "/ayla/user/users/confirmation.json",
                "{\"confirmation_token\":\"" + AylaCloud.lastMail(email).get("token").getAsString() + "\"}");
        return email;
    }

    private static Activity openMe(Activity main) {
        // Taps the tab whose label is "Me", then idles so the tab page is shown.
        tap(main.getWindow().getDecorView(), "Me");
        AppHost.idle();
        return main;
    }

    private static View mine(Activity main) {
        // The Me tab's view belongs to the MineFragment; the loop throws an AssertionError if the
        // fragment was never added.
        for (androidx.fragment.app.Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** Taps a row of the screen (or of the Me tab) and returns the screen it opens. */
    private static Activity open(Activity screen, int id) {
        // On MainActivity the row lives in the Me tab's view; on other screens the lookup starts
        // at the window's decor view.
        View root = screen instanceof MainActivity ? mine(screen) : screen.getWindow().getDecorView();
        root.findViewById(id).performClick();
        // Follows for up to 5000 ms to the screen that the tap starts.
        return AppHost.follow(screen, 5000);
    }

    private static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        View v = TestSession.find(root, text);
        assertNotNull(text, v);
        // Climbs from the matched text to the nearest clickable parent, because labels often sit
        // inside a clickable row. With no clickable parent, the cast fails at the view root's
        // non-View parent.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHost.idle();
    }

    /** A person's pause between two taps (the app ignores repeated taps within a second). */
    private static void pause() throws InterruptedException {
        // Sleeps in real time and also moves the paused main looper's clock, so a check against
        // either clock sees more than a second pass.
        Thread.sleep(1100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static Intent nextStarted(Activity a) {
        AppHost.idle();
        // The start may be recorded on the application or on the activity, so both queues are
        // checked before failing.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null) {
            i = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull("nothing started", i);
        return i;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Checks the condition first, then fails once ten seconds have passed. Each round runs
        // AppHost.startServices and idles, so background work can move on.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.startServices();
            AppHost.idle();
            Thread.sleep(20);
        }
    }

    private static void writeJpeg(File file, int color) throws Exception {
        // A 64x64 bitmap filled with one ARGB colour, written as JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void assertClearsTheStack(Intent intent) {
        // Both NEW_TASK and CLEAR_TASK must be set, and other flags are ignored: NEW_TASK alone
        // masks to a value unequal to both, so the check fails.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, intent.getFlags() & flags);
    }

    private static void assertAssetPage(Activity page, String asset) throws Exception {
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL must be the asset's file URL followed by "?", so a query string is required. The
        // asset itself must be non-empty.
        assertTrue(url, url.startsWith("file:///android_asset/" + asset + "?"));
        assertTrue(read(page.getAssets().open(asset)).length > 0);
    }

    private static List<String> texts(View view) {
        // Collects the text of every TextView, buttons included, depth first in child order.
        List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String signInBody(String email, String password) {
        return "{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}}";
    }

    private static int status(String method, String path, String body) throws Exception {
        // Always writes the body and returns only the status code, reading no response.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lark.server") + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }

    private static String send(String method, String path, String body) throws Exception {
        return send(method, path, body, null);
    }

    private static String send(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lark.server") + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(!body.isEmpty());
        if (token != null) {
            c.setRequestProperty("Authorization", "auth_token " + token);
        }
        c.setRequestProperty("Content-Type", "application/json");
        if (!body.isEmpty()) {
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the error stream for codes of 400 and above, so refusals return their body instead
        // of throwing.
        return new String(read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()), StandardCharsets.UTF_8);
    }

    private static String get(String path, String header, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lark.server") + path).openConnection();
        c.setRequestProperty(header, value);
        // getInputStream throws an IOException on an error status, so any failure here fails the
        // test.
        return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
    }

    private static String field(String json, String name) {
        // Reads a top-level string field; a missing field gives null from get, and getAsString
        // then throws.
        return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get(name).getAsString();
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Stops when read returns -1 at the end of the stream; try-with-resources closes the
            // stream passed in.
            for (int n; (n = i.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
