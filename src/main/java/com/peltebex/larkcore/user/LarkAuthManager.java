/*
 * Holds the current Lark session tokens in static state and wraps the server's login, token
 * refresh, push-registration and sign-out calls as RxJava Observables. Login and refresh store the
 * returned access and refresh tokens as a side effect, but only once a caller subscribes and an
 * item arrives. Both sign-out streams clear the access token when they end. The auth providers in
 * this package call verifyToken or refreshToken and then keep the full TokenBean through
 * setTokenBean.
 */
package com.peltebex.larkcore.user;

import com.peltebex.larkcore.LarkCoreController;
import com.peltebex.larkcore.api.PushInfoBean;
import com.peltebex.larkcore.api.TokenBean;
import com.peltebex.larkcore.product.LarkProductManager;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * @说明: LarkAuthManager
 * @说明: 用户授权管理类
 */
public class LarkAuthManager {

    private static final String TAG = "LarkAuthManager";

    /**
     * Access token of the current session. verifyToken and refreshToken set it, signoutWithToken
     * reads it, and both sign-out streams and clearAccessToken reset it to null.
     */
    private static String sAccessToken;

    /**
     * Refresh token of the current session. verifyToken, refreshToken and setsRefreshToken set it,
     * and neither sign-out touches it.
     */
    private static String sRefreshToken;

    /**
     * Full token response that LarkCachedAuthProvider.cacheAuthorization serializes with Gson.
     * verifyToken does not set it, so it stays null until someone calls setTokenBean.
     */
    static TokenBean tokenBean;

    /**
     * 登录
     *
     * @param oemId            oemId
     * @param appId            appId
     * @param appSecret        appSecret
     * @param serviceLocation  服务区域
     * @param sunseaAppId      sunseaAppId
     * @param sunseaAppKey     sunseaAppKey
     * @param userUuid         用户的uuid
     * @param userEmail        用户的邮箱
     */
    public static Observable<TokenBean> verifyToken(final String oemId, final String appId, final String appSecret,
                                                    final int serviceLocation, final String sunseaAppId, final String sunseaAppKey,
                                                    final String userUuid, final String userEmail) {
        // The service location is sent as its decimal string, so 2 becomes "2". Nothing is
        // requested until the returned Observable is subscribed.
        return LarkCoreController.sServerInstance.login(oemId, appId, appSecret,
                String.valueOf(serviceLocation), sunseaAppId, sunseaAppKey, userUuid, userEmail).
                compose(new LarkProductManager.CusObservableTransformer<TokenBean>() {
                })
                .doOnNext(new Consumer<TokenBean>() {
                    @Override
                    public void accept(TokenBean tokenBean) throws Exception {
                        // Runs for each emitted TokenBean before downstream subscribers receive
                        // it, so a subscriber's onNext can already read the new tokens through
                        // getsAccessToken.
                        sAccessToken = tokenBean.getAccess_token();
                        sRefreshToken = tokenBean.getRefresh_token();
                    }
                });
    }

    /**
     * 刷新用户API token信息
     */
    public static Observable<TokenBean> refreshToken(final String accessToken, final String refreshToken) {
        // Takes both tokens as arguments rather than reading the stored fields, so a cached
        // TokenBean can be refreshed before any login has happened in this process.
        return LarkCoreController.sServerInstance.refreshToken(accessToken, refreshToken).
                compose(new LarkProductManager.CusObservableTransformer<TokenBean>() {
                })
                .doOnNext(new Consumer<TokenBean>() {
                    @Override
                    public void accept(TokenBean tokenBean) throws Exception {
                        // Replaces both stored tokens with the refreshed pair. If the refresh
                        // fails, the previous values stay.
                        sAccessToken = tokenBean.getAccess_token();
                        sRefreshToken = tokenBean.getRefresh_token();
                    }
                });
    }

    /**
     * 推送信息更新接口
     *
     * @param oemId        oemId
     * @param appId        appId
     * @param appSecret    appSecret
     * @param applicationId    applicationId
     * @param appLang      应用语言
     * @param userUuid     用户的uuid
     * @param userEmail    用户的邮箱
     * @param channelId    是推送渠道ID。
     * @param online       是否上线
     */
    public static Observable<PushInfoBean> updatePushInfo(final String oemId, final String appId, final String appSecret,
                                                          final String applicationId, final String appLang, final String userUuid, final String userEmail,
                                                          final String channelId, boolean online) {
        PushInfoBean.ChannelBean channelBean = new PushInfoBean.ChannelBean();
        channelBean.setAppId(appId);
        channelBean.setAppSecret(appSecret);
        channelBean.setOemId(oemId);
        channelBean.setAppLang(appLang);
        channelBean.setApplicationId(applicationId);
        channelBean.setUserUuid(userUuid);
        channelBean.setChannelId(channelId);
        // The platform type is fixed to "android" whatever the arguments are.
        channelBean.setEquipmentSystemType("android");
        channelBean.setUserEmail(userEmail);
        // true maps to status "online" and false to "offline". The stored session tokens play no
        // part in this request.
        channelBean.setStatus(online ? "online" : "offline");

        return LarkCoreController.sServerInstance.updatePushInfo(channelBean).
                compose(new LarkProductManager.CusObservableTransformer<PushInfoBean>());
    }

    /**
     * 设置token信息
     *
     * @param tokenBean token信息
     */
    public static void setTokenBean(TokenBean tokenBean) {
        // Stores the reference as given; this is the object cacheAuthorization later persists.
        LarkAuthManager.tokenBean = tokenBean;
    }

    /**
     * 登出 Lark 账户并清除 access token（不包括Ayla登出），请求失败也视为完成
     */
    public static Observable signoutWithToken() {
        // The access token is read when this method is called, not when the stream is subscribed,
        // so a token stored in between is not used.
        return LarkCoreController.sServerInstance.signoutWithToken(getsAccessToken()).
                compose(new LarkProductManager.CusObservableTransformer<Object>())
                .onErrorReturn(new Function<Throwable, Object>() {
                    @Override
                    public Object apply(Throwable throwable) throws Exception {
                        // Any upstream failure is replaced by the value 0 followed by completion,
                        // so subscribers see success even when the server call fails.
                        return 0;
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs after completion, error or disposal, so the access token
                        // is cleared in every outcome while the refresh token is kept.
                        sAccessToken = null;
                    }
                });
    }

    /**
     * 登出账户
     */
    public static Observable signOutAccount() {
        // Unlike signoutWithToken, errors reach the subscriber here, but doFinally still clears
        // the access token.
        return LarkCoreController.sServerInstance.signout().
                compose(new LarkProductManager.CusObservableTransformer<Object>() {
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        sAccessToken = null;
                    }
                });
    }

    /**
     * 获取sRefreshToken
     *
     * @return sRefreshToken
     */
    public static String getsRefreshToken() {
        return sRefreshToken;
    }

    /**
     * 设置sRefreshToken
     *
     * @param sRefreshToken sRefreshToken
     */
    public static void setsRefreshToken(String sRefreshToken) {
        LarkAuthManager.sRefreshToken = sRefreshToken;
    }

    /**
     * 获取sAccessToken
     *
     * @return sAccessToken
     */
    public static String getsAccessToken() {
        return sAccessToken;
    }

    /**
     * 清除sAccessToken
     */
    public static void clearAccessToken() {
        // Clears only the access token; sRefreshToken and tokenBean keep their values.
        sAccessToken = null;
    }

}
