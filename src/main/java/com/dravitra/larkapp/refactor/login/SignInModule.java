/*
 * Wraps the SDK sign-in call with the cache bookkeeping around it. On failure it clears all three
 * cached authorizations. On completion it records which kind of account signed in, caches the Lark
 * authorization and stores the credentials. The work is subscribed on the IO scheduler, so both
 * callbacks run off the main thread. username and password are not passed to signIn; they are only
 * saved on completion.
 */
package com.dravitra.larkapp.refactor.login;

import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaWeChatAuthProvider;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larkcore.user.LarkBaseAuthProvider;
import com.peltebex.larkcore.user.LarkCachedAuthProvider;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.phoneservice.PhoneBaseAuthProvider;
import com.dravitra.phoneservice.PhoneCacheAuthProvider;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SignInModule {
    private String TAG = "SignInModule";

    public Observable<?> handleSignIn(final String username, final String password,final LarkBaseAuthProvider larkAuthProvider) {
        // doOnError fires before the error reaches the presenter. A failed attempt therefore
        // leaves no Lark cache, and the splash screen's next autoSignIn goes straight to the guide
        // or sign-in route.
        return LarkUserManager.signIn(larkAuthProvider).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // if sign in failed, clear cache
                PhoneCacheAuthProvider.clearCachedAuthorization(Utils.getApp());
                LarkCachedAuthProvider.clearCachedAuthorization(Utils.getApp());
                CachedAuthProvider.clearCachedAuthorization(Utils.getApp());
            }
        }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Order matters here. The provider type is checked first, and the email suffix is
                // only a fallback that catches WeChat accounts signed in through any other
                // provider, such as the cached one set during auto sign-in.
                AylaAuthProvider aylaAuthProvider = larkAuthProvider.getRealAylaAuthProvider();
                if (aylaAuthProvider instanceof AylaWeChatAuthProvider) {
                    Controller.recordWechatSigned();
                } else if (aylaAuthProvider instanceof PhoneBaseAuthProvider) {
                    // save phone auth provider cache
                    Controller.recordPhoneSigned();
                    // Only phone sign-ins write the phone cache. SplashActivity's autoSignIn later
                    // prefers that cache over the generic cached provider.
                    PhoneCacheAuthProvider.cacheAuthorization(Utils.getApp());
                } else if (LarkUserManager.getAylaUser().getEmail().endsWith("@aylanetworks.wechat.com")) {
                    Controller.recordWechatSigned();
                } else {
                    Controller.recordEmailSigned();
                }

                // save larkAppProvider cache
                LarkCachedAuthProvider.cacheAuthorization(Utils.getApp());
                // Used for re-login
                Controller.saveUserName(username);
                // These are the values SplashActivity reads back with getSavedUserName and
                // getSavedPassword on the next launch.
                Controller.savePassword(password);
            }
        }).subscribeOn(Schedulers.io());
    }
}
