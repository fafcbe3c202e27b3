/*
 * Authenticates in two stages. The wrapped Ayla provider signs in first, then this class fetches
 * the Ayla user profile with the resulting access token and logs in to the Sunsea service using
 * the profile's uuid and email. The caller's listener hears of success only after both stages
 * succeed, and the Sunsea TokenBean is stored in LarkAuthManager before that callback. A failure
 * in either stage is reported through didFailAuthentication.
 */
package com.peltebex.larkcore.user;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larkcore.api.TokenBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * @说明: LarkAuthProvider
 * @说明: 授权提供者 Ayla 授权成功后再登录 Sunsea 服务获取token
 */
public class LarkAuthProvider extends LarkBaseAuthProvider {
    /**
     * The Ayla and Sunsea credentials are fixed at construction and passed unchanged to
     * LarkAuthManager.verifyToken on every login.
     */
    private String aylaOemId;
    private String aylaAppId;
    private String aylaAppSecret;
    private int aylaServiceLocation;
    private String sunseaAppId;
    private String sunseaAppKey;

    public LarkAuthProvider(String aylaOemId, String aylaAppId, String aylaAppSecret, int aylaServiceLocation, String sunseaAppId, String sunseaAppKey) {
        this.aylaOemId = aylaOemId;
        this.aylaAppId = aylaAppId;
        this.aylaAppSecret = aylaAppSecret;
        this.aylaServiceLocation = aylaServiceLocation;
        this.sunseaAppId = sunseaAppId;
        this.sunseaAppKey = sunseaAppKey;
    }

    /**
     * The wrapped Ayla provider must already be set with setRealAylaAuthProvider, because the base
     * class delegates the first stage to it.
     */
    @Override
    public void authenticate(final AylaAuthProvider.AuthProviderListener listener, String sessionName) {
        super.authenticate(new AylaAuthProvider.AuthProviderListener() {
            @Override
            public void didAuthenticate(AylaAuthorization authorization, boolean isOffline) {
                // The Ayla authorization and offline flag are held until the Sunsea login
                // finishes, then forwarded unchanged.
                sunseaLogin(authorization)
                        .subscribe(new Consumer<TokenBean>() {
                            @Override
                            public void accept(TokenBean tokenBean) throws Exception {
                                // Stored before the listener is notified, so code run from
                                // didAuthenticate can already cache it through
                                // LarkCachedAuthProvider.cacheAuthorization.
                                LarkAuthManager.setTokenBean(tokenBean);
                                listener.didAuthenticate(authorization, isOffline);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Profile and Sunsea login failures are wrapped in an AuthError
                                // with the cause attached, even though the Ayla sign-in itself
                                // succeeded.
                                listener.didFailAuthentication(new AuthError("sunsea login error!", throwable));
                            }
                        });
            }

            @Override
            public void didFailAuthentication(AylaError error) {
                // Ayla failures pass through as they are, and no profile or Sunsea request is
                // made.
                listener.didFailAuthentication(error);
            }
        }, sessionName);
    }

    private Observable<TokenBean> sunseaLogin(AylaAuthorization authorization) {
        return Observable.create(new SelfObservableOnSubscribe<AylaUser>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaUser> emitter) throws Exception {
                // The profile request is built by hand against the Ayla user service. It uses the
                // "auth_token" scheme with the access token from the Ayla sign-in that just
                // finished.
                String url = AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.User, "users/get_user_profile.json");
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "auth_token " + authorization.getAccessToken());
                AylaAPIRequest<AylaUser> request = new AylaAPIRequest<>(
                        Request.Method.GET,
                        url,
                        headers,
                        AylaUser.class,
                        null,
                        new Response.Listener<AylaUser>() {
                            @Override
                            public void onResponse(AylaUser aylaUser) {
                                // Emits the single profile and then completes, so the flatMap
                                // below starts exactly one Sunsea login.
                                emitter.onNext(aylaUser);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        // An Ayla error ends the stream and reaches the error consumer in
                        // authenticate.
                        emitter.onError(error);
                    }
                });
                // Sends the request through the Ayla login manager's user-service call; the
                // request it returns is handed to selfAddRequest2List.
                selfAddRequest2List(AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request));
            }
        }).flatMap(new Function<AylaUser, ObservableSource<TokenBean>>() {
            @Override
            public ObservableSource<TokenBean> apply(AylaUser aylaUser) throws Exception {
                // The profile's uuid and email serve as the Sunsea user identity. verifyToken
                // itself updates the stored access and refresh tokens.
                return LarkAuthManager.verifyToken(aylaOemId, aylaAppId, aylaAppSecret, aylaServiceLocation, sunseaAppId, sunseaAppKey, aylaUser.getUuid(), aylaUser.getEmail());
            }
        });
    }
}
