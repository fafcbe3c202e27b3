/*
 * Decorates a real Ayla auth provider by forwarding each AylaAuthProvider operation to the wrapped
 * instance. Account deletion and sign-out also end the Lark session before reporting success.
 * Subclasses override authenticate to add a Lark login or token refresh around the Ayla step.
 */
package com.peltebex.larkcore.user;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.peltebex.larkcore.api.TokenBean;

import io.reactivex.functions.Consumer;

/**
 * @说明: LarkBaseAuthProvider
 * @说明: 授权提供者基类
 */
public abstract class LarkBaseAuthProvider implements AylaAuthProvider {

    /**
     * The wrapped Ayla provider. It must be set before any forwarded method is called, because
     * none of them checks it for null.
     */
    AylaAuthProvider realAylaAuthProvider;

    /**
     * Token set by subclasses; LarkCachedAuthProvider fills it from its constructor and reads it
     * to refresh the session.
     */
    TokenBean tokenBean;

    public void setRealAylaAuthProvider(AylaAuthProvider realAylaAuthProvider) {
        this.realAylaAuthProvider = realAylaAuthProvider;
    }

    public AylaAuthProvider getRealAylaAuthProvider() {
        return realAylaAuthProvider;
    }

    @Override
    public void authenticate(AuthProviderListener listener) {
        // Delegates to the two-argument form with a null session name, so a subclass override of
        // that form also applies here.
        authenticate(listener, null);
    }

    @Override
    public void authenticate(final AuthProviderListener listener, String sessionName) {
        // Results are relayed one to one. Subclasses hook in by overriding this method and calling
        // it with their own listener.
        realAylaAuthProvider.authenticate(new AuthProviderListener() {
            @Override
            public void didAuthenticate(AylaAuthorization authorization, boolean isOffline) {
                listener.didAuthenticate(authorization, isOffline);
            }

            @Override
            public void didFailAuthentication(AylaError error) {
                listener.didFailAuthentication(error);
            }
        }, sessionName);
    }

    @Override
    public AylaAPIRequest updateUserProfile(AylaSessionManager sessionManager, AylaUser updatedUser, Response.Listener<AylaUser> successListener, ErrorListener errorListener) {
        return realAylaAuthProvider.updateUserProfile(sessionManager, updatedUser, successListener, errorListener);
    }

    @Override
    public AylaAPIRequest deleteUser(AylaSessionManager sessionManager, final Response.Listener<AylaAPIRequest.EmptyResponse> successListener, final ErrorListener errorListener) {
        // The Lark sign-out runs only after the Ayla deletion succeeds; Ayla deletion errors go
        // straight to errorListener.
        return realAylaAuthProvider.deleteUser(sessionManager, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(final AylaAPIRequest.EmptyResponse response) {
                // A Lark sign-out error is reported as a ServerError, even though the Ayla account
                // is already deleted at this point.
                LarkAuthManager.signOutAccount().subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        successListener.onResponse(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        errorListener.onErrorResponse(new AylaError(AylaError.ErrorType.ServerError, null, throwable));
                    }
                });
            }
        }, errorListener);
    }

    @Override
    public AylaAPIRequest signout(AylaSessionManager sessionManager,
                                  final Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                  final ErrorListener errorListener) {
        // Follows the same order as deleteUser: the Ayla sign-out runs first, and the Lark
        // sign-out starts only from its success callback.
        return realAylaAuthProvider.signout(sessionManager, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(final AylaAPIRequest.EmptyResponse response) {
                // signoutWithToken turns its own failures into a value, so a failed Lark sign-out
                // still ends in successListener with the Ayla response. The access token is
                // cleared either way.
                LarkAuthManager.signoutWithToken().subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        successListener.onResponse(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        errorListener.onErrorResponse(new AylaError(AylaError.ErrorType.ServerError, null, throwable));
                    }
                });
            }
        }, errorListener);
    }
}
