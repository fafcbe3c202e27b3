/*
 * Wraps the Ayla cloud SDK's callback-based account calls as RxJava observables: sign-in, sign-up
 * and its confirmation, password reset and change, profile name update, share removal, sign-out
 * and account deletion. Most methods return a cold observable whose subscribe step issues SDK
 * requests. A success listener becomes a single emission followed by completion, usually the value
 * 0, and an error listener becomes onError. The signed-in user's profile is held in one static
 * field that signIn fills and signOut clears, and the authorization is cached or cleared alongside
 * it. Bulk share removal reuses removeShare for every share and waits on all of them with zip, and
 * deleteAccount runs both bulk removals before deleting the account.
 */
package com.peltebex.larksdkcommon.user;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaEmailTemplate;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.session.LarkSessionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so the user field below is shared by every caller in the process.
 */
public class LarkUserManager {

    private static final String TAG = "LarkUserManager";

    /**
     * Creates a new AylaSetup on every call, bound to the application context and to the session
     * manager from LarkSessionManager; the declared AylaError comes from that construction, so
     * callers must handle it before using the setup object.
     */
    public static AylaSetup getAylaSetup() throws AylaError {
        return new AylaSetup(
                Utils.getApp(),
                LarkSessionManager.getAylaSessionManager()
        );
    }

    /**
     * Profile of the signed-in user: set only after a sign-in's profile fetch succeeds, reset to
     * null by signOut, and null before any sign-in; being static, it is shared process-wide and
     * not guarded by any lock.
     */
    private static AylaUser mAylaUser;

    /**
     * Returns the stored profile without fetching anything, so it is null until a signIn
     * subscription has completed its profile step.
     */
    public static AylaUser getAylaUser() {
        return mAylaUser;
    }

