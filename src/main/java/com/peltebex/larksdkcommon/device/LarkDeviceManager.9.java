package com.peltebex.larksdkcommon.device;
import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDatapointBatchResponse;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetup;
import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetupDevice;
import com.aylanetworks.aylasdk.setup.AylaRegistration;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.setup.AylaWifiStatus;
import com.aylanetworks.aylasdk.setup.ble.AylaConnectStatusCharacteristic;
import com.aylanetworks.aylasdk.setup.ble.AylaSetupTokenGattCharacteristic;
import com.aylanetworks.aylasdk.setup.ble.listeners.OnConnectStatusChangedListener;
import com.aylanetworks.aylasdk.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.peltebex.larksdkcommon.others.BTCallback;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LarkDeviceManager {
    private static final String TAG;

    /**
     * Runs the full BLE Wi‑Fi setup for the gateway whose Bluetooth address equals
     * gateway_bluetooth_mac: scan, connect over BLE, send a setup token, have the device join the
     * given Wi‑Fi, confirm it reached the cloud, then register it. The callback is told searched,
     * connected, registered and finish (or error) on the main thread. gateway_wlan_security must
     * match a WifiSecurityType constant name, or valueOf throws and the chain fails.
     */
    public static Observable<Object> startBleConfig2(
            String gateway_ssid,
            String gateway_pass,
            String gateway_bluetooth_mac,
            String gateway_wlan_security,
            BTCallback callback) {
        // Single‑element array so the anonymous callbacks and the doFinally cleanups can reach the
        // setup object created later inside the chain.
        final AylaBLEWiFiSetup[] aylaBLESetups = new AylaBLEWiFiSetup[1];
        // The same 8‑character token is sent to the device over BLE, checked in
        // confirmDeviceConnected and given to registration; all three steps must use this one
        // value.
        String mSetuptoken = ObjectUtils.generateRandomToken(8);

        return LarkDeviceManager.startScanBT().subscribeOn(Schedulers.computation())
                .flatMap(new Function<List<AylaBLEWiFiSetupDevice>, ObservableSource<AylaBLEWiFiSetupDevice>>() {
                    @Override
                    public ObservableSource<AylaBLEWiFiSetupDevice> apply(List<AylaBLEWiFiSetupDevice> ready) throws Exception {
                        for (AylaBLEWiFiSetupDevice aylaBLESetupDevice : ready) {
                            // The address match is exact and case‑sensitive through String.equals.
                            if (aylaBLESetupDevice.getBluetoothDevice().getAddress().equals(gateway_bluetooth_mac)) {
                                return Observable.just(aylaBLESetupDevice);
                            }
                        }
                        return Observable.error(new Throwable("未找到设备：" + gateway_bluetooth_mac));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object aBoolean) throws Exception {
                        callback.searched();
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Function<AylaBLEWiFiSetupDevice, ObservableSource<AylaBLEWiFiSetup>>() {
                    @Override
                    public ObservableSource<AylaBLEWiFiSetup> apply(AylaBLEWiFiSetupDevice aylaBLESetupDevice) throws Exception {
                        return SelfObservable.create(new SelfObservableOnSubscribe<AylaBLEWiFiSetup>() {
                            @Override
                            public void subscribe(ObservableEmitter<AylaBLEWiFiSetup> emitter) throws Exception {
                                AylaBLEWiFiSetup aylaBLESetup = new AylaBLEWiFiSetup(Utils.getApp(), getAylaDeviceManager().getSessionManager());
                                aylaBLESetups[0] = aylaBLESetup;
                                selfAddRequest2List(
                                        aylaBLESetup.connectToBLEDevice(aylaBLESetupDevice, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                                    @Override
                                                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                                        emitter.onNext(aylaBLESetup);
                                                        emitter.onComplete();
                                                    }
                                                },
                                                buildDefaultErrorListener(emitter)));
                            }
                        });
                    }
                })
                .doOnNext(new Consumer<AylaBLEWiFiSetup>() {
                    @Override
                    public void accept(AylaBLEWiFiSetup aylaBLESetup) throws Exception {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            BluetoothGatt bluetoothGatt = aylaBLESetup.getSetupDevice().getBluetoothGatt();
                            // Asks for a larger MTU before the setup writes; the result is only
                            // logged, and the fixed 2 s delay below gives the negotiation time to
                            // finish before the token is sent.
                            boolean b = bluetoothGatt.requestMtu(185);
                            Log.d(TAG, "requestMtu: " + b);
                        }
                    }
                })
                .delay(2, TimeUnit.SECONDS)
                .flatMap(new Function<AylaBLEWiFiSetup, ObservableSource<AylaBLEWiFiSetup>>() {
                    @Override
                    public ObservableSource<AylaBLEWiFiSetup> apply(AylaBLEWiFiSetup aylaBLESetup) throws Exception {
                        return SelfObservable.create(new SelfObservableOnSubscribe<AylaBLEWiFiSetup>() {
                            @Override
                            public void subscribe(ObservableEmitter<AylaBLEWiFiSetup> emitter) throws Exception {
                                selfAddRequest2List(
                                        aylaBLESetup.sendSetupToken(
                                                mSetuptoken,
                                                new Response.Listener<AylaSetupTokenGattCharacteristic>() {
                                                    @Override
                                                    public void onResponse(AylaSetupTokenGattCharacteristic response) {
                                                        Log.d(TAG, "sendSetupToken: " + mSetuptoken);
                                                        emitter.onNext(aylaBLESetup);
                                                        emitter.onComplete();
                                                    }
                                                },
                                                buildDefaultErrorListener(emitter)));
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object aBoolean) throws Exception {
                        callback.connected();
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Function<AylaBLEWiFiSetup, ObservableSource<AylaBLEWiFiSetup>>() {
                    @Override
                    public ObservableSource<AylaBLEWiFiSetup> apply(AylaBLEWiFiSetup aylaBLESetup) throws Exception {
                        return SelfObservable.create(new SelfObservableOnSubscribe<AylaBLEWiFiSetup>() {
                            @Override
                            public void subscribe(ObservableEmitter<AylaBLEWiFiSetup> emitter) throws Exception {

                                // The device can report Wi‑Fi success through this listener or
                                // through the connectDeviceToAP response; either one finishes the
                                // step, and the isDisposed checks keep a late listener call from
                                // emitting into a finished emitter.
                                aylaBLESetup.setOnConnectStatusChangedListener(new OnConnectStatusChangedListener() {
                                    @Override
                                    public void onConnected(String ssid) {
                                        Log.d(TAG, "onConnected: " + ssid);
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(aylaBLESetup);
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onConnectionStateChanged(AylaConnectStatusCharacteristic.State state) {
                                        Log.d(TAG, "onConnectionStateChanged: " + state);
                                    }

                                    @Override
                                    public void onConnectionError(String ssid, AylaWifiStatus.HistoryItem.Error error) {
                                        Log.d(TAG, "onConnectionError: " + ssid + " " + error);
                                        if (!emitter.isDisposed())
                                            emitter.onError(new Throwable("onConnectionError:" + ssid + " " + error));
                                    }
                                });

                                // The 20 passed here and the 30 to confirmDeviceConnected are
                                // handed straight to the SDK calls.
                                selfAddRequest2List(
                                        aylaBLESetup.connectDeviceToAP(
                                                20,
                                                gateway_ssid,
                                                gateway_pass,
                                                AylaSetup.WifiSecurityType.valueOf(gateway_wlan_security),
                                                new Response.Listener<AylaConnectStatusCharacteristic>() {
                                                    @Override
                                                    public void onResponse(AylaConnectStatusCharacteristic response) {
                                                        Log.d(TAG, "connectDeviceToAP: " + response);
                                                        emitter.onNext(aylaBLESetup);
                                                        emitter.onComplete();
                                                    }
                                                },
                                                buildDefaultErrorListener(emitter)));
                            }
                        });
                    }
                })
                .doOnNext(new Consumer<AylaBLEWiFiSetup>() {
                    @Override
                    public void accept(AylaBLEWiFiSetup aylaBLESetup) throws Exception {
                        // The listener is removed as soon as Wi‑Fi is joined; the doFinally below
                        // removes it again on error or disposal.
                        aylaBLESetup.setOnConnectStatusChangedListener(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        AylaBLEWiFiSetup aylaBLESetup = aylaBLESetups[0];
                        if (aylaBLESetup != null) {
                            aylaBLESetup.setOnConnectStatusChangedListener(null);
                        }
                    }
                })
                .flatMap(new Function<AylaBLEWiFiSetup, ObservableSource<AylaBLEWiFiSetup>>() {
                    @Override
                    public ObservableSource<AylaBLEWiFiSetup> apply(AylaBLEWiFiSetup aylaBLESetup) throws Exception {
                        return SelfObservable.create(new SelfObservableOnSubscribe<AylaBLEWiFiSetup>() {
                            @Override
                            public void subscribe(ObservableEmitter<AylaBLEWiFiSetup> emitter) throws Exception {
                                aylaBLESetup.confirmDeviceConnected(30, mSetuptoken, new Response.Listener<AylaBLEWiFiSetupDevice>() {
                                    @Override
                                    public void onResponse(AylaBLEWiFiSetupDevice response) {
                                        emitter.onNext(aylaBLESetup);
                                        emitter.onComplete();
                                    }
                                }, buildDefaultErrorListener(emitter));
                            }
                        });
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        AylaBLEWiFiSetup aylaBLESetup = aylaBLESetups[0];
                        if (aylaBLESetup != null) {
                            AylaBLEWiFiSetupDevice setupDevice = aylaBLESetup.getSetupDevice();
                            if (setupDevice != null) {
                                setupDevice.disconnectLocal(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                    @Override
                                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                        //断连成功
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError appError) {
                                        //断连失败
                                    }
                                });
                            }
                        }
                    }
                })
                .compose(
                        new ObservableTransformer<AylaBLEWiFiSetup, Object>() {
                            // Filled in by the first step and read by the registration step; an
                            // instance of this transformer is made per call, so concurrent setups
                            // do not share these fields.
                            AylaRegistrationCandidate candidate;
                            AylaRegistration registration;
                            @Override
                            public ObservableSource<Object> apply(Observable<AylaBLEWiFiSetup> upstream) {
                                return upstream
                                        .doOnNext(new Consumer<AylaBLEWiFiSetup>() {
                                            @Override
                                            public void accept(AylaBLEWiFiSetup aylaBLESetup) throws Exception {
                                                registration = getAylaDeviceManager().getAylaRegistration();
                                                candidate = new AylaRegistrationCandidate();
                                                candidate.setDsn(aylaBLESetup.getSetupDevice().getDsn()); // DSN provided by the device during BLE setup
                                                candidate.setSetupToken(mSetuptoken); // setupToken generated
                                                candidate.setRegistrationType(aylaBLESetup.getSetupDevice().getRegistrationType());
                                                // Location is only attached when coarse location
                                                // permission is granted; the first enabled provider
                                                // with a last known fix is used, and if none has one
                                                // the candidate is registered without coordinates.
                                                if (ContextCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
                                                    LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
                                                    Criteria criteria = new Criteria();
                                                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                                                    List<String> providers = locationManager.getProviders(true);
                                                    for (String provider : providers) {
                                                        @SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(provider);
                                                        if (location != null) {
                                                            candidate.setLatitude(String.valueOf(location.getLatitude()));
                                                            candidate.setLongitude(String.valueOf(location.getLongitude()));
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        })
                                        .flatMap(new Function<AylaBLEWiFiSetup, ObservableSource<AylaDevice>>() {
                                            @Override
                                            public ObservableSource<AylaDevice> apply(AylaBLEWiFiSetup aylaBLESetup) throws Exception {
                                                final long registerStartTime = System.currentTimeMillis();
                                                return SelfObservable.create(new SelfObservableOnSubscribe<AylaDevice>() {
                                                    @Override
                                                    public void subscribe(ObservableEmitter<AylaDevice> emitter) throws Exception {
                                                        Log.d(TAG, "subscribe: 232323232323");
                                                        selfAddRequest2List(
                                                                registration.registerCandidate(
                                                                        candidate,
                                                                        new Response.Listener<AylaDevice>() {
                                                                            @Override
                                                                            public void onResponse(AylaDevice response) {
                                                                                emitter.onNext(response);
                                                                                emitter.onComplete();
                                                                            }
                                                                        },
                                                                        buildDefaultErrorListener(emitter)));
                                                    }
                                                })
                                                        .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                                                            @Override
                                                            public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                                                                return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                                                                    @Override
                                                                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                                                        // Registration is retried once a second until 2
                                                                        // minutes have passed since this flatMap ran, e.g. a
                                                                        // failure at 125 s returns its error instead of
                                                                        // retrying.
                                                                        return System.currentTimeMillis() - registerStartTime >= 2 * 60 * 1000 ?
                                                                                Observable.error(throwable) :
                                                                                Observable.timer(1, TimeUnit.SECONDS);
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        })
                                        .flatMap(new Function<AylaDevice, ObservableSource<AylaDevice>>() {
                                            @Override
                                            public ObservableSource<AylaDevice> apply(AylaDevice aylaDevice) throws Exception {
                                                return SelfObservable.create(new SelfObservableOnSubscribe<AylaDevice>() {
                                                    @Override
                                                    public void subscribe(ObservableEmitter<AylaDevice> emitter) throws Exception {
                                                        String id = TimeZone.getDefault().getID();
                                                        // A failed time zone update still passes the device
                                                        // on, so it never fails the setup.
                                                        selfAddRequest2List(aylaDevice.updateTimeZone(id, zone -> {
                                                            Log.d(TAG, "onResponse: setDeviceTimezone");
                                                            emitter.onNext(aylaDevice);
                                                            emitter.onComplete();
                                                        }, arg0 -> {
                                                            Log.d(TAG, "onErrorResponse: setDeviceTimezone");
                                                            emitter.onNext(aylaDevice);
                                                            emitter.onComplete();
                                                        }));
                                                    }
                                                });
                                            }
                                        })
                                        .flatMap(new Function<AylaDevice, ObservableSource<AylaDevice>>() {
                                            @Override
                                            public ObservableSource<AylaDevice> apply(AylaDevice aylaDevice) throws Exception {
                                                // Errors from removing shares are swallowed and the
                                                // device is passed on either way.
                                                return removeAllShare(aylaDevice.getDsn()).onErrorReturnItem(aylaDevice).map(new Function<Object, AylaDevice>() {
                                                    @Override
                                                    public AylaDevice apply(Object aBoolean) throws Exception {
                                                        return aylaDevice;
                                                    }
                                                });
                                            }
                                        });
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object registrationResult) throws Exception {
                        callback.registered();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        callback.finish();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.error();
                    }}
                )
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        getAylaDeviceManager().fetchDevices();
                    }
                });

    }

    /**
     * Picks an unused scene id for a new linkage from the device's scene_info property, stores it
     * on the bean, then saves through the same path as an edit.
     */
    private static Observable<LinkageSceneBean> createLinkage(String dsn, LinkageSceneBean linkageSceneBean) {
        return SelfObservable.create(new SelfObservableOnSubscribe<LinkageInfoBean>() {
            @Override
            public void subscribe(ObservableEmitter<LinkageInfoBean> emitter) throws Exception {
                /*
                查询联动场景信息
                 */
                String scene_info = (String) getDevice(dsn).getProperty("scene_info").getValue();
                // Unparseable or absent scene_info JSON is logged and replaced with an empty
                // LinkageInfoBean, so a bad stored value leads to picking the first free id
                // instead of failing.
                LinkageInfoBean linkageInfoBean = null;
                try {
                    linkageInfoBean = new Gson().fromJson(scene_info, LinkageInfoBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (linkageInfoBean == null) {
                    linkageInfoBean = new LinkageInfoBean();
                }
                emitter.onNext(linkageInfoBean);
                emitter.onComplete();
            }
        }).flatMap(new Function<LinkageInfoBean, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(LinkageInfoBean linkageInfoBean) throws Exception {
                /*
                查询联动场景id配置情况
                 */
                List<String> scene_ids = linkageInfoBean.getScene_ids();
                // A missing or empty scene list means nothing is used yet, so the first known id
                // is chosen without scanning.
                if (scene_ids == null || scene_ids.size() == 0) {
                    /*
                    无联动场景配置id,使用默认的那个
                     */
                    return Observable.just(LinkageSceneBean.sLINKAGE_IDS[0]);
                }

                // Returns the first id in sLINKAGE_IDS that no existing entry uses, keeping the
                // order of sLINKAGE_IDS; when every known id is taken the stream fails with "no
                // scene id".
                outFor:
                for (String scene_id : LinkageSceneBean.sLINKAGE_IDS) {
                    for (String scene_id2 : scene_ids) {
                        // Scene list entries have the form "id:version", so only the part before
                        // the first colon is compared with a known id; an entry with no colon
                        // compares as a whole.
                        if (scene_id2.split(":")[0].equals(scene_id)) {
                            continue outFor;
                        }
                    }
                    return Observable.just(scene_id);
                }

                return Observable.error(new Throwable("no scene id"));
            }
        }).map(new Function<String, LinkageSceneBean>() {
            @Override
            public LinkageSceneBean apply(String scene_id) throws Exception {
                linkageSceneBean.setScene_id(scene_id);
                return linkageSceneBean;
            }
        }).flatMap(new Function<LinkageSceneBean, ObservableSource<LinkageSceneBean>>() {
            @Override
            public ObservableSource<LinkageSceneBean> apply(LinkageSceneBean linkageSceneBean) throws Exception {
                return saveLinkage(dsn, linkageSceneBean);
            }
        });
    }

    /**
     * A bean with an empty scene id is treated as new and gets an id assigned; any other id is
     * saved as given and must be one of sLINKAGE_IDS.
     */
    public static Observable<LinkageSceneBean> editLinkage(String dsn, LinkageSceneBean linkageSceneBean) {
        if (TextUtils.isEmpty(linkageSceneBean.getScene_id())) {
            return createLinkage(dsn, linkageSceneBean);
        } else {
            return saveLinkage(dsn, linkageSceneBean);
        }
    }

    /**
     * Writes two properties in one batch: the scene itself under a property named by its scene id,
     * and the updated scene_info list that records that id with its new version. The bean passed
     * in is changed (version, and the id for new scenes) and emitted on success.
     */
    private static Observable<LinkageSceneBean> saveLinkage(String dsn, LinkageSceneBean linkageSceneBean) {
        final LinkageInfoBean[] sceneInfo = new LinkageInfoBean[1];
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                /*
                校验scene_id的情况
                 */
                String scene_id = linkageSceneBean.getScene_id();
                // After onError the later onComplete is ignored by the emitter, so an empty or
                // unknown id ends the chain with that error and no save is made.
                if (TextUtils.isEmpty(scene_id)) {
                    emitter.onError(new Throwable("scene_id cannot be null."));
                } else {
                    boolean isValid = false;

                    // Only ids from sLINKAGE_IDS are accepted, since each id is also used as a
                    // device property name below.
                    for (String legal_scene_id : LinkageSceneBean.sLINKAGE_IDS) {
                        if (scene_id.equals(legal_scene_id)) {
                            emitter.onNext(1);
                            isValid = true;
                            break;
                        }
                    }

                    if (!isValid) {
                        emitter.onError(new Throwable("invalid scene_id:" + scene_id));
                    }
                }
                emitter.onComplete();
            }
        }).flatMap(new Function<Object, ObservableSource<LinkageInfoBean>>() {
            @Override
            public ObservableSource<LinkageInfoBean> apply(Object aBoolean) throws Exception {
                /*
                查询联动场景信息
                 */
                return getLinkageInfo(dsn);
            }
        }).map(new Function<LinkageInfoBean, Map<String, Object>>() {
            @Override
            public Map<String, Object> apply(LinkageInfoBean linkageInfoBean) throws Exception {
                // The fetched scene list is kept for the next step, which needs it together with
                // the map built here.
                sceneInfo[0] = linkageInfoBean;
                /*
                联动场景信息->YUN
                 */
                linkageSceneBean.setVersion(String.valueOf(System.currentTimeMillis() / 1000));
                String linkageSceneInfo = new Gson().toJson(linkageSceneBean);
                Map<String, Object> map = new HashMap<>();
                map.put("dsn", dsn);
                map.put("propertyName", linkageSceneBean.getScene_id());
                map.put("propertyValue", linkageSceneInfo);
                return map;
            }
        }).map(new Function<Map<String, Object>, List<Map<String, Object>>>() {
            @Override
            public List<Map<String, Object>> apply(Map<String, Object> linkageSceneInfo) throws Exception {
                /*
                联动场景信息->DEV
                 */
                String version = linkageSceneBean.getVersion();
                LinkageInfoBean linkageInfoBeanBack = sceneInfo[0];
                linkageInfoBeanBack.setVersion(version);
                List<String> scene_ids = linkageInfoBeanBack.getScene_ids();
                if (scene_ids == null) {
                    scene_ids = new ArrayList<>();
                    linkageInfoBeanBack.setScene_ids(scene_ids);
                }
                String scene_id = linkageSceneBean.getScene_id();
                boolean isOverWrite = false;
                // An existing entry for this id is replaced in place so the list never holds the
                // same id twice; otherwise a new "id:version" entry is appended.
                for (int i = 0; i < scene_ids.size(); i++) {
                    String s = scene_ids.get(i);
                    if (scene_id.equals(s.split(":")[0])) {
                        scene_ids.set(i, scene_id + ":" + linkageSceneBean.getVersion());
                        isOverWrite = true;
                        break;
                    }
                }
                if (!isOverWrite) {
                    scene_ids.add(scene_id + ":" + linkageSceneBean.getVersion());
                }

                String linkageInfo = new Gson().toJson(linkageInfoBeanBack);
                Map<String, Object> linkageInfoMap = new HashMap<>();
                linkageInfoMap.put("dsn", dsn);
                linkageInfoMap.put("propertyName", "scene_info");
                linkageInfoMap.put("propertyValue", linkageInfo);

                // The scene property comes first and the scene list second in the batch.
                List<Map<String, Object>> requestBatch = new ArrayList<>();
                requestBatch.add(linkageSceneInfo);
                requestBatch.add(linkageInfoMap);
                return requestBatch;
            }
        }).flatMap(new Function<List<Map<String, Object>>, ObservableSource<AylaDatapointBatchResponse[]>>() {
            @Override
            public ObservableSource<AylaDatapointBatchResponse[]> apply(List<Map<String, Object>> requestBatch) throws Exception {
                /*
                保存联动场景信息和场景列表
                 */
                return updateProperties(requestBatch);
            }
        }).map(new Function<Object, LinkageSceneBean>() {
            @Override
            public LinkageSceneBean apply(Object aBoolean) throws Exception {
                return linkageSceneBean;
            }
        });
    }
}
