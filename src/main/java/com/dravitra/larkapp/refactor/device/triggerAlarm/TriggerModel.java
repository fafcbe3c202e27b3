/*
 * Wraps callback-based Ayla SDK trigger calls as RxJava Observables. The calls find a property
 * trigger, list its apps of one notification type, delete an app, create a trigger and create an
 * app. Each method builds its Observable with SelfObservable.create, and on subscribe it starts
 * the SDK request and passes the returned request to selfAddRequest2List. The response listener
 * then emits one value and completes, or the error listener fails the stream with the AylaError.
 * No request is sent until subscription, and each subscription sends a new request.
 */
package com.dravitra.larkapp.refactor.device.triggerAlarm;

import android.text.TextUtils;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.aylanetworks.aylasdk.AylaServiceApp;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TriggerModel {
    /**
     * Looks up the device by dsn and then its named property, fetches that property's triggers,
     * and emits the first trigger whose type, compare type and value all match.
     */
    public Observable<AylaPropertyTrigger> getTrigger(final String dsn, final String property, final String triggerType, final String compareType, final String value) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaPropertyTrigger>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaPropertyTrigger> emitter) throws Exception {

                selfAddRequest2List(LarkDeviceManager.getDevice(dsn).getProperty(property).fetchTriggers(new Response.Listener<AylaPropertyTrigger[]>() {
                    @Override
                    public void onResponse(AylaPropertyTrigger[] triggers) {
                        for (AylaPropertyTrigger trigger : triggers) {
                            // Compared null-safely, so a trigger with a null type, compare type
                            // or value is skipped unless the requested one is null too.
                            if (TextUtils.equals(trigger.getTriggerType(), triggerType)
                                    && TextUtils.equals(trigger.getCompareType(), compareType)
                                    && TextUtils.equals(trigger.getValue(), value)) {
                                // Returning right after the first match limits the emitter to one
                                // value, so any later matches are ignored.
                                emitter.onNext(trigger);
                                emitter.onComplete();
                                return;
                            }
                        }
                        // Reached when nothing matches, which includes an empty array.
                        // SmsAlarmPresenter compares this exact message to tell an absent trigger
                        // apart from a real failure, so the two texts must stay the same.
                        emitter.onError(new Throwable("no Trigger error"));
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        emitter.onError(aylaError);
                    }
                }));
            }
        });
    }


    /**
     * Fetches every app attached to the trigger and keeps only those with the requested
     * notification type. The type is compared by identity because it is an enum constant.
     */
    public Observable<List<AylaPropertyTriggerApp>> getTriggerApps(final AylaPropertyTrigger aylaPropertyTrigger, final AylaServiceApp.NotificationType notificationType) {

        return SelfObservable.create(new SelfObservableOnSubscribe<List<AylaPropertyTriggerApp>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<AylaPropertyTriggerApp>> emitter) throws Exception {
                selfAddRequest2List(aylaPropertyTrigger.fetchApps(new Response.Listener<AylaPropertyTriggerApp[]>() {
                    @Override
                    public void onResponse(AylaPropertyTriggerApp[] aylaPropertyTriggerApps) {

                        List<AylaPropertyTriggerApp> list = new ArrayList<>();
                        for (AylaPropertyTriggerApp app : aylaPropertyTriggerApps) {
                            if (app.getNotificationType() == notificationType) {
                                list.add(app);
                            }
                        }

                        // An empty list is emitted, not an error, when no app has that type. For
                        // example, three apps of which none are SMS give an empty list.
                        emitter.onNext(list);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        emitter.onError(aylaError);
                    }
                }));
            }
        });

    }

    /**
     * Emits the key of the app once the server confirms the delete.
     */
    public Observable<Number> deleteTriggerApp(final AylaPropertyTrigger aylaPropertyTrigger, final AylaPropertyTriggerApp triggerApp) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Number>() {
            @Override
            public void subscribe(final ObservableEmitter<Number> emitter) throws Exception {
                // getKey is not public on AylaPropertyTriggerApp, so it is read via reflection
                Method method = triggerApp.getClass().getDeclaredMethod("getKey");
                // getDeclaredMethod searches only the declarations of triggerApp's runtime class
                // itself, not inherited ones. setAccessible lets invoke skip the language access
                // check.
                method.setAccessible(true);
                // The key is read before the delete request is sent, so it is still available to
                // emit once the app is gone.
                final Number key = (Number) method.invoke(triggerApp);

                selfAddRequest2List(aylaPropertyTrigger.deleteApp(triggerApp, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        emitter.onNext(key);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        emitter.onError(aylaError);
                    }
                }));
            }
        });
    }

    /**
     * Creates a new trigger on the device's property from the given type, compare type and value,
     * and always marks it active. It emits the trigger object returned by the server, not the
     * local one built here.
     */
    public Observable<AylaPropertyTrigger> createTrigger(final String dsn, final String property, final String triggerType, final String compareType, final String value) {


        return SelfObservable.create(new SelfObservableOnSubscribe<AylaPropertyTrigger>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaPropertyTrigger> emitter) throws Exception {
                AylaProperty prop = LarkDeviceManager.getDevice(dsn).getProperty(property);
                AylaPropertyTrigger trigger = new AylaPropertyTrigger();
                trigger.setTriggerType(triggerType);
                trigger.setCompareType(compareType);
                trigger.setValue(value);
                trigger.setActive(true);
                selfAddRequest2List(prop.createTrigger(trigger, new Response.Listener<AylaPropertyTrigger>() {
                    @Override
                    public void onResponse(AylaPropertyTrigger trigger) {
                        emitter.onNext(trigger);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        emitter.onError(aylaError);
                    }
                }));
            }
        });
    }

    /**
     * Attaches the given app to the trigger and emits the app as returned by the server.
     */
    public Observable<AylaPropertyTriggerApp> createTriggerApp(final AylaPropertyTrigger aylaPropertyTrigger, final AylaPropertyTriggerApp aylaPropertyTriggerApp) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaPropertyTriggerApp>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaPropertyTriggerApp> emitter) throws Exception {
                selfAddRequest2List(aylaPropertyTrigger.createApp(aylaPropertyTriggerApp, new Response.Listener<AylaPropertyTriggerApp>() {
                    @Override
                    public void onResponse(AylaPropertyTriggerApp aylaPropertyTriggerApp) {
                        emitter.onNext(aylaPropertyTriggerApp);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        emitter.onError(aylaError);
                    }
                }));
            }
        });


    }


}