    /**
     * Turns each auth provider into its authorization in three ordered steps: SDK sign-in, a
     * profile fetch that stores the user, then caching the authorization. Because the cache write
     * sits downstream of the profile fetch, a profile failure ends the stream with an error and
     * the new authorization is never cached.
     */
    private static ObservableTransformer<AylaAuthProvider, AylaAuthorization> signinTransform() {
        return new ObservableTransformer<AylaAuthProvider, AylaAuthorization>() {
            @Override
            public ObservableSource<AylaAuthorization> apply(Observable<AylaAuthProvider> provider) {
                return provider
                        .flatMap(new Function<AylaAuthProvider, ObservableSource<AylaAuthorization>>() {
                            @Override
                            public ObservableSource<AylaAuthorization> apply(final AylaAuthProvider provider) throws Exception {
                                // Bridges the SDK callbacks into a one-item observable: success
                                // emits the authorization and completes, and failure becomes
                                // onError, so the later steps are skipped.
                                return Observable.create(new ObservableOnSubscribe<AylaAuthorization>() {
                                    @Override
                                    public void subscribe(final ObservableEmitter<AylaAuthorization> emitter) throws Exception {
                                        // The second argument names the session this sign-in
                                        // creates as LarkSession.
                                        AylaNetworks.sharedInstance().getLoginManager().signIn(
                                                provider,
                                                "LarkSession",
                                                new Response.Listener<AylaAuthorization>() {
                                                    @Override
                                                    public void onResponse(AylaAuthorization authorization) {
                                                        emitter.onNext(authorization);
                                                        emitter.onComplete();
                                                    }
                                                },
                                                new ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(AylaError aylaError) {
                                                        emitter.onError(aylaError);
                                                    }
                                                });
                                    }
                                });
                            }
                        }).flatMap(new Function<AylaAuthorization, ObservableSource<AylaAuthorization>>() {
                            @Override
                            public ObservableSource<AylaAuthorization> apply(final AylaAuthorization aylaAuthorization) throws Exception {
                                // Fetches the profile only after sign-in has produced an
                                // authorization, then maps the profile back to that same
                                // authorization, so the element type stays AylaAuthorization for
                                // the caching step.
                                return Observable.create(new ObservableOnSubscribe<AylaUser>() {
                                    @Override
                                    public void subscribe(final ObservableEmitter<AylaUser> emitter) throws Exception {
                                        LarkSessionManager.getAylaSessionManager().fetchUserProfile(new Response.Listener<AylaUser>() {
                                            @Override
                                            public void onResponse(AylaUser user) {
                                                emitter.onNext(user);
                                                emitter.onComplete();
                                            }
                                        }, new ErrorListener() {
                                            @Override
                                            public void onErrorResponse(AylaError aylaError) {
                                                emitter.onError(aylaError);
                                            }
                                        });
                                    }
                                }).flatMap(new Function<AylaUser, ObservableSource<AylaAuthorization>>() {
                                    @Override
                                    public ObservableSource<AylaAuthorization> apply(AylaUser aylaUser) throws Exception {
                                        // The shared user field is updated before the
                                        // authorization is passed on, so getAylaUser already
                                        // returns the new user when subscribers see the emission.
                                        mAylaUser = aylaUser;
                                        return Observable.just(aylaAuthorization);
                                    }
                                });
                            }
                        }).doOnNext(new Consumer<AylaAuthorization>() {
                            @Override
                            public void accept(AylaAuthorization authorization) throws Exception {
                                // Persists the authorization through CachedAuthProvider with the
                                // application context; signOut clears the same cache.
                                CachedAuthProvider.cacheAuthorization(Utils.getApp(), authorization);
                            }
                        });
            }
        };
    }

    /**
     * Starts from a single-item stream holding the given provider, so the transform runs once per
     * subscription. Nothing happens until subscription, and subscribing twice signs in twice. The
     * wildcard type hides that the emitted item is the AylaAuthorization.
     */
    public static Observable<?> signIn(final AylaAuthProvider auth) {
        return Observable
                .just(auth)
                .compose(signinTransform());
    }

    /**
     * Starts account registration through the SDK signUp call, with the account as email and the
     * given password, and emits 0 on success or the AylaError on failure.
     */
    public static Observable getEmailCode(final String account, final String password, final String emailSubject, final String templateId) {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                AylaUser user = new AylaUser();
                user.setEmail(account);
                user.setPassword(password);
                // The account string also fills first and last name; updateUserName later replaces
                // the last name with the display name.
                user.setFirstname(account);
                user.setLastname(account);
                AylaEmailTemplate emailTemplate = new AylaEmailTemplate();
                // Subject and HTML body are explicitly null, so the template id is the only field
                // this template carries.
                emailTemplate.setEmailSubject(null);
                emailTemplate.setEmailTemplateId(templateId);
                emailTemplate.setEmailBodyHtml(null);
                AylaAPIRequest request = AylaNetworks.sharedInstance().getLoginManager().signUp(
                        user,
                        emailTemplate,
                        new Response.Listener<AylaUser>() {
                            @Override
                            public void onResponse(AylaUser aylaUser) {
                                // Emits the constant 0 rather than the returned user, so callers
                                // only learn that the request succeeded.
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                emitter.onError(aylaError);
                            }
                        });
                // The SDK call returns its request object at once while the listeners fire later,
                // so the request is passed to selfAddRequest2List within the same subscribe call,
                // right after it is issued.
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * Confirms a pending sign-up with the given token and emits 0 once the server accepts it; the
     * token is passed through unchanged.
     */
    public static Observable confirmSignUp(final String token) {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                AylaAPIRequest request = AylaNetworks.sharedInstance().getLoginManager().confirmSignUp(
                        token,
                        new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                emitter.onError(aylaError);
                            }
                        }
                );
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * Sets a new password using a reset token. The SDK call takes the new password first and the
     * token second, the reverse of this method's parameter order.
     */
    public static Observable confirmResetPassword(final String token, final String newPassword) {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                AylaAPIRequest request = AylaNetworks.sharedInstance().getLoginManager().resetPassword(
                        newPassword,
                        token,
                        new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                emitter.onError(aylaError);
                            }
                        }
                );
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * Sends the sign-up confirmation email again to the given address, using the template id. Emits
     * 0 on success.
     */
    public static Observable resendSignUpConfirmationEmail(final String email, final String emailSubject, final String templateId) {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                // Builds the template the same way as getEmailCode: the template id is set, and
                // subject and body are null.
                AylaEmailTemplate template = new AylaEmailTemplate();
                template.setEmailSubject(null);
                template.setEmailTemplateId(templateId);
                template.setEmailBodyHtml(null);
                AylaAPIRequest request = AylaNetworks.sharedInstance().getLoginManager().resendConfirmationEmail(
                        email,
                        template,
                        new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                emitter.onError(aylaError);
                            }
                        }
                );
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * Ends the Ayla session and then clears local state; the stream emits 0 and completes whether
     * shutDown succeeds or fails.
     */
    public static Observable<Object> signOut() {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                AylaAPIRequest request = LarkSessionManager.getAylaSessionManager().shutDown(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                        emitter.onNext(0);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        // Local sign-out still proceeds when the server call fails
                        emitter.onNext(0);
                        emitter.onComplete();
                    }
                });
                // Registered right after shutDown returns its request, before either listener can
                // have fired.
                selfAddRequest2List(request);
            }
        }).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                mAylaUser = null;
                CachedAuthProvider.clearCachedAuthorization(Utils.getApp());
            }
        });
    }

    /**
     * Asks the service to start a password reset for the address using the template id, and emits
     * 0 on success. The subscribe work, which issues the SDK call, is scheduled on the io
     * scheduler.
     */
    public static Observable<Object> forgotPassword(final String mail, final String emailSubject, final String templateId) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                AylaEmailTemplate template = new AylaEmailTemplate();
                template.setEmailSubject(null);
                template.setEmailTemplateId(templateId);
                template.setEmailBodyHtml(null);
                AylaNetworks.sharedInstance().getLoginManager().requestPasswordReset(
                        mail,
                        template,
                        new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                emitter.onError(aylaError);
                            }
                        }
                );
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Changes the password of the current session; the current password goes first and the
     * replacement second, and a rejected change arrives as onError with the AylaError.
     */
    public static Observable<Object> modifyPassword(final String password, final String newPassword) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                LarkSessionManager.getAylaSessionManager().updatePassword(password, newPassword, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                        emitter.onNext(0);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        emitter.onError(aylaError);
                    }
                });
            }
        });
    }

    /**
     * Read-modify-write of the profile: the current profile is fetched first so the update sends
     * back the fetched object with only the names adjusted. A failure in either request ends the
     * stream with that error, and the update is only attempted after the fetch succeeds.
     */
    public static Observable<Object> updateUserName(final String userName) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                LarkSessionManager.getAylaSessionManager().fetchUserProfile(new Response.Listener<AylaUser>() {
                    @Override
                    public void onResponse(AylaUser aylaUser) {
                        // The display name is kept in the last name; a short first name gets a placeholder
                        if (aylaUser.getFirstname().length() < 2) {
                            aylaUser.setFirstname("--");
                        }
                        aylaUser.setLastname(userName);
                        LarkSessionManager.getAylaSessionManager().updateUserProfile(aylaUser, new Response.Listener<AylaUser>() {
                            @Override
                            public void onResponse(AylaUser aylaUser) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                emitter.onError(aylaError);
                            }
                        });
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        emitter.onError(aylaError);
                    }
                });
            }
        });
    }

    /**
     * Deletes one share by id and emits 0. It is used on its own and by both bulk deletions below,
     * which build one of these per share.
     */
    public static Observable<Object> removeShare(final String shareId) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                AylaAPIRequest request = LarkSessionManager.getAylaSessionManager().deleteShare(
                        shareId,
                        new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                emitter.onError(aylaError);
                            }
                        }
                );
                selfAddRequest2List(request);
            }
        });
    }

    public static Observable<Object> deleteAllReceivedShares() {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                // Fetches the shares this user has received, then removes all of them at once
                // through removeShare.
                AylaAPIRequest request = LarkSessionManager.getAylaSessionManager().fetchReceivedShares(new Response.Listener<AylaShare[]>() {
                    @Override
                    public void onResponse(AylaShare[] aylaShares) {
                        // Handled separately because zip over an empty list completes without
                        // emitting, and the caller would then get no 0 item; deleteAccount's zip
                        // needs one item from this stream before it can go on.
                        if (aylaShares.length == 0) {
                            emitter.onNext(0);
                            emitter.onComplete();
                        } else {
                            // One removeShare observable per share id: for three shares the list
                            // holds three, and zip emits its single 0 only after all three have
                            // emitted, or fails as soon as any one of them fails.
                            List<Observable<Object>> oberList = new ArrayList<>();
                            for (int i = 0 ; i < aylaShares.length ; i++) {
                                oberList.add(removeShare(aylaShares[i].getId()));
                            }
                            // The zip result is subscribed here rather than returned, so its
                            // Disposable goes to selfAddDisposable2List and the outcome is
                            // forwarded to the outer emitter by hand.
                            Disposable disposable = Observable.zip(oberList, new Function<Object[], Object>() {
                                @Override
                                public Object apply(Object[] objects) throws Exception {
                                    return 0;
                                }
                            }).subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    emitter.onNext(0);
                                    emitter.onComplete();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    emitter.onError(throwable);
                                }
                            });
                            selfAddDisposable2List(disposable);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        emitter.onError(aylaError);
                    }
                });
                // Registered after the fetch call returns; each nested removeShare subscription
                // registers its own delete request the same way.
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * Same flow as deleteAllReceivedShares, applied to the shares returned by fetchOwnedShares,
     * including the empty-list shortcut and the zip over removeShare calls.
     */
    public static Observable<Object> deleteAllOwnedShares() {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                AylaAPIRequest request = LarkSessionManager.getAylaSessionManager().fetchOwnedShares(new Response.Listener<AylaShare[]>() {
                    @Override
                    public void onResponse(AylaShare[] aylaShares) {
                        if (aylaShares.length == 0) {
                            emitter.onNext(0);
                            emitter.onComplete();
                        } else {
                            List<Observable<Object>> oberList = new ArrayList<>();
                            for (int i = 0 ; i < aylaShares.length ; i++) {
                                oberList.add(removeShare(aylaShares[i].getId()));
                            }
                            Disposable disposable = Observable.zip(oberList, new Function<Object[], Object>() {
                                @Override
                                public Object apply(Object[] objects) throws Exception {
                                    return 0;
                                }
                            }).subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    emitter.onNext(0);
                                    emitter.onComplete();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    emitter.onError(throwable);
                                }
                            });
                            selfAddDisposable2List(disposable);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        emitter.onError(aylaError);
                    }
                });
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * Removes all received and owned shares first and deletes the account only after both streams
     * have emitted; if either fails, zip errors and the account deletion is never requested. Both
     * share streams are subscribed when zip is subscribed, so the two bulk removals run side by
     * side.
     */
    public static Observable<Object> deleteAccount() {
        return Observable.zip(deleteAllReceivedShares(), deleteAllOwnedShares(), new BiFunction<Object, Object, Object>() {
            @Override
            public Object apply(Object o, Object o2) throws Exception {
                return 0;
            }
        }).flatMap(new Function<Object, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Object o) throws Exception {
                // A new deletion observable is built for each zip emission; since each share
                // stream emits a single 0, zip emits once and the account is deleted once.
                return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                        // Emits 0 when the server confirms the deletion. This method leaves
                        // mAylaUser and the cached authorization as they are.
                        AylaAPIRequest request = LarkSessionManager.getAylaSessionManager().deleteAccount(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError aylaError) {
                                emitter.onError(aylaError);
                            }
                        });
                        selfAddRequest2List(request);
                    }
                });
            }
        });
    }
}
