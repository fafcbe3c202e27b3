package com.peltebex.larksdkcommon.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.others.APConfigError;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LarkDeviceManager {

    private static final String TAG;

    /**
     * 设备注册流程, 输入为 {注册类型, DSN, ...}
     */
    private static ObservableTransformer<Object[], AylaDevice> registerDevice;

    /**
     * 注册网关下的节点
     */
    private static ObservableTransformer<AylaDeviceGateway, AylaDeviceGateway> registerGateWayNodes;

    /**
     * 获取最近一次已知位置 {纬度, 经度}, 无权限或无位置时为 {null, null}
     */
    private static Double[] getLocation() {
        LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(Utils.getApp(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && locationManager != null) {
            // The first enabled provider with a cached fix is used; no fresh location request is
            // made.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return new Double[]{location.getLatitude(), location.getLongitude()};
                }
            }
        }
        // Both values are null, never 0, when permission is missing or no provider has a fix.
        return new Double[]{null, null};
    }

    /**
     * 端侧设备注册流程(无论 zigbee 还是双模设备都走这个流程都走这个流程)
     *
     * @param DSN
     */
    public static Observable<DeviceAddState> registerNodeDevice(String DSN) {
        return SelfObservable.create(new SelfObservableOnSubscribe<DeviceAddState>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceAddState> emitter) throws Exception {
                final String dsn = DSN;
                Disposable sub = Observable.just(new Object[]{AylaDevice.RegistrationType.DSN, dsn, null})
                        .doOnNext(new Consumer<Object[]>() {
                            @Override
                            public void accept(Object[] objects) throws Exception {
                                // All four progress states are sent before registration starts,
                                // because a DSN node needs no local connection step.
                                emitter.onNext(DeviceAddState.Initialized);
                                emitter.onNext(DeviceAddState.StarConnect);
                                emitter.onNext(DeviceAddState.Connected);
                                emitter.onNext(DeviceAddState.StartRegister);
                            }
                        })
                        .compose(registerDevice)
                        .doOnNext(new Consumer<AylaDevice>() {
                            @Override
                            public void accept(AylaDevice aylaDevice) throws Exception {
                                emitter.onNext(DeviceAddState.Registerd);
                            }
                        })
                        .subscribe(new Consumer<AylaDevice>() {
                            @Override
                            public void accept(AylaDevice device) throws Exception {
                                // Both outcomes complete the emitter, so subscribers see Error as
                                // a state rather than through onError.
                                Log.d(TAG, "DSN_DEVICE_REGISTER: 整体流程成功");
                                emitter.onNext(DeviceAddState.Success);
                                emitter.onComplete();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "DSN_DEVICE_REGISTER: 流程失败", throwable);
                                emitter.onNext(DeviceAddState.Error);
                                emitter.onComplete();
                            }
                        });

                // Tracked so disposing the outer stream also cancels the inner registration chain.
                selfAddDisposable2List(sub);
            }
        });
    }

    /**
     * 网关注册流程(无论 zigbee 还是双模设备都走这个流程都走这个流程)
     *
     * @param DSN
     */
    public static Observable<DeviceAddState> registerGatewayDevice(String DSN) {
        return SelfObservable.create(new SelfObservableOnSubscribe<DeviceAddState>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceAddState> emitter) throws Exception {
                final String dsn = DSN;
                Disposable sub = Observable.just(new Object[]{AylaDevice.RegistrationType.DSN, dsn, null})
                        .doOnNext(new Consumer<Object[]>() {
                            @Override
                            public void accept(Object[] objects) throws Exception {
                                emitter.onNext(DeviceAddState.Initialized);
                                emitter.onNext(DeviceAddState.StarConnect);
                            }
                        })
                        .compose(registerDevice)
                        .doOnNext(new Consumer<AylaDevice>() {
                            @Override
                            public void accept(AylaDevice aylaDevice) throws Exception {
                                emitter.onNext(DeviceAddState.Connected);
                                emitter.onNext(DeviceAddState.StartRegister);
                            }
                        })
                        .flatMap(new Function<AylaDevice, ObservableSource<AylaDevice>>() {
                            @Override
                            public ObservableSource<AylaDevice> apply(final AylaDevice aylaDevice) throws Exception {
                                // A registered device that is not a gateway skips node
                                // registration and goes straight to Registerd.
                                if (aylaDevice instanceof AylaDeviceGateway) {
                                    // 如果是注册的网关才会注册网关下的节点
                                    return Observable.just((AylaDeviceGateway) aylaDevice).compose(registerGateWayNodes);
                                }
                                return Observable.just(aylaDevice);
                            }
                        })
                        .doOnNext(new Consumer<AylaDevice>() {
                            @Override
                            public void accept(AylaDevice aylaDevice) throws Exception {
                                emitter.onNext(DeviceAddState.Registerd);
                            }
                        })
                        .subscribe(new Consumer<AylaDevice>() {
                            @Override
                            public void accept(AylaDevice device) throws Exception {
                                Log.d(TAG, "DSN_DEVICE_REGISTER: 整体流程成功");
                                emitter.onNext(DeviceAddState.Success);
                                emitter.onComplete();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "DSN_DEVICE_REGISTER: 流程失败", throwable);
                                emitter.onNext(DeviceAddState.Error);
                                emitter.onComplete();
                            }
                        });

                selfAddDisposable2List(sub);
            }
        });
    }

    /**
     * zigbee 网关注册流程
     *
     * @param DSN
     */
    public static Observable<DeviceAddState> gatewayAddDevice(String DSN) {
        return SelfObservable.create(new SelfObservableOnSubscribe<DeviceAddState>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceAddState> emitter) throws Exception {
                final String dsn = DSN;
                // The cast throws ClassCastException here, outside the stream, if the device for
                // dsn is not a gateway.
                Disposable sub = Observable.just((AylaDeviceGateway) getDevice(dsn))
                        .doOnNext(new Consumer<AylaDeviceGateway>() {
                            @Override
                            public void accept(AylaDeviceGateway aylaDeviceGateway) throws Exception {
                                emitter.onNext(DeviceAddState.Initialized);
                                emitter.onNext(DeviceAddState.StarConnect);
                            }
                        })
                        .flatMap(new Function<AylaDeviceGateway, ObservableSource<AylaDeviceGateway>>() {
                            @Override
                            public ObservableSource<AylaDeviceGateway> apply(final AylaDeviceGateway gateway) throws Exception {
                                return SelfObservable.create(new SelfObservableOnSubscribe<AylaRegistrationCandidate[]>() {
                                    @Override
                                    public void subscribe(final ObservableEmitter<AylaRegistrationCandidate[]> emitter) throws Exception {
                                        selfAddRequest2List(gateway.fetchRegistrationCandidates(new Response.Listener<AylaRegistrationCandidate[]>() {
                                            @Override
                                            public void onResponse(AylaRegistrationCandidate[] aylaRegistrationCandidates) {
                                                // A response that arrives after disposal is dropped,
                                                // since emitting to a disposed emitter would be
                                                // pointless.
                                                if (emitter.isDisposed()) {
                                                    return;
                                                }
                                                emitter.onNext(aylaRegistrationCandidates);
                                                emitter.onComplete();
                                            }
                                        }, new ErrorListener() {
                                            @Override
                                            public void onErrorResponse(AylaError aylaError) {
                                                // Only a ServerError is turned into an empty
                                                // candidate list so the flow goes on; any other
                                                // error type is neither emitted nor completed, which
                                                // leaves this inner stream waiting.
                                                if (aylaError.getErrorType() == AylaError.ErrorType.ServerError) {
                                                    if (emitter.isDisposed()) {
                                                        return;
                                                    }
                                                    emitter.onNext(new AylaRegistrationCandidate[0]);
                                                    emitter.onComplete();
                                                }
                                            }
                                        }));
                                    }
                                })
                                        .map(new Function<AylaRegistrationCandidate[], ArrayList<Observable<AylaDevice>>>() {
                                            @Override
                                            public ArrayList<Observable<AylaDevice>> apply(AylaRegistrationCandidate[] aylaRegistrationCandidates) throws Exception {
                                                ArrayList<Observable<AylaDevice>> observableList = new ArrayList<>();
                                                for (AylaRegistrationCandidate candidate : aylaRegistrationCandidates) {
                                                    // Each candidate becomes a cold registration stream;
                                                    // nothing is sent until the zip below subscribes to
                                                    // it.
                                                    Observable<AylaDevice> source = Observable.just(new Object[]{AylaDevice.RegistrationType.DSN, candidate.getDsn(), null}).compose(registerDevice);
                                                    observableList.add(source);
                                                }
                                                return observableList;
                                            }
                                        })
                                        .flatMap(new Function<ArrayList<Observable<AylaDevice>>, ObservableSource<AylaDeviceGateway>>() {
                                            @Override
                                            public ObservableSource<AylaDeviceGateway> apply(ArrayList<Observable<AylaDevice>> observables) throws Exception {
                                                // zip over an empty list would complete without
                                                // emitting, so an empty candidate list is turned
                                                // into the gateway itself to keep the chain going.
                                                if (observables.isEmpty()) {
                                                    return Observable.just(gateway);
                                                }

                                                // zipIterable with delayError true waits for every
                                                // candidate registration; if any of them fails,
                                                // onErrorReturnItem still yields the gateway, so
                                                // pre-existing candidates never block opening the
                                                // join window.
                                                return Observable
                                                        .zipIterable(observables, new Function<Object[], AylaDeviceGateway>() {
                                                            @Override
                                                            public AylaDeviceGateway apply(Object[] objects) throws Exception {
                                                                return gateway;
                                                            }
                                                        }, true, 100)
                                                        .onErrorReturnItem(gateway);
                                            }
                                        });
                            }
                        })
                        .doOnNext(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                emitter.onNext(DeviceAddState.Connected);
                                emitter.onNext(DeviceAddState.StartRegister);
                            }
                        })
                        .flatMap(new Function<AylaDeviceGateway, ObservableSource<AylaDeviceGateway>>() {
                            @Override
                            public ObservableSource<AylaDeviceGateway> apply(final AylaDeviceGateway aylaDeviceGateway) throws Exception {
                                // 开启网关子节点加入
                                return updateProperty(aylaDeviceGateway.getDsn(), "zb_join_enable", 100)
                                        .map(new Function<AylaDatapoint, AylaDeviceGateway>() {
                                            @Override
                                            public AylaDeviceGateway apply(AylaDatapoint aylaDatapoint) throws Exception {
                                                return aylaDeviceGateway;
                                            }
                                        });
                            }
                        })
                        .flatMap(new Function<AylaDeviceGateway, ObservableSource<AylaDeviceGateway>>() {
                            @Override
                            public ObservableSource<AylaDeviceGateway> apply(final AylaDeviceGateway aylaDeviceGateway) throws Exception {
                                // The time is taken when this flatMap runs, that is after the join
                                // window has been opened.
                                final long registerStartTime = System.currentTimeMillis();
                                return SelfObservable.create(new SelfObservableOnSubscribe<AylaRegistrationCandidate[]>() {
                                    @Override
                                    public void subscribe(final ObservableEmitter<AylaRegistrationCandidate[]> emitter) throws Exception {
                                        selfAddRequest2List(aylaDeviceGateway.fetchRegistrationCandidates(new Response.Listener<AylaRegistrationCandidate[]>() {
                                            @Override
                                            public void onResponse(AylaRegistrationCandidate[] aylaRegistrationCandidates) {
                                                if (emitter.isDisposed()) {
                                                    return;
                                                }
                                                emitter.onNext(aylaRegistrationCandidates);
                                                emitter.onComplete();
                                            }
                                        }, new ErrorListener() {
                                            @Override
                                            public void onErrorResponse(AylaError aylaError) {
                                                if (emitter.isDisposed()) {
                                                    return;
                                                }
                                                // Unlike the earlier candidate fetch, every error
                                                // here goes to onError so that retryWhen can poll
                                                // again while nodes are still joining.
                                                emitter.onError(aylaError);
                                            }
                                        }));
                                    }
                                }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                                            @Override
                                            public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                                                return throwableObservable
                                                        .flatMap(new Function<Throwable, ObservableSource<?>>() {
                                                            @Override
                                                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                                                // registerStartTime is captured once per gateway,
                                                                // outside the retried source, so resubscribes by
                                                                // retryWhen do not reset the clock.
                                                                long duration = System.currentTimeMillis() - registerStartTime;
                                                                // The wait for sub-nodes to appear is capped at 100
                                                                // s from when this inner stream was created; past
                                                                // that, the last fetch error is passed on and the
                                                                // flow ends in Error, while before it each failed
                                                                // fetch is retried after 2 s.
                                                                if (duration >= 100000L) {
                                                                    return Observable.error(throwable);
                                                                }
                                                                return Observable.timer(2000L
                                                                        , TimeUnit.MILLISECONDS);
                                                            }
                                                        });
                                            }
                                        })
                                        .map(new Function<AylaRegistrationCandidate[], ArrayList<Observable<AylaDevice>>>() {
                                            @Override
                                            public ArrayList<Observable<AylaDevice>> apply(AylaRegistrationCandidate[] aylaRegistrationCandidates) throws Exception {
                                                ArrayList<Observable<AylaDevice>> observableList = new ArrayList<>();
                                                for (AylaRegistrationCandidate candidate : aylaRegistrationCandidates) {
                                                    Observable<AylaDevice> source = Observable.just(new Object[]{AylaDevice.RegistrationType.DSN, candidate.getDsn(), null}).compose(registerDevice);
                                                    observableList.add(source);
                                                }
                                                return observableList;
                                            }
                                        })
                                        .flatMap(new Function<ArrayList<Observable<AylaDevice>>, ObservableSource<AylaDeviceGateway>>() {
                                            @Override
                                            public ObservableSource<AylaDeviceGateway> apply(ArrayList<Observable<AylaDevice>> observables) throws Exception {
                                                // Same empty-list guard as above; without it the
                                                // flow would complete with no Success or Error
                                                // state.
                                                if (observables.isEmpty()) {
                                                    return Observable.just(aylaDeviceGateway);
                                                }

                                                // Plain zip fails as soon as one node registration
                                                // fails, so a single failing node makes the whole
                                                // flow end in Error.
                                                return Observable
                                                        .zip(observables, new Function<Object[], AylaDeviceGateway>() {
                                                            @Override
                                                            public AylaDeviceGateway apply(Object[] objects) throws Exception {
                                                                return aylaDeviceGateway;
                                                            }
                                                        });
                                            }
                                        });
                            }
                        })
                        .doOnNext(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                emitter.onNext(DeviceAddState.Registerd);
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                // 关闭网关子节点加入
                                updateProperty(dsn, "zb_join_enable", 0)
                                        .subscribe(new Consumer<AylaDatapoint>() {
                                            @Override
                                            public void accept(AylaDatapoint aylaDatapoint) throws Exception {
                                            }
                                        }, new DefaultErrorConsumer());
                            }
                        })
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object object) throws Exception {
                                Log.d(TAG, "DSN_DEVICE_REGISTER: 整体流程成功");
                                emitter.onNext(DeviceAddState.Success);
                                emitter.onComplete();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "DSN_DEVICE_REGISTER: 流程失败", throwable);
                                emitter.onNext(DeviceAddState.Error);
                                emitter.onComplete();
                            }
                        });

                selfAddDisposable2List(sub);
            }
        });
    }

    @SuppressLint("MissingPermission")
    public static Observable<Integer> registerZigbeeGateway(String DSN) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Integer>() {
            // Kept as a field so the listener callbacks and updateLocation, which run later, can
            // still emit to this subscriber.
            private ObservableEmitter<Integer> emitter;
            // Set once in subscribe, so every retry measures its elapsed time from the very first
            // attempt.
            private long first_regist_time;

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                final String dsn = DSN;
                this.emitter = emitter;
                AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                candidate.setDsn(dsn);
                candidate.setRegistrationType(AylaDevice.RegistrationType.DSN);
                first_regist_time = System.currentTimeMillis();
                registerCandidate(candidate);
            }

            // Recursive through the timer callback; each call sends one registration request for
            // the same candidate.
            private void registerCandidate(final AylaRegistrationCandidate mCandidate) {
                Log.d(TAG, "registerCandidate: " + mCandidate.getRegistrationType());
                selfAddRequest2List(getAylaDeviceManager().getAylaRegistration().registerCandidate(mCandidate, new Response.Listener<AylaDevice>() {
                    @Override
                    public void onResponse(AylaDevice aylaDevice) {
                        Log.d(TAG, "onResponse: registerCandidate====success");
                        updateLocation(aylaDevice);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        Log.e(TAG, "onErrorResponse registerCandidate: ", aylaError);
                        // Registration is retried every 1 s until 60 s have passed since the first
                        // attempt; after that the error is reported as APConfigError with code 3.
                        long duration = System.currentTimeMillis() - first_regist_time;
                        if (duration < 60000L) {
                            Disposable sub = Observable.timer(1L
                                    , TimeUnit.SECONDS)
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            Log.d(TAG, "再次: registerCandidate");
                                            // Each retry issues a fresh request and a fresh timer,
                                            // both tracked so they are cancelled together with the
                                            // subscription.
                                            registerCandidate(mCandidate);
                                        }
                                    });

                            selfAddDisposable2List(sub);
                        } else {
                            if (emitter.isDisposed()) {
                                return;
                            }

                            // Code 3 marks the registration timeout after 60 s of retries.
                            emitter.onError(new APConfigError(3
                                    , new Throwable("注册超时", aylaError)));
                        }
                    }
                }));
            }

            // Location upload is best effort: missing permission, no known location, or a failed
            // update all still emit 1 and complete.
            private void updateLocation(AylaDevice aylaDevice) {
                if (ContextCompat.checkSelfPermission(Utils.getApp(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    String lon = "";
                    String lat = "";
                    LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
                    // assert is normally disabled on Android, so a null LocationManager would
                    // throw NullPointerException at the next line.
                    assert locationManager != null;
                    // Only enabled providers are checked, and the first one with a last known fix
                    // wins.
                    for (String provider : locationManager.getProviders(true)) {
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null){
                            lat = String.valueOf(location.getLatitude());
                            lon = String.valueOf(location.getLongitude());
                            break;
                        }
                    }

                    // lat and lon stay empty when no provider had a fix; then the device is
                    // considered registered without a location.
                    if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)){
                        emitter.onNext(1);
                        emitter.onComplete();
                        return;
                    }

                    selfAddRequest2List(aylaDevice.updateLocation(lat, lon, AylaDevice.LocationProvider.User, new Response.Listener<AylaDevice>() {
                        @Override
                        public void onResponse(AylaDevice aylaDevice) {
                            Log.d(TAG, "onResponse: updateLocation");
                            emitter.onNext(1);
                            emitter.onComplete();
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(AylaError aylaError) {
                            Log.d(TAG, "onErrorResponse: updateLocation");
                            emitter.onNext(1);
                            emitter.onComplete();
                        }
                    }));
                } else {
                    emitter.onNext(1);
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        getAylaDeviceManager().fetchDevices();
                    }
                });
    }

    /**
     * When registerGateway is true any fetch error is turned into an empty array so a gateway's
     * registration can carry on; otherwise the error is passed on.
     */
    public static Observable<AylaRegistrationCandidate[]> getCandidates(AylaDeviceGateway aylaDeviceGateway, boolean registerGateway) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaRegistrationCandidate[]>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaRegistrationCandidate[]> emitter) throws Exception {
                selfAddRequest2List(aylaDeviceGateway.fetchRegistrationCandidates(new Response.Listener<AylaRegistrationCandidate[]>() {
                    @Override
                    public void onResponse(AylaRegistrationCandidate[] aylaRegistrationCandidates) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(aylaRegistrationCandidates);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError aylaError) {
                        Log.e(TAG, "onErrorResponse: reconnectToOriginalNetwork: ", aylaError);
                        if (registerGateway) {
                            emitter.onNext(new AylaRegistrationCandidate[0]);
                            emitter.onComplete();
                        } else {
                            emitter.onError(aylaError);
                        }
                    }
                }));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 统一设备添加状态枚举
     * 1.在设备绑定等需要用到统一的 Observable 状态的地方,可使用此枚举
     */
    public enum
    DeviceAddState {
        /**
         * 开始连接设备(用户主动回到初始界面)的状态
         */
        Initialized,

        /**
         * 开始连接设备的状态
         */
        StarConnect,

        /**
         * 连接成功的状态
         */
        Connected,

        /**
         * 连接失败的状态
         */
        ConnectFail,

        /**
         * 开始注册设备的状态
         */
        StartRegister,

        /**
         * 注册设备完成的状态
         */
        Registerd,

        /**
         * 注册设备失败的状态
         */
        RegisterFail,

        /**
         * 添加设备(连接并注册)完全的成功的状态
         */
        Success,

        /**
         * 添加设备(连接并注册)错误的状态
         */
        Error,
    }
}
