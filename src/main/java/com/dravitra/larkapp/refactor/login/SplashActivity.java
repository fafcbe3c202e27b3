/*
 * Keeps the splash layout up for at least one second while it configures the Lark SDKs. It then
 * tries to sign in again from cached credentials and routes to the main screen, the sign-in screen
 * or the guide. initDefault sets up the JS bridge, the shared app config and the per-environment
 * service URLs. onCreate calls autoSignIn, which hands the cached providers and saved credentials
 * to SplashPresenter. Success and failure both end in doAfterAutoSignIn, which waits out the rest
 * of the splash interval, opens the next activity and finishes this one.
 */
package com.dravitra.larkapp.refactor.login;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.peltebex.larkcore.user.LarkCachedAuthProvider;
import com.peltebex.larkjs.LarkJSController;
import com.peltebex.larksdkcommon.LarkCommonController;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.BaseActivity;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.LarkCoreAndLarkCommonLoader;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.MyApplication;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.phoneservice.PhoneCacheAuthProvider;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity<SplashPresenter> implements ISplashView{
    /**
     * Minimum time, in milliseconds, that the splash stays up, counted from startTime.
     */
    private final long sSplashIntervalTime = 1000;
    private long startTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        flag = 1;
        // Taken before super.onCreate, so the minimum splash time also covers the base class's
        // setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        autoSignIn();
    }

    @Override
    protected void initDefault() {
        super.initDefault();

        larkInit();

        //应用服务器地址
        LarkCoreAndLarkCommonLoader larkCoreAndLarkCommonLoader=new LarkCoreAndLarkCommonLoader();
        larkCoreAndLarkCommonLoader.applyServerLocation();
    }

    private  void larkInit(){
        // The JS bridge gets the application's native callback, and the common controller is
        // configured from the app.json asset before any base URLs are registered on it.
        LarkJSController.init(((MyApplication)getApplication()).getJs2NativeCallback());
        LarkCommonController.init(ResourceUtils.readAssets2String("Html5_Lark_Public/app/app.json"));
        // config开发环境地址
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Development, ServiceUrls.CloudService.User,"https://user.cloud-one.example/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Development, ServiceUrls.CloudService.Log,"https://log.vendor-platform.example/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Development, ServiceUrls.CloudService.Metrics,"https://metric-dev.ayla.com.cn/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Development, ServiceUrls.CloudService.Device,"https://devices.cloud-one.example/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Development, ServiceUrls.CloudService.Datastream,"https://datastream.cloud-one.example/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Development, ServiceUrls.CloudService.mdssSubscription,"https://mdss.cloud-one.example/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Development, ServiceUrls.CloudService.Rules,"https://rules.iot-cloud.example/");
        // config Field
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Field, ServiceUrls.CloudService.User,"https://user.cloud-one.example/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Field, ServiceUrls.CloudService.Log,"https://log.vendor-platform.example/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Field, ServiceUrls.CloudService.Metrics,"https://metric-field.ayla.com.cn/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Field, ServiceUrls.CloudService.Device,"https://devices.cloud-one.example/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Field, ServiceUrls.CloudService.Datastream,"https://datastream.cloud-one.example/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Field, ServiceUrls.CloudService.mdssSubscription,"https://mdss.cloud-one.example/");
        LarkCommonController.loadCustomBaseUrl(AylaSystemSettings.ServiceType.Field, ServiceUrls.CloudService.Rules,"https://rules.iot-cloud.example/");
    }

    private void autoSignIn() {
        LarkCachedAuthProvider cachedAuthProvider = LarkCachedAuthProvider.getCachedProvider(this);
        // Auto sign-in needs the Lark cache. The phone cache, which is written only after a phone
        // sign-in, takes precedence over the generic cached provider as the real provider.
        if (cachedAuthProvider != null) {
            PhoneCacheAuthProvider phoneCacheAuthProvider = PhoneCacheAuthProvider.getCachedProvider(this);
            if (phoneCacheAuthProvider != null) {
                cachedAuthProvider.setRealAylaAuthProvider(phoneCacheAuthProvider);
            } else {
                cachedAuthProvider.setRealAylaAuthProvider(CachedAuthProvider.getCachedProvider(this));
            }

            mPresenter.handleSignIn(Controller.getSavedUserName(), Controller.getSavedPassword(), cachedAuthProvider);
        } else {
            // With no Lark cache, the same failure route is taken, so a signed-out user goes to
            // the guide or the sign-in screen after the splash delay.
            signInFailed();
        }
    }

    @Override
    public void signInStart() {

    }

    @Override
    public void signInSuccess() {
       doAfterAutoSignIn(true);
    }

    @Override
    public void signInFailed() {
       doAfterAutoSignIn(false);
    }

    private void doAfterAutoSignIn(final boolean signedIn) {
        // Remaining splash time. If the result arrives at 300 ms after startTime, the delay is 700
        // and the timer waits 700 ms. If it arrives at 1500 ms, the delay is -500 and the route
        // runs at once through just(0).
        long delay = sSplashIntervalTime - (System.currentTimeMillis() - startTime);
        Observable<?> observable;
        if (delay > 0) {
            observable = Observable.timer(delay, TimeUnit.MILLISECONDS);
        } else {
            observable = Observable.just(0);
        }
        addDisposable(observable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (signedIn) {
                    ActivityUtils.startActivity(MainActivity.class);
                } else {
                    // The guide is skipped only when hideGuide is non-empty and parses to at least
                    // 20190916; an empty value or a smaller number opens GuideActivity. A
                    // non-numeric value makes parseInt throw, so the error goes to ErrorConsumer
                    // and finish is not reached.
                    String hideGuide = Controller.getHideGuide();
                    if (!TextUtils.isEmpty(hideGuide) && (TextUtils.isEmpty(hideGuide) || 20190916 <= Integer.parseInt(hideGuide))) {
                        ActivityUtils.startActivity(SignInActivity.class);
                    } else {
                        ActivityUtils.startActivity(GuideActivity.class);
                    }
                }
                // The splash is finished on every route that gets here, so pressing Back from the
                // next screen does not return to it.
                finish();
            }
        }, new ErrorConsumer(this)));
    }
}
