package com.peltebex.larksdkcommon.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaTimeZone;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.FieldChange;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.change.PropertyChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistration;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.setup.AylaSetupDevice;
import com.peltebex.larksdkcommon.HeartBeatService;
import com.peltebex.larksdkcommon.NotifyTaskService;
import com.peltebex.larksdkcommon.h5.LarkJavaScriptNotificationManager;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

// Holds the device listeners, service connections and the reactive pipelines used to set up,
// register and tidy devices.
@SuppressWarnings("all")
public class LarkDeviceManager {

    private static final String TAG = LarkDeviceManager.class.getSimpleName();

    private static final long AIRKISS_REGISTER_TIMEOUT = (long) (60 * 1000 * 2);
    private static final long REGISTER_TIMEOUT = (long) (60 * 1000);

    /**
     * Two name sets of five entries each, one per schedule style.
     */
    private static final String[] NORMAL_SCHEDULE_NAME = new String[]{"sch0", "sch1", "sch2", "sch3", "sch4"};
    private static final String[] LOOPER_SCHEDULE_NAME = new String[]{"sch_0", "sch_1", "sch_2", "sch_3", "sch_4"};



    /*-------------------------------------------------- Device Callback --------------------------------------------------*/
    private static LarkDeviceCallback larkDeviceCallback;

    public interface LarkDeviceCallback {
        void deviceListChanged(ListChange change);
        void deviceChanged(AylaDevice device, Change change);
        void deviceLanStateChanged(AylaDevice device, boolean available, AylaError error);
        void deviceError(AylaDevice device, AylaError error);
    }

    /*-------------------------------------------------- Listener --------------------------------------------------*/
    private static AylaDeviceManager.DeviceManagerListener deviceManagerListener = new AylaDeviceManager.DeviceManagerListener() {

        @Override
        public void deviceManagerInitComplete(Map<String, AylaError> errorMap) {
            Log.d(TAG, "deviceManagerInitComplete: " + errorMap);
            // Initial completion is reported as a list change with every current device added and
            // nothing removed, reusing the listChanged path.
            ListChange listChange = new ListChange(getDevices(),new HashSet<String>());
            deviceListChanged(listChange);
        }

        @Override
        public void deviceManagerInitFailure(AylaError error, AylaDeviceManager.DeviceManagerState state) {
            Log.d(TAG, "deviceManagerInitFailure: " + error);
        }

        @Override
        public void deviceManagerError(AylaError aylaError) {
            Log.d(TAG, "deviceManagerError: " + aylaError);
        }

        @Override
        public void deviceListChanged(final ListChange change) {
            Log.d(TAG, "deviceListChanged: " + change);
            if (change == null) return;
            final List<Observable> observables = new ArrayList<>();
            List<AylaDevice> devices = getDevices();
            for (final AylaDevice dev : devices) {
                // Called for every device on every list change, so the same listener is added
                // again to devices already seen.
                dev.addListener(deviceChangeListener);
                // Devices that have properties but none loaded yet get them fetched first
                if(dev.getHasProperties() && dev.getProperties().isEmpty()){
                    observables.add(SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                            selfAddRequest2List(dev.fetchProperties(null, new Response.Listener<AylaProperty[]>() {
                                @Override
                                public void onResponse(AylaProperty[] response) {
                                    emitter.onNext(0);
                                    emitter.onComplete();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError error) {
                                    // A failed fetch still emits, so one device's error cannot
                                    // stop zip from producing its result and the list update from
                                    // being delivered.
                                    emitter.onNext(0);
                                    emitter.onComplete();
                                }
                            }));
                        }
                    }));
                }
            }
            Observable<Integer> dPropObservable;
            // zip over an empty list would complete without emitting and the subscriber below
            // would never run, so a single 0 is emitted instead.
            if(observables.isEmpty()){
                dPropObservable = Observable.just(0);
            }else{
                dPropObservable = Observable.zip(observables, new Function<Object[], Integer>() {
                    @Override
                    public Integer apply(Object[] objects) throws Exception {
                        // The count is the number of devices whose properties were fetched, used
                        // only for the log line below.
                        return objects.length;
                    }
                }).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Log.d(TAG, "deviceListChanged: \u9700\u8981\u52a0\u8f7d"+observables.size()+"\u4e2a\u8bbe\u5907\u7684\u5c5e\u6027\u96c6");
                    }
                });
            }
            dPropObservable.subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    Log.d(TAG, "deviceListChanged: \u6d41\u7a0b\u6267\u884c\u5b8c\u6bd5\uff0c\u4e3b\u52a8\u52a0\u8f7d\u4e86"+integer+"\u4e2a\u8bbe\u5907\u7684\u5c5e\u6027\u96c6");
                    // Heartbeat and notify tasks are rebuilt only after the property fetches
                    // finish, so they see devices with properties loaded.
                    notifyBuildHeartBeatTask();
                    notifyBuildNotifyTask();
                    if (larkDeviceCallback != null) {
                        larkDeviceCallback.deviceListChanged(change);
                    }
                    // Added devices and removed identifiers are both pushed to the web layer after
                    // the callback, even when one of the sets is empty.
                    LarkJavaScriptNotificationManager.pushDevices(change.getAddedItems());
                    LarkJavaScriptNotificationManager.pushRemoveDevices(change.getRemovedIdentifiers());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.e(TAG, "deviceListChanged: ",throwable);
                }
            });
        }

        @Override
        public void deviceManagerStateChanged(AylaDeviceManager.DeviceManagerState state, AylaDeviceManager.DeviceManagerState deviceManagerState) {
            Log.d(TAG, "deviceManagerStateChanged: " + state + " " + deviceManagerState);
        }
    };
    private static AylaDevice.DeviceChangeListener deviceChangeListener = new AylaDevice.DeviceChangeListener() {

        @Override
        public void deviceChanged(AylaDevice device, Change change) {
            Log.d(TAG, "deviceChanged: " + device + " " + change);
            if (larkDeviceCallback != null) {
                larkDeviceCallback.deviceChanged(device, change);
            }
            if (change instanceof PropertyChange) {
                PropertyChange propertyChange = (PropertyChange) change;
                // A property change is pushed to the web layer only when the name, the device, the
                // property, its base type and the value are all present; otherwise nothing is
                // pushed at all for it.
                if (TextUtils.isEmpty(propertyChange.getPropertyName())) return;
                if (device == null) return;
                if (device.getProperty(propertyChange.getPropertyName()) == null) return;
                if (TextUtils.isEmpty(device.getProperty(propertyChange.getPropertyName()).getBaseType())) return;
                if (propertyChange.getValue() == null) return;
                LarkJavaScriptNotificationManager.pushDeviceWithChangedPro(device, propertyChange);
            } else {
                // Any non-property change, including a null change, pushes the whole device.
                LarkJavaScriptNotificationManager.pushDevices(Arrays.asList(device));
            }
            if (change instanceof FieldChange) {
                FieldChange fieldChange = (FieldChange) change;
                Set<String> changedFieldNames = fieldChange.getChangedFieldNames();
                // Only a change to connectionStatus rebuilds the heartbeat and notify tasks; other
                // field changes do not.
                if (changedFieldNames != null && changedFieldNames.contains("connectionStatus")) {
                    notifyBuildHeartBeatTask();
                    notifyBuildNotifyTask();
                }
            }
        }

        @Override
        public void deviceError(AylaDevice device, AylaError error) {
            Log.d(TAG, "deviceError: " + device + " " + error);
            if (larkDeviceCallback != null) {
                larkDeviceCallback.deviceError(device, error);
            }
        }

        @Override
        public void deviceLanStateChanged(AylaDevice device, boolean available, AylaError error) {
            Log.d(TAG, "deviceLanStateChanged: " + device + " " + available + " " + error);
            if (larkDeviceCallback != null) {
                larkDeviceCallback.deviceLanStateChanged(device, available, error);

            }
        }
    };

    /*-------------------------------------------------- Timing Service --------------------------------------------------*/
    private static HeartBeatService.LocalOnlineBinder mLocalOnlineBinder;
    private static ServiceConnection mHeartBeatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: ");
            mLocalOnlineBinder = (HeartBeatService.LocalOnlineBinder) service;
            mLocalOnlineBinder.setCallBack(new HeartBeatService.LocalOnlineCallBack() {
                @Override
                public void onLocalOnlineStateChanged(String dsn) {
                    // A local online change is only forwarded when a device callback is set and
                    // the dsn matches a known device.
                    if (larkDeviceCallback != null) {
                        AylaDevice device = getDevice(dsn);
                        if (device != null) {
                            // Reporting it as a connectionStatus FieldChange sends it through
                            // deviceChangeListener, which then rebuilds the heartbeat and notify
                            // tasks.
                            device.notifyDeviceChanged(new FieldChange("connectionStatus"), AylaDevice.DataSource.LOCAL);
                        }
                    }
                }
            });
            // Tasks are rebuilt once the binder is available, since builds that ran before the
            // connection had no binder to use.
            notifyBuildHeartBeatTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            // Cleared so later code does not use a binder whose service has gone away.
            mLocalOnlineBinder = null;
        }
    };

    private static NotifyTaskService.NotifyBinder mNotifyBinder;
    private static ServiceConnection mNotifyServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: ");
            mNotifyBinder = (NotifyTaskService.NotifyBinder) service;
            // Rebuilds notify tasks now that the binder is available.
            notifyBuildNotifyTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            // Cleared so later code does not use a binder whose service has gone away.
            mNotifyBinder = null;
        }
    };

    private static ObservableTransformer<AylaDevice, AylaDevice> afterDeviceRegistered = new ObservableTransformer<AylaDevice, AylaDevice>() {
        @Override
        public ObservableSource<AylaDevice> apply(final Observable<AylaDevice> upstream) {
            return upstream
                    .flatMap(new Function<AylaDevice, ObservableSource<AylaDevice>>() {
                        @Override
                        public ObservableSource<AylaDevice> apply(final AylaDevice aylaDevice) throws Exception {
                            // The 2 second delay runs before the time zone update is sent to the
                            // newly registered device.
                            return Observable.timer(2, TimeUnit.SECONDS).flatMap(new Function<Long, ObservableSource<AylaDevice>>() {
                                @Override
                                public ObservableSource<AylaDevice> apply(Long aLong) throws Exception {
                                    return SelfObservable.create(new SelfObservableOnSubscribe<AylaDevice>() {
                                        @Override
                                        public void subscribe(final ObservableEmitter<AylaDevice> emitter) throws Exception {
                                            String timeZone = TimeZone.getDefault().getID();
                                            selfAddRequest2List(aylaDevice.updateTimeZone(timeZone, new Response.Listener<AylaTimeZone>() {
                                                @Override
                                                public void onResponse(AylaTimeZone response) {
                                                    Log.d(TAG, "\u8bbe\u7f6e\u65f6\u533a\u6210\u529f");
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(aylaDevice);
                                                        emitter.onComplete();
                                                    }
                                                }
                                            }, new ErrorListener() {
                                                @Override
                                                public void onErrorResponse(AylaError error) {
                                                    Log.e(TAG, "\u8bbe\u7f6e\u65f6\u533a\u5931\u8d25: ", error);
                                                    if (!emitter.isDisposed()) {
                                                        // A failed time zone update still passes the device
                                                        // on, so registration is never failed by this step.
                                                        emitter.onNext(aylaDevice);
                                                        emitter.onComplete();
                                                    }
                                                }
                                            }));
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .flatMap(new Function<AylaDevice, ObservableSource<AylaDevice>>() {
                        @Override
                        public ObservableSource<AylaDevice> apply(final AylaDevice aylaDevice) throws Exception {
                            return SelfObservable.create(new SelfObservableOnSubscribe<AylaDevice>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaDevice> emitter) throws Exception {
                                    // The subscription is stored through selfAddDisposable2List so
                                    // it is held alongside the other pending work.
                                    selfAddDisposable2List(LarkDeviceManager.removeAllShare(aylaDevice.getDsn()).subscribe(new Consumer<Object>() {
                                        @Override
                                        public void accept(Object o) throws Exception {
                                            Log.d(TAG, "\u6e05\u7a7a\u5206\u4eab\u4fe1\u606f\u6210\u529f");
                                            if (!emitter.isDisposed()) {
                                                emitter.onNext(aylaDevice);
                                                emitter.onComplete();
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            Log.e(TAG, "\u6e05\u7a7a\u5206\u4eab\u4fe1\u606f\u5931\u8d25: ", throwable);
                                            if (!emitter.isDisposed()) {
                                                // Failure to clear shares is only logged; the device
                                                // still continues downstream, same as on success.
                                                emitter.onNext(aylaDevice);
                                                emitter.onComplete();
                                            }
                                        }
                                    }));
                                }
                            });
                        }
                    });
        }
    };
    // Input: {AylaSetup, dsn, setup token}
    private static ObservableTransformer<Object[], AylaSetupDevice> confirmDevice = new ObservableTransformer<Object[], AylaSetupDevice>() {
        @Override
        public ObservableSource<AylaSetupDevice> apply(Observable<Object[]> upstream) {
            return upstream
                    .flatMap(new Function<Object[], ObservableSource<AylaSetupDevice>>() {
                        @Override
                        public ObservableSource<AylaSetupDevice> apply(final Object[] objects) throws Exception {
                            return SelfObservable.create(new SelfObservableOnSubscribe<AylaSetupDevice>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaSetupDevice> emitter) throws Exception {
                                    // objects must be {AylaSetup, String dsn, String setup token}
                                    // in that order, or these casts throw; 120 is passed as the
                                    // first argument of confirmDeviceConnected.
                                    selfAddRequest2List(((AylaSetup) objects[0]).confirmDeviceConnected(120, (String) objects[1], (String) objects[2]
                                            , new Response.Listener<AylaSetupDevice>() {
                                                @Override
                                                public void onResponse(AylaSetupDevice response) {
                                                    Log.d(TAG, "\u8bbe\u5907\u4e0a\u4e91\u6210\u529f: ");
                                                    if (!emitter.isDisposed()) {
                                                        emitter.onNext(response);
                                                        emitter.onComplete();
                                                    }
                                                }
                                            }, new ErrorListener() {
                                                @Override
                                                public void onErrorResponse(AylaError error) {
                                                    Log.e(TAG, "\u8bbe\u5907\u4e0a\u4e91\u5931\u8d25: ", error);
                                                    if (!emitter.isDisposed()) {
                                                        // Unlike the post-registration steps, a failed
                                                        // confirmation ends the chain with the error and is
                                                        // not retried here.
                                                        emitter.onError(error);
                                                    }
                                                }
                                            }));
                                }
                            });
                        }
                    });
        }
    };
    // Input: {registration type, dsn, setup token}
    private static ObservableTransformer<Object[], AylaDevice> registerDevice = new ObservableTransformer<Object[], AylaDevice>() {
        @Override
        public ObservableSource<AylaDevice> apply(Observable<Object[]> upstream) {
            return upstream
                    .flatMap(new Function<Object[], ObservableSource<AylaDevice>>() {
                        @Override
                        public ObservableSource<AylaDevice> apply(final Object[] objects) throws Exception {
                            // Captured once per incoming array, outside the SelfObservable, so
                            // resubscriptions by retryWhen do not reset the start time.
                            final long registerStartTime = System.currentTimeMillis();
                            return SelfObservable.create(new SelfObservableOnSubscribe<AylaDevice>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaDevice> emitter) throws Exception {
                                    final AylaDevice.RegistrationType type = (AylaDevice.RegistrationType) objects[0];
                                    final String dsn = (String) objects[1];
                                    String setupToken = (String) objects[2];
                                    AylaRegistration aylaRegistration = LarkDeviceManager.getAylaDeviceManager().getAylaRegistration();
                                    AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                                    candidate.setDsn(dsn);
                                    candidate.setSetupToken(setupToken);
                                    candidate.setRegistrationType(type);
                                    // getLocation must return an array of at least two entries;
                                    // coordinates are only attached when both latitude and
                                    // longitude are non-null.
                                    Double[] doubles = getLocation();
                                    Double latitude = doubles[0], longitude = doubles[1];
                                    if (latitude != null && longitude != null) {
                                        candidate.setLatitude(latitude.toString());
                                        candidate.setLongitude(longitude.toString());
                                    }
                                    selfAddRequest2List(aylaRegistration.registerCandidate(candidate, new Response.Listener<AylaDevice>() {
                                        @Override
                                        public void onResponse(AylaDevice response) {
                                            Log.d(TAG, "\u6ce8\u518c\u8bbe\u5907\u6210\u529f: ");
                                            if (!emitter.isDisposed()) {
                                                emitter.onNext(response);
                                                emitter.onComplete();
                                            }
                                        }
                                    }, new ErrorListener() {
                                        @Override
                                        public void onErrorResponse(AylaError error) {
                                            Log.e(TAG, "\u6ce8\u518c\u8bbe\u5907\u5931\u8d25: ", error);
                                            if (!emitter.isDisposed()) {
                                                emitter.onError(error);
                                            }
                                        }
                                    }));
                                }
                            })
                                    .doOnSubscribe(new Consumer<Disposable>() {
                                        @Override
                                        public void accept(Disposable disposable) throws Exception {
                                            Log.d(TAG, "\u5c1d\u8bd5\u6ce8\u518c\u8bbe\u5907: ");
                                        }
                                    })
                                    // Retry every 2 seconds until the registration timeout has passed
                                    .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                                        @Override
                                        public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                                            return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                                                @Override
                                                public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                                    // The deadline is measured from when this flatMap
                                                    // built the chain, so every retry shares one budget;
                                                    // it uses AIRKISS_REGISTER_TIMEOUT (120000 ms), not
                                                    // REGISTER_TIMEOUT (60000 ms), so with a 2 s wait
                                                    // roughly 60 attempts fit before the error is passed
                                                    // downstream.
                                                    if (System.currentTimeMillis() - registerStartTime >= AIRKISS_REGISTER_TIMEOUT) {
                                                        return Observable.error(throwable);
                                                    }
                                                    // Emitting a timer item tells retryWhen to
                                                    // resubscribe, which builds and sends a fresh
                                                    // registerCandidate request each time.
                                                    return Observable.timer(2000, TimeUnit.MILLISECONDS);
                                                }
                                            });
                                        }
                                    });
                        }
                    });
        }
    };
    private static ObservableTransformer<AylaDeviceGateway, AylaDeviceGateway> registerGateWayNodes = new ObservableTransformer<AylaDeviceGateway, AylaDeviceGateway>() {
        @Override
        public ObservableSource<AylaDeviceGateway> apply(Observable<AylaDeviceGateway> upstream) {
            return upstream.flatMap(new Function<AylaDeviceGateway, ObservableSource<AylaDeviceGateway>>() {
                @Override
                public ObservableSource<AylaDeviceGateway> apply(final AylaDeviceGateway aylaDevice) throws Exception {
                    return SelfObservable.create(new SelfObservableOnSubscribe<AylaRegistrationCandidate[]>() {
                        @Override
                        public void subscribe(final ObservableEmitter<AylaRegistrationCandidate[]> emitter) throws Exception {
                            selfAddRequest2List(aylaDevice.fetchRegistrationCandidates(new Response.Listener<AylaRegistrationCandidate[]>() {
                                @Override
                                public void onResponse(AylaRegistrationCandidate[] response) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    }
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError error) {
                                    // Only a ServerError is turned into an empty candidate list;
                                    // for any other error type the emitter gets neither an item
                                    // nor an error, so this inner observable stays open.
                                    if (error.getErrorType() == AylaError.ErrorType.ServerError) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(new AylaRegistrationCandidate[0]);
                                            emitter.onComplete();
                                        }
                                    }
                                }
                            }));
                        }
                    })
                            .map(new Function<AylaRegistrationCandidate[], ArrayList<Observable<AylaDevice>>>() {
                                @Override
                                public ArrayList<Observable<AylaDevice>> apply(AylaRegistrationCandidate[] aylaRegistrationCandidates) throws Exception {
                                    ArrayList<Observable<AylaDevice>> observables = new ArrayList<>();

                                    for (AylaRegistrationCandidate candidate : aylaRegistrationCandidates) {
                                        // Nodes are registered by DSN with a null setup token,
                                        // each through registerDevice and so each with its own
                                        // retry deadline.
                                        observables.add(Observable.just(new Object[]{AylaDevice.RegistrationType.DSN, candidate.getDsn(), null})
                                                .compose(registerDevice));

                                    }
                                    return observables;
                                }
                            })
                            .flatMap(new Function<ArrayList<Observable<AylaDevice>>, ObservableSource<AylaDeviceGateway>>() {
                                @Override
                                public ObservableSource<AylaDeviceGateway> apply(ArrayList<Observable<AylaDevice>> observables) throws Exception {
                                    // zip over an empty list would complete without emitting, so a
                                    // gateway with no candidates is passed through directly.
                                    if (observables.isEmpty()) {
                                        return Observable.just(aylaDevice);
                                    }
                                    // zipIterable with delayError true and a prefetch of 100 waits
                                    // for every node registration; if any of them fails after its
                                    // own retries, onErrorReturnItem still yields the gateway, so
                                    // node failures never fail the gateway chain.
                                    return Observable.zipIterable(observables, new Function<Object[], AylaDeviceGateway>() {
                                        @Override
                                        public AylaDeviceGateway apply(Object[] objects) throws Exception {
                                            return aylaDevice;
                                        }
                                    }, true, 100)
                                            .onErrorReturnItem(aylaDevice);
                                }
                            });
                }
            });
        }
    };
}
