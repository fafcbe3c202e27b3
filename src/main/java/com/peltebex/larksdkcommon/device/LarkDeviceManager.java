/*
 * Wraps the callback-style Ayla SDK calls as RxJava Observables for device lookup, property
 * writes, schedules, shares, datum storage, property history, linkage scenes and several device
 * setup flows. Two static SDK listeners forward device events to one optional LarkDeviceCallback
 * and to LarkJavaScriptNotificationManager, and ask the heartbeat and notify services, once their
 * binders arrive, to rebuild their tasks. Most operations resolve the device by DSN through
 * getAylaDeviceManager, which is null until LarkSessionManager holds a session, and chain requests
 * with flatMap so each request starts only after the previous one has emitted. The setup flows
 * share the confirmDevice, registerDevice, registerGateWayNodes and afterDeviceRegistered
 * transformers and report progress as DeviceAddState values. beginWork must run before any SDK
 * event reaches the callback, and destroyWork undoes it.
 */
package com.peltebex.larksdkcommon.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDatapointBatchRequest;
import com.aylanetworks.aylasdk.AylaDatapointBatchResponse;
import com.aylanetworks.aylasdk.AylaDatum;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaLog;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.AylaTimeZone;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.FieldChange;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.change.PropertyChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.ServerError;
import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetup;
import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetupDevice;
import com.aylanetworks.aylasdk.setup.AylaRegistration;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.setup.AylaSetupDevice;
import com.aylanetworks.aylasdk.setup.AylaWifiStatus;
import com.aylanetworks.aylasdk.setup.ble.AylaConnectStatusCharacteristic;
import com.aylanetworks.aylasdk.setup.ble.AylaSetupTokenGattCharacteristic;
import com.aylanetworks.aylasdk.setup.ble.listeners.OnConnectStatusChangedListener;
import com.aylanetworks.aylasdk.util.ObjectUtils;
import com.aylanetworks.aylasdk.util.URLHelper;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.dravitra.larkairkiss.LarkConfigCallback;
import com.dravitra.larkairkiss.LarkConfigDefines;
import com.dravitra.larkairkiss.LarkSmartConfigManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.HeartBeatService;
import com.peltebex.larksdkcommon.NotifyTaskService;
import com.peltebex.larksdkcommon.group.beans.PropertyDatapointsBean;
import com.peltebex.larksdkcommon.h5.LarkJavaScriptNotificationManager;
import com.peltebex.larksdkcommon.others.APConfigError;
import com.peltebex.larksdkcommon.others.BTCallback;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 设备管理类
 */
// Holds the device listeners, service connections and the reactive pipelines used to set up,
// register and tidy devices.
@SuppressWarnings("all")
public class LarkDeviceManager {

    private static final String TAG = LarkDeviceManager.class.getSimpleName();

    /**
     * Two minutes in milliseconds, 60 * 1000 * 2 = 120000; registerDevice gives up retrying a
     * failed registration once this much time has passed since its first attempt.
     */
    private static final long AIRKISS_REGISTER_TIMEOUT = (long) (60 * 1000 * 2);
    /**
     * One minute in milliseconds, 60 * 1000 = 60000.
     */
    private static final long REGISTER_TIMEOUT = (long) (60 * 1000);

    /**
     * Five names made of "sch" and a digit 0 to 4, the same shape createNormalSchedule builds from
     * a caller's prefix.
     */
    private static final String[] NORMAL_SCHEDULE_NAME = new String[]{"sch0", "sch1", "sch2", "sch3", "sch4"};
    /**
     * The five looper slot names; the looper creators give a new schedule the first of these not
     * already on the device, so their fetch filter ^sch_[0-4]$ matches exactly this set and a
     * device holds at most five looper schedules through those paths.
     */
    private static final String[] LOOPER_SCHEDULE_NAME = new String[]{"sch_0", "sch_1", "sch_2", "sch_3", "sch_4"};



    /*-------------------------------------------------- Device Callback --------------------------------------------------*/
    private static LarkDeviceCallback larkDeviceCallback;

    /**
     * Receiver for SDK device events; only one instance is held in the static field, set by
     * bindLocalListen and cleared by unBindLocalListen, and each forward below is skipped while
     * the field is null.
     */
    public interface LarkDeviceCallback {

        /**
         * Reached only after deviceListChanged below has fetched every missing property set, not
         * at the moment the SDK reports the change.
         */
        public void deviceListChanged(ListChange deviceList);   //设备列表变化回调

        /**
         * Called for every change type, before the same change is pushed to
         * LarkJavaScriptNotificationManager.
         */
        public void deviceChanged(AylaDevice device, Change change);    //设备变化回调

        public void deviceError(AylaDevice device, AylaError error);    //设备异常回调

        /**
         * Forwarded unchanged from the SDK's LAN state callback; nothing else in this class reacts
         * to LAN availability.
         */
        public void deviceLanStateChanged(AylaDevice device, boolean islanModeActive, AylaError error); //设备局域网络变化

    }

    /*-------------------------------------------------- Listener --------------------------------------------------*/
    private static AylaDeviceManager.DeviceManagerListener deviceManagerListener = new AylaDeviceManager.DeviceManagerListener() {

        // Once the SDK device manager finishes initialising, a ListChange is built from the full
        // current device list and an empty identifier set and fed to deviceListChanged, so the
        // initial list goes through the same listener, property and notification path as any later
        // change.
        @Override
        public void deviceManagerInitComplete(Map<String, AylaError> errorMap) {
            Log.d(TAG, "deviceManagerInitComplete: " + errorMap);
            ListChange listChange = new ListChange(getDevices(),new HashSet<String>());
            deviceListChanged(listChange);
        }

        // Initialisation failures and manager errors are only logged; no DeviceAddState, callback
        // or notification is produced from these two.
        @Override
        public void deviceManagerInitFailure(AylaError error, AylaDeviceManager.DeviceManagerState state) {
            Log.d(TAG, "deviceManagerInitFailure: " + error);
        }

        @Override
        public void deviceManagerError(AylaError aylaError) {
            Log.d(TAG, "deviceManagerError: " + aylaError);
        }

        // Reattaches deviceChangeListener to every current device, loads property sets that are
        // still empty, and only when all loads have answered rebuilds the service tasks and tells
        // the callback and the JavaScript side. beginWork calls this directly with a ListChange
        // built from two nulls so the steps run once before the SDK reports anything.
        @Override
        public void deviceListChanged(final ListChange change) {
            Log.d(TAG, "deviceListChanged: " + change);
            // A null change returns here, before any listener is attached or property fetched.
            if (change == null) return;
            final List<Observable<?>> observables = new ArrayList<>();
            List<AylaDevice> devices = getDevices();
            // All devices are visited, not only added ones, so devices that existed before this
            // change get the listener too.
            for (final AylaDevice dev : devices) {
                dev.addListener(deviceChangeListener);
                // Devices that have properties but none loaded yet get them fetched first
                if(dev.getHasProperties() && dev.getProperties().isEmpty()){
                    // Each fetch emits one item on success and on failure alike, so one device
                    // whose properties fail to load cannot fail the zip below and block the
                    // notifications for the others.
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
                                    emitter.onNext(0);
                                    emitter.onComplete();
                                }
                            }));
                        }
                    }));
                }
            }
            Observable<Integer> dPropObservable;
            // With nothing to fetch, Observable.just(0) emits once so the notification step still
            // runs and the logged count reads 0.
            if(observables.isEmpty()){
                dPropObservable = Observable.just(0);
            }else{
                // zip waits for one item from each fetch observable and returns how many there
                // were; e.g. three devices lacking properties give 3 after all three have
                // answered.
                dPropObservable = Observable.zip(observables, new Function<Object[], Integer>() {
                    @Override
                    public Integer apply(Object[] objects) throws Exception {
                        return objects.length;
                    }
                }).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Log.d(TAG, "deviceListChanged: \u9700\u8981\u52a0\u8f7d"+observables.size()+"\u4e2a\u8bbe\u5907\u7684\u5c5e\u6027\u96c6");
                    }
                });
            }
            // The consumer runs on whichever thread delivered the last fetch answer; it rebuilds
            // both services' tasks first, then notifies the callback, then pushes added devices
            // and removed identifiers.
            dPropObservable.subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    Log.d(TAG, "deviceListChanged: \u6d41\u7a0b\u6267\u884c\u5b8c\u6bd5\uff0c\u4e3b\u52a8\u52a0\u8f7d\u4e86"+integer+"\u4e2a\u8bbe\u5907\u7684\u5c5e\u6027\u96c6");
                    notifyBuildHeartBeatTask();
                    notifyBuildNotifyTask();
                    if (larkDeviceCallback != null) {
                        larkDeviceCallback.deviceListChanged(change);
                    }
                    // Added devices and removed identifiers go to
                    // LarkJavaScriptNotificationManager as two separate pushes, in that order.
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
    /**
     * Attached to each device in deviceListChanged. Every change goes to the callback first;
     * property changes are pushed as a single changed property, other changes push the whole
     * device, and a connectionStatus field change also makes both services rebuild their tasks.
     */
    private static AylaDevice.DeviceChangeListener deviceChangeListener = new AylaDevice.DeviceChangeListener() {

        @Override
        public void deviceChanged(AylaDevice device, Change change) {
            Log.d(TAG, "deviceChanged: " + device + " " + change);
            if (larkDeviceCallback != null) {
                larkDeviceCallback.deviceChanged(device, change);
            }
            // A property change is pushed only when its name, the device, the named property, that
            // property's base type and the new value are all present; a missing piece returns from
            // the whole method, so the FieldChange check below is skipped as well.
            if (change instanceof PropertyChange) {
                PropertyChange propertyChange = (PropertyChange) change;
                if (TextUtils.isEmpty(propertyChange.getPropertyName())) return;
                if (device == null) return;
                if (device.getProperty(propertyChange.getPropertyName()) == null) return;
                if (TextUtils.isEmpty(device.getProperty(propertyChange.getPropertyName()).getBaseType())) return;
                if (propertyChange.getValue() == null) return;
                LarkJavaScriptNotificationManager.pushDeviceWithChangedPro(device, propertyChange);
            } else {
                LarkJavaScriptNotificationManager.pushDevices(Arrays.asList(device));
            }
            // Only a FieldChange naming connectionStatus triggers the rebuilds; the heartbeat
            // callback below raises exactly such a change when a device's local online state
            // flips.
            if (change instanceof FieldChange) {
                FieldChange fieldChange = (FieldChange) change;
                Set<String> changedFieldNames = fieldChange.getChangedFieldNames();
                if (changedFieldNames != null && changedFieldNames.contains("connectionStatus")) {
                    notifyBuildHeartBeatTask();
                    notifyBuildNotifyTask();
                }
            }
        }

        // Errors are forwarded to the callback only; nothing is pushed to the JavaScript side.
        @Override
        public void deviceError(AylaDevice device, AylaError error) {
            Log.d(TAG, "deviceError: " + device + " " + error);
            if (larkDeviceCallback != null) {
                larkDeviceCallback.deviceError(device, error);
            }
        }

        // LAN availability changes reach only the callback, with the SDK's own arguments.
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
    /**
     * Connection to HeartBeatService, bound in beginWork. On connect the binder is kept for
     * queryDeviceOnlineState and notifyBuildHeartBeatTask, and a callback is registered that turns
     * a local online-state change into a LOCAL connectionStatus FieldChange on that device, which
     * deviceChangeListener then handles like a cloud change.
     */
    private static ServiceConnection mHeartBeatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: ");
            mLocalOnlineBinder = (HeartBeatService.LocalOnlineBinder) service;
            mLocalOnlineBinder.setCallBack(new HeartBeatService.LocalOnlineCallBack() {
                @Override
                public void onLocalOnlineStateChanged(String dsn) {
                    // The FieldChange is raised only while a LarkDeviceCallback is bound and the
                    // DSN resolves to a known device; otherwise the local state change is dropped.
                    if (larkDeviceCallback != null) {
                        AylaDevice device = getDevice(dsn);
                        if (device != null) {
                            device.notifyDeviceChanged(new FieldChange("connectionStatus"), AylaDevice.DataSource.LOCAL);
                        }
                    }
                }
            });
            // Tasks are rebuilt on connect because list changes seen before the binder arrived
            // found mLocalOnlineBinder null and skipped their rebuild.
            notifyBuildHeartBeatTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            // With the binder gone, queryDeviceOnlineState falls back to the cloud status alone
            // and rebuild requests do nothing until the service reconnects.
            mLocalOnlineBinder = null;
        }
    };

    /**
     * Null until NotifyTaskService connects and again after it disconnects or destroyWork runs.
     */
    private static NotifyTaskService.NotifyBinder mNotifyBinder;
    /**
     * Connection to NotifyTaskService, bound in beginWork; it only stores the binder and rebuilds
     * tasks, with no callback registered.
     */
    private static ServiceConnection mNotifyServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: ");
            mNotifyBinder = (NotifyTaskService.NotifyBinder) service;
            // Rebuilds at once because device changes before this point found mNotifyBinder null.
            notifyBuildNotifyTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            mNotifyBinder = null;
        }
    };

    //=========================
    // 内部实现

    // 注册后处理
    private static ObservableTransformer<AylaDevice, AylaDevice> afterDeviceRegistered = new ObservableTransformer<AylaDevice, AylaDevice>() {
        // Post-registration steps for each registered device: wait two seconds, set the device's
        // time zone to the phone's default zone ID, then remove every share the user owns on it.
        // Both steps pass the device on when their own request fails, so these failures cannot
        // stop a setup flow from reaching Success.
        @Override
        public ObservableSource<AylaDevice> apply(final Observable<AylaDevice> upstream) {
            return upstream
                    .flatMap(new Function<AylaDevice, ObservableSource<AylaDevice>>() {
                        @Override
                        public ObservableSource<AylaDevice> apply(final AylaDevice aylaDevice) throws Exception {
                            // The timer delays the time-zone request by two seconds after
                            // registration; its flatMap runs once, when the single timer tick
                            // arrives.
                            return Observable.timer(2, TimeUnit.SECONDS).flatMap(new Function<Long, ObservableSource<AylaDevice>>() {
                                @Override
                                public ObservableSource<AylaDevice> apply(Long aLong) throws Exception {
                                    return SelfObservable.create(new SelfObservableOnSubscribe<AylaDevice>() {
                                        @Override
                                        public void subscribe(final ObservableEmitter<AylaDevice> emitter) throws Exception {
                                            // getID gives a zone identifier such as Europe/Berlin,
                                            // which is what updateTimeZone receives.
                                            String timeZone = TimeZone.getDefault().getID();
                                            selfAddRequest2List(aylaDevice.updateTimeZone(timeZone, new Response.Listener<AylaTimeZone>() {
                                                @Override
                                                public void onResponse(AylaTimeZone response) {
                                                    Log.d(TAG, "\u8bbe\u7f6e\u65f6\u533a\u6210\u529f");
                                                    // Checking isDisposed keeps an answer that arrives
                                                    // after the setup flow was cancelled from emitting
                                                    // into a disposed emitter.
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
                                    // removeAllShare is subscribed here and its Disposable handed
                                    // to selfAddDisposable2List; success and failure both emit the
                                    // device and complete.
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

    // 云端确认设备
    // Input: {AylaSetup, dsn, setup token}
    private static ObservableTransformer<Object[], AylaSetupDevice> confirmDevice = new ObservableTransformer<Object[], AylaSetupDevice>() {
        // Confirms through the setup object that the device with this DSN and setup token has
        // reached the cloud; the resulting AylaSetupDevice carries the registration type
        // registerDevice needs. Unlike the post-registration steps, a failure here ends the chain
        // with onError.
        @Override
        public ObservableSource<AylaSetupDevice> apply(Observable<Object[]> upstream) {
            return upstream
                    .flatMap(new Function<Object[], ObservableSource<AylaSetupDevice>>() {
                        @Override
                        public ObservableSource<AylaSetupDevice> apply(final Object[] objects) throws Exception {
                            return SelfObservable.create(new SelfObservableOnSubscribe<AylaSetupDevice>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaSetupDevice> emitter) throws Exception {
                                    // 120 is passed as confirmDeviceConnected's timeout argument;
                                    // the casts require objects to hold AylaSetup, String, String
                                    // in that order, and any other layout throws
                                    // ClassCastException inside subscribe.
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

    /**
     * 设备注册流程, 输入为 {注册类型, DSN, ...}
     */
    // Input: {registration type, dsn, setup token}
    private static ObservableTransformer<Object[], AylaDevice> registerDevice = new ObservableTransformer<Object[], AylaDevice>() {
        // Builds an AylaRegistrationCandidate from the type, DSN and token, adds the last known
        // location when one exists, and registers it. A failed attempt is retried two seconds
        // later until AIRKISS_REGISTER_TIMEOUT has elapsed; e.g. attempts failing at 0 s, about 2
        // s, 4 s and so on continue, and the first failure at or after 120 s ends the stream with
        // that error.
        @Override
        public ObservableSource<AylaDevice> apply(Observable<Object[]> upstream) {
            return upstream
                    .flatMap(new Function<Object[], ObservableSource<AylaDevice>>() {
                        @Override
                        public ObservableSource<AylaDevice> apply(final Object[] objects) throws Exception {
                            // Taken once per input item, outside the created observable, so each
                            // resubscription by retryWhen keeps measuring from the first attempt
                            // instead of restarting the two-minute window.
                            final long registerStartTime = System.currentTimeMillis();
                            return SelfObservable.create(new SelfObservableOnSubscribe<AylaDevice>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaDevice> emitter) throws Exception {
                                    final AylaDevice.RegistrationType type = (AylaDevice.RegistrationType) objects[0];
                                    final String dsn = (String) objects[1];
                                    // The token is null in the DSN-only flows, which pass {DSN
                                    // type, dsn, null}.
                                    String setupToken = (String) objects[2];
                                    // The registration helper comes from the session's device
                                    // manager, so a session must exist when the attempt runs.
                                    AylaRegistration aylaRegistration = LarkDeviceManager.getAylaDeviceManager().getAylaRegistration();
                                    AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                                    candidate.setDsn(dsn);
                                    candidate.setSetupToken(setupToken);
                                    candidate.setRegistrationType(type);
                                    // getLocation gives {null, null} without permission or without
                                    // a fix; latitude and longitude are set, as decimal strings,
                                    // only when both are known.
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
                                                    // The elapsed time is checked as each error arrives;
                                                    // Observable.error ends retrying with that error,
                                                    // while the timer makes retryWhen resubscribe after
                                                    // 2000 ms, which rebuilds the candidate and rereads
                                                    // the location.
                                                    if (System.currentTimeMillis() - registerStartTime >= AIRKISS_REGISTER_TIMEOUT) {
                                                        return Observable.error(throwable);
                                                    }
                                                    return Observable.timer(2000, TimeUnit.MILLISECONDS);
                                                }
                                            });
                                        }
                                    });
                        }
                    });
        }
    };

    /**
     * 注册网关下的节点
     */
    private static ObservableTransformer<AylaDeviceGateway, AylaDeviceGateway> registerGateWayNodes = new ObservableTransformer<AylaDeviceGateway, AylaDeviceGateway>() {
        // For a gateway, fetches the nodes waiting to register and registers each as a DSN
        // registration with no token through registerDevice. The gateway is emitted once every
        // node chain has finished, or at once when there are no nodes, and node failures do not
        // fail this step.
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
                                    // any other error type is passed on as an error.
                                    if (error.getErrorType() == AylaError.ErrorType.ServerError) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(new AylaRegistrationCandidate[0]);
                                            emitter.onComplete();
                                        }
                                    } else if (!emitter.isDisposed()) {
                                        emitter.onError(error);
                                    }
                                }
                            }));
                        }
                    })
                            .map(new Function<AylaRegistrationCandidate[], ArrayList<Observable<AylaDevice>>>() {
                                @Override
                                public ArrayList<Observable<AylaDevice>> apply(AylaRegistrationCandidate[] aylaRegistrationCandidates) throws Exception {
                                    ArrayList<Observable<AylaDevice>> observables = new ArrayList<>();

                                    // Every candidate becomes its own registerDevice pipeline, so
                                    // each node gets its own two-minute retry window and they run
                                    // side by side.
                                    for (AylaRegistrationCandidate candidate : aylaRegistrationCandidates) {
                                        observables.add(Observable.just(new Object[]{AylaDevice.RegistrationType.DSN, candidate.getDsn(), null})
                                                .compose(registerDevice));

                                    }
                                    return observables;
                                }
                            })
                            .flatMap(new Function<ArrayList<Observable<AylaDevice>>, ObservableSource<AylaDeviceGateway>>() {
                                @Override
                                public ObservableSource<AylaDeviceGateway> apply(ArrayList<Observable<AylaDevice>> observables) throws Exception {
                                    // zip over no sources completes without emitting, so an empty
                                    // candidate list must emit the gateway directly or the flow
                                    // would end without reaching Registerd.
                                    if (observables.isEmpty()) {
                                        return Observable.just(aylaDevice);
                                    }
                                    // delayError true lets the other node registrations run on
                                    // when one fails (100 is the prefetch buffer size), and
                                    // onErrorReturnItem then replaces the failure with the
                                    // gateway; e.g. two nodes succeeding and one failing still
                                    // emit the gateway.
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

    /**
     * Starts device handling: binds both services with BIND_AUTO_CREATE, attaches
     * deviceManagerListener and runs deviceListChanged once directly so devices already loaded get
     * listeners and property fetches. getAylaDeviceManager() is used without a null check here, so
     * a session must exist before this call.
     */
    public static void beginWork(){
        Log.d(TAG, "beginWork: ");
        ServiceUtils.bindService(HeartBeatService.class,mHeartBeatServiceConnection,Service.BIND_AUTO_CREATE);
        ServiceUtils.bindService(NotifyTaskService.class,mNotifyServiceConnection,Service.BIND_AUTO_CREATE);
        //获取devicemanager对象
        getAylaDeviceManager().addListener(deviceManagerListener);
        //随便传一个值触发一下初始化
        deviceManagerListener.deviceListChanged(new ListChange(null,null));
    }

    /**
     * Undoes beginWork. Binders are nulled right after unbinding because onServiceDisconnected is
     * not called for a normal unbind, so later rebuild requests and online queries see no service.
     * The listener is removed only while a session's device manager still exists.
     */
    public static void destroyWork(){
        Log.d(TAG, "destroyWork: ");
        ServiceUtils.unbindService(mHeartBeatServiceConnection);
        mLocalOnlineBinder = null;
        ServiceUtils.unbindService(mNotifyServiceConnection);
        mNotifyBinder = null;
        AylaDeviceManager aylaDeviceManager = getAylaDeviceManager();
        if (aylaDeviceManager != null) {
            aylaDeviceManager.removeListener(deviceManagerListener);
        }
    }

    /**
     * Replaces any earlier callback; there is a single static slot shared by all callers.
     */
    public static void bindLocalListen(LarkDeviceCallback larkDeviceCallback) {
        LarkDeviceManager.larkDeviceCallback = larkDeviceCallback;
    }

    /**
     * After this, SDK events still reach the JavaScript side and the services; only the callback
     * forwards stop.
     */
    public static void unBindLocalListen() {
        larkDeviceCallback = null;
    }

    /**
     * Lenient integer parse for time parts: null or empty gives 0, "08" gives 8, "7.9" fails
     * integer parsing and falls back to float, truncated to 7, and anything unparsable gives 0.
     */
    private static int toInteger(String integerString) {
        int result = 0;
        try {
            if (!TextUtils.isEmpty(integerString)) {
                result = Integer.parseInt(integerString);
            }
        } catch (NumberFormatException e) {
            try {
                result = (int)Float.parseFloat(integerString);
            } catch (NumberFormatException ex) {

            }
        }
        return result;
    }

    /**
     * Stores the daily start time and sets the start date to today, or to tomorrow when that hour
     * and minute are not later than now. E.g. at 14:30, "14:30" and "09:00" move the date to
     * tomorrow, while "14:31" keeps today. The date keeps the current time of day; only the day is
     * chosen here.
     */
    private static void updateScheduleStartDate(AylaSchedule schedule, String startTimeEachDay) {
        if (schedule == null || TextUtils.isEmpty(startTimeEachDay)) {
            return;
        }
        schedule.setStartTimeEachDay(startTimeEachDay);
        // A string without a colon leaves arrays with one element, so arrays[1] throws
        // ArrayIndexOutOfBoundsException; a seconds part, as in HH:mm:ss, is ignored.
        String[] arrays = startTimeEachDay.split(":");
        int hour = toInteger(arrays[0]);
        int min = toInteger(arrays[1]);
        Date startDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMin = calendar.get(Calendar.MINUTE);
        // Equal hours compare minutes, and an equal minute counts as already passed, so a start at
        // the current minute is pushed to the next day.
        boolean nextDay = hour < currentHour;
        if (!nextDay){
            if (hour == currentHour && min <= currentMin) {
                nextDay = true;
            }
        }
        if (nextDay) {
            // Calendar.add rolls over month and year ends, so adding a day to the last day of a
            // month lands on the first of the next.
            calendar.add(Calendar.DATE, 1);
            startDate = calendar.getTime();
        }
        schedule.setStartDate(startDate);
    }

    /**
     * Same today-or-tomorrow choice as updateScheduleStartDate but leaves startTimeEachDay alone;
     * the looper callers pass the end time, so the date is today only while the end time is still
     * ahead.
     */
    private static void updateLopperScheduleStartDate(AylaSchedule schedule, String startTimeEachDay) {
        if (schedule == null || TextUtils.isEmpty(startTimeEachDay)) {
            return;
        }
        String[] arrays = startTimeEachDay.split(":");
        int hour = toInteger(arrays[0]);
        int min = toInteger(arrays[1]);
        Date startDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMin = calendar.get(Calendar.MINUTE);
        boolean nextDay = hour < currentHour;
        if (!nextDay){
            if (hour == currentHour && min <= currentMin) {
                nextDay = true;
            }
        }
        if (nextDay) {
            calendar.add(Calendar.DATE, 1);
            startDate = calendar.getTime();
        }
        schedule.setStartDate(startDate);
    }

    /**
     * Null until LarkSessionManager holds a session; many methods below dereference this result or
     * getDevice directly, so they need a signed-in session.
     */
    public static AylaDeviceManager getAylaDeviceManager() {
        AylaSessionManager sessionManager = LarkSessionManager.getAylaSessionManager();
        if (sessionManager != null) {
            return sessionManager.getDeviceManager();
        }
        return null;
    }

    /**
     * Logs any AylaError and turns it into onError on the given emitter, skipping the emit once
     * the emitter is disposed.
     */
    public static <T> ErrorListener buildDefaultErrorListener(final ObservableEmitter<T> emitter) {
        return new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError e) {
                Log.e(TAG, "onErrorResponse: ", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        };
    }

    /**
     * Builds a SchedulePropertyAction whose name is the property to write and whose base type
     * describes the value; active flag and value are left for the caller, as the looper code sets
     * right after.
     */
    public static AylaScheduleAction buildScheduleAction(String scheduleActionName,
                                                         String scheduleActionBaseType,
                                                         AylaScheduleAction.AylaScheduleActionFirePoint firePoint) {
        AylaScheduleAction scheduleAction = new AylaScheduleAction();
        scheduleAction.setName(scheduleActionName);
        scheduleAction.setBaseType(scheduleActionBaseType);
        scheduleAction.setType("SchedulePropertyAction");
        scheduleAction.setScheduleActionFirePoint(firePoint);
        return scheduleAction;
    }

    /**
     * Switch action on property Switch_Control with boolean base type; the looper schedules pair
     * an AtStart action with value "1" and an AtEnd action with value "0".
     */
    public static AylaScheduleAction buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint firePoint) {
        return buildScheduleAction("Switch_Control",
                "boolean", firePoint);
    }

    /**
     * Does nothing until HeartBeatService connects; its onServiceConnected rebuilds once anyway.
     */
    private static void notifyBuildHeartBeatTask() {
        if (mLocalOnlineBinder != null) {
            mLocalOnlineBinder.notifyBuildTask();
        }
    }

    /**
     * Does nothing until NotifyTaskService connects.
     */
    private static void notifyBuildNotifyTask() {
        if (mNotifyBinder != null) {
            mNotifyBinder.notifyBuildTask();
        }
    }

    /**
     * Online only when the cloud reports Online and, while the heartbeat service is bound, its
     * local check agrees; with no binder the cloud status alone decides. An unknown DSN returns
     * false.
     */
    public static boolean queryDeviceOnlineState(String dsn) {
        AylaDevice aylaDevice = getDevice(dsn);
        if (aylaDevice == null) return false;
        if (aylaDevice.getConnectionStatus() != AylaDevice.ConnectionStatus.Online) {
            return false;
        }
        return mLocalOnlineBinder == null ? true : mLocalOnlineBinder.queryLocalOnline(dsn);
    }

    /**
     * Creates a schedule in a free slot or reuses an existing slot, then adds actions. The first
     * name in names not yet on the device becomes the new schedule's name; when all are taken, the
     * first taken schedule found without actions gets aylaSchedule's timing and is updated
     * instead. Every action in aylaScheduleActions is then created on the result, and the schedule
     * is emitted once all have succeeded.
     */
    public static Observable<AylaSchedule> createSchedule(String dsn,
                                                          final String[] names,
                                                          final AylaSchedule aylaSchedule,
                                                          final List<AylaScheduleAction> aylaScheduleActions) {
        return getSchedules(dsn)
                .flatMap(new Function<AylaSchedule[], ObservableSource<AylaSchedule[]>>() {
                    @Override
                    public ObservableSource<AylaSchedule[]> apply(AylaSchedule[] aylaSchedules) throws Exception {

                        // An empty or null names array ends the chain at once with an error.
                        if (names == null || names.length == 0) {
                            return Observable.error(new Throwable("names 不能为空"));
                        }
                        // names are scanned in order against existing schedule names; e.g. names
                        // {a, b, c} with a and c on the device picks b.
                        String name = null;
                        for (String string : names) {
                            boolean noContain = true;
                            for (AylaSchedule schedule1 : aylaSchedules) {
                                if (schedule1.getName().equals(string)) {
                                    noContain = false;
                                    break;
                                }
                            }
                            if (noContain) {
                                name = string;
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(name)) {
                            aylaSchedule.setName(name);
                            // A null second element tells the next stage to create; a non-null
                            // second element tells it to update slot zero.
                            return Observable.just(new AylaSchedule[]{aylaSchedule, null});
                        } else {
                            return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule[]>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaSchedule[]> emitter) throws Exception {
                                    // Collects the existing schedules whose names appear in names;
                                    // their action lists are then fetched in parallel.
                                    List<AylaSchedule> aylaScheduleList = new ArrayList<>();
                                    for (AylaSchedule schedule1 : aylaSchedules) {
                                        for (String string : names) {
                                            if (schedule1.getName().equals(string)) {
                                                aylaScheduleList.add(schedule1);
                                                break;
                                            }
                                        }
                                    }
                                    if (aylaScheduleList.size() <= 0) {
                                        emitter.onError(new Throwable("names 不存在可创建项目"));
                                    } else {
                                        // A one-element array is used because the anonymous
                                        // listener can only capture effectively final locals; it
                                        // counts answers received.
                                        final int[] finalI = new int[]{0};
                                        for (int i = 0; i < aylaScheduleList.size(); i++) {
                                            final AylaSchedule schedule1 = aylaScheduleList.get(i);
                                            selfAddRequest2List(schedule1.fetchActions(
                                                    new Listener<AylaScheduleAction[]>() {
                                                        @Override
                                                        public void onResponse(AylaScheduleAction[] response) {
                                                            finalI[0]++;
                                                            // The first schedule reporting no actions takes
                                                            // aylaSchedule's timing and calendar fields while
                                                            // keeping its own name and server identity, and is
                                                            // emitted together with aylaSchedule.
                                                            if (response.length <= 0) {
                                                                schedule1.setStartDate(aylaSchedule.getStartDate());
                                                                schedule1.setEndDate(aylaSchedule.getEndDate());
                                                                schedule1.setStartTimeEachDay(aylaSchedule.getStartTimeEachDay());
                                                                schedule1.setEndTimeEachDay(aylaSchedule.getEndTimeEachDay());
                                                                schedule1.setActive(aylaSchedule.isActive());
                                                                schedule1.setUtc(aylaSchedule.isUtc());
                                                                schedule1.setDaysOfWeek(aylaSchedule.getDaysOfWeek());
                                                                schedule1.setDaysOfMonth(aylaSchedule.getDaysOfMonth());
                                                                schedule1.setMonthsOfYear(aylaSchedule.getMonthsOfYear());
                                                                schedule1.setDayOccurOfMonth(aylaSchedule.getDayOccurOfMonth());
                                                                schedule1.setDuration(aylaSchedule.getDuration());
                                                                schedule1.setInterval(aylaSchedule.getInterval());
                                                                schedule1.setDirection(aylaSchedule.getDirection());
                                                                schedule1.setDisplayName(aylaSchedule.getDisplayName());
                                                                // Slot zero is the schedule to send and slot one,
                                                                // being non-null, selects updateSchedule in the next
                                                                // stage.
                                                                AylaSchedule[] schedules = new AylaSchedule[2];
                                                                schedules[0] = schedule1;
                                                                schedules[1] = aylaSchedule;
                                                                if (!emitter.isDisposed()) {
                                                                    emitter.onNext(schedules);
                                                                    emitter.onComplete();
                                                                }
                                                            } else {
                                                                // The error fires only on the answer that brings the
                                                                // counter to the number of candidates while carrying
                                                                // actions; e.g. three candidates that all have
                                                                // actions fail on the third answer.
                                                                if (finalI[0] == aylaScheduleList.size()) {
                                                                    if (!emitter.isDisposed()) {
                                                                        emitter.onError(new Throwable("names 不允许重复创建定时任务"));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    },
                                                    LarkDeviceManager.buildDefaultErrorListener(emitter)
                                            ));
                                        }
                                    }
                                }
                            });
                        }

                    }
                })
                .flatMap(new Function<AylaSchedule[], ObservableSource<AylaSchedule>>() {
                    @Override
                    public ObservableSource<AylaSchedule> apply(final AylaSchedule[] aylaSchedules) throws Exception {
                        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                            @Override
                            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                                // Slot zero is sent to the device with createSchedule when slot
                                // one is null and with updateSchedule otherwise; both emit the
                                // server's copy.
                                AylaSchedule schedule = aylaSchedules[0];
                                if (aylaSchedules[1] == null) {
                                    selfAddRequest2List(LarkDeviceManager.getDevice(dsn).createSchedule(
                                            schedule,
                                            new Listener<AylaSchedule>() {
                                                @Override
                                                public void onResponse(AylaSchedule response) {
                                                    emitter.onNext(response);
                                                    emitter.onComplete();
                                                }
                                            },
                                            new ErrorListener() {
                                                @Override
                                                public void onErrorResponse(AylaError error) {
                                                    emitter.onError(error);
                                                }
                                            }
                                    ));
                                } else {
                                    selfAddRequest2List(LarkDeviceManager.getDevice(dsn).updateSchedule(
                                            schedule,
                                            new Listener<AylaSchedule>() {
                                                @Override
                                                public void onResponse(AylaSchedule response) {
                                                    emitter.onNext(response);
                                                    emitter.onComplete();
                                                }
                                            },
                                            new ErrorListener() {
                                                @Override
                                                public void onErrorResponse(AylaError error) {
                                                    emitter.onError(error);
                                                }
                                            }
                                    ));
                                }
                            }
                        });
                    }
                })
                .flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
                    @Override
                    public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                        List<Observable<AylaScheduleAction>> observableList = new ArrayList<>();

                        // One createAction request per action; an empty list leaves zip with no
                        // sources, so the chain completes without emitting the schedule.
                        for (final AylaScheduleAction action : aylaScheduleActions) {
                            observableList.add(SelfObservable.create(new SelfObservableOnSubscribe<AylaScheduleAction>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaScheduleAction> emitter) throws Exception {
                                    selfAddRequest2List(aylaSchedule.createAction(action, new Listener<AylaScheduleAction>() {
                                        @Override
                                        public void onResponse(AylaScheduleAction response) {
                                            emitter.onNext(response);
                                            emitter.onComplete();
                                        }
                                    }, new ErrorListener() {
                                        @Override
                                        public void onErrorResponse(AylaError error) {
                                            emitter.onError(error);
                                        }
                                    }));
                                }
                            }));
                        }

                        // zip emits the schedule once every action request succeeded; one failed
                        // action fails the whole chain, and actions created before it are not
                        // removed here.
                        return Observable.zip(observableList, new Function<Object[], AylaSchedule>() {
                            @Override
                            public AylaSchedule apply(Object[] objects) throws Exception {

                                return aylaSchedule;
                            }
                        });
                    }
                });
    }

    /**
     * Finds the device's schedule whose name equals newAylaSchedule's and applies one of three
     * update kinds chosen by updateType; returns a raw ObservableSource that emits the server's
     * updated schedule.
     */
    public static ObservableSource updateSchedule(String dsn,
                                            final AylaSchedule newAylaSchedule,
                                            final int updateType,
                                            final List<AylaScheduleAction> aylaScheduleActions) {
        //获取所有定时任务
        return getSchedules(dsn)
                .flatMap(new Function<AylaSchedule[], ObservableSource<AylaSchedule>>() {
                    @Override
                    public ObservableSource<AylaSchedule> apply(AylaSchedule[] aylaSchedules) throws Exception {
                        //从列表中寻找指定定时任务
                        for (AylaSchedule schedule : aylaSchedules) {
                            // Names are compared exactly and case-sensitively; the first match is
                            // used, and no match ends the chain with an error naming the schedule.
                            if (schedule.getName().equals(newAylaSchedule.getName())) {
                                //找到，返回
                                return Observable.just(schedule);
                            }
                        }
                        return Observable.error(new Throwable("未找到schedule.name=" + newAylaSchedule.getName() + "的定时任务"));
                    }
                })
                .flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {

                    @Override
                    public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                        // 0: schedule and actions, 1: schedule only, 2: active state only
                        if (updateType == 0) {
                            return fullUpdateSchedule(aylaSchedule, aylaScheduleActions);
                        } else if (updateType == 1) {
                            return updateSchedule(aylaSchedule);
                        } else if (updateType == 2) {
                            //更新定时开关属性(策略)
                            Date startDate = newAylaSchedule.getStartDate();
                            // For the active-only update, the start date is copied only when given
                            // and the active flag always; every other field keeps the server's
                            // value.
                            if (startDate != null) {
                                aylaSchedule.setStartDate(startDate);
                            }
                            aylaSchedule.setActive(newAylaSchedule.isActive());
                            // updateScheduleActive below sends updateSchedule when active and
                            // disableSchedule when not.
                            return updateScheduleActive(aylaSchedule, newAylaSchedule.isActive());
                        }

                        // Any updateType other than 0, 1 or 2 ends the chain with an error.
                        return Observable.error(new Throwable("updateType 错误"));
                    }

                    // Copies newAylaSchedule's fields onto the fetched schedule and sends that
                    // object, so whatever identifiers the server gave it are kept while the values
                    // change.
                    private Observable<AylaSchedule> updateSchedule(final AylaSchedule aylaSchedule) throws Exception {
                        //复制更新所有定时任务属性(策略)
                        scheduleCopy(aylaSchedule);
                        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                            @Override
                            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                                selfAddRequest2List(getDevice(dsn).updateSchedule(aylaSchedule, new Listener<AylaSchedule>() {
                                    @Override
                                    public void onResponse(AylaSchedule response) {
                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError error) {
                                        emitter.onError(error);
                                    }
                                }));
                            }
                        });
                    }

                    // Updates the schedule, deletes all its actions, then recreates the given
                    // actions, in this order so the fresh actions are not removed by the delete. A
                    // failing action leaves the schedule updated with only the actions created
                    // before the failure.
                    private ObservableSource<AylaSchedule> fullUpdateSchedule(final AylaSchedule aylaSchedule, final List<AylaScheduleAction> aylaScheduleActions) throws Exception {
                        //更新定时任务属性(策略)
                        return updateSchedule(aylaSchedule)
                                .flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
                                    @Override
                                    public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                                        //删除定时任务中所有动作(策略)
                                        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                                            @Override
                                            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                                                selfAddRequest2List(aylaSchedule.deleteAllActions(new Listener<AylaAPIRequest.EmptyResponse>() {
                                                    @Override
                                                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                                        emitter.onNext(aylaSchedule);
                                                        emitter.onComplete();
                                                    }
                                                }, new ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(AylaError error) {
                                                        emitter.onError(error);
                                                    }
                                                }));
                                            }
                                        });
                                    }
                                })
                                .flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
                                    @Override
                                    public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                                        // As in createSchedule, an empty aylaScheduleActions
                                        // leaves zip without sources and the chain completes
                                        // without emitting.
                                        List<Observable<AylaScheduleAction>> observableList = new ArrayList<>();
                                        for (final AylaScheduleAction action : aylaScheduleActions) {
                                            //添加定时任务中指定动作(策略)
                                            observableList.add(SelfObservable.create(new SelfObservableOnSubscribe<AylaScheduleAction>() {
                                                @Override
                                                public void subscribe(final ObservableEmitter<AylaScheduleAction> emitter) throws Exception {
                                                    selfAddRequest2List(aylaSchedule.createAction(action, new Listener<AylaScheduleAction>() {
                                                        @Override
                                                        public void onResponse(AylaScheduleAction response) {
                                                            emitter.onNext(response);
                                                            emitter.onComplete();
                                                        }
                                                    }, new ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(AylaError error) {
                                                            emitter.onError(error);
                                                        }
                                                    }));
                                                }
                                            }));
                                        }
                                        //监视所有动作
                                        return Observable.zip(observableList, new Function<Object[], AylaSchedule>() {
                                            @Override
                                            public AylaSchedule apply(Object[] objects) throws Exception {

                                                return aylaSchedule;
                                            }
                                        });
                                    }
                                });
                    }

                    // Sends the active change in one request; the schedule object already carries
                    // the new active flag and start date set by the caller above.
                    private Observable<AylaSchedule> updateScheduleActive(final AylaSchedule aylaSchedule,
                                                                          final boolean active) {
                        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                            @Override
                            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                                Listener<AylaSchedule> successListener = new Listener<AylaSchedule>() {
                                    @Override
                                    public void onResponse(AylaSchedule response) {
                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    }
                                };
                                ErrorListener errorListener = new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError error) {
                                        emitter.onError(error);
                                    }
                                };
                                // When active, the modified schedule goes through updateSchedule
                                // with its own listeners; otherwise disableSchedule is used, and
                                // only that branch uses successListener and errorListener built
                                // above.
                                selfAddRequest2List(active ?
                                        getDevice(dsn).updateSchedule(aylaSchedule,
                                                new Listener<AylaSchedule>() {
                                                    @Override
                                                    public void onResponse(AylaSchedule response) {
                                                        emitter.onNext(response);
                                                        emitter.onComplete();
                                                    }
                                                },
                                                buildDefaultErrorListener(emitter)) :
                                        getDevice(dsn).disableSchedule(aylaSchedule, successListener, errorListener));
                            }
                        });
                    }

                    // Overwrites the fetched schedule with newAylaSchedule. The four calendar
                    // arrays are copied only when non-null, so a null one keeps the server value,
                    // while every other field, null dates and times included, is copied as is.
                    private void scheduleCopy(final AylaSchedule aylaSchedule) throws Exception {
                        //检查名称是否一致
                        if (!newAylaSchedule.getName().equals(aylaSchedule.getName())) {
                            throw new Exception("schedule.name不一致");
                        }
                        aylaSchedule.setActive(newAylaSchedule.isActive());
                        aylaSchedule.setDisplayName(newAylaSchedule.getDisplayName());
                        aylaSchedule.setDirection(newAylaSchedule.getDirection());
                        aylaSchedule.setInterval(newAylaSchedule.getInterval());
                        aylaSchedule.setDuration(newAylaSchedule.getDuration());
                        if (newAylaSchedule.getDayOccurOfMonth() != null) {
                            aylaSchedule.setDayOccurOfMonth(newAylaSchedule.getDayOccurOfMonth());
                        }
                        if (newAylaSchedule.getMonthsOfYear() != null) {
                            aylaSchedule.setMonthsOfYear(newAylaSchedule.getMonthsOfYear());
                        }
                        if (newAylaSchedule.getDaysOfMonth() != null) {
                            aylaSchedule.setDaysOfMonth(newAylaSchedule.getDaysOfMonth());
                        }
                        if (newAylaSchedule.getDaysOfWeek() != null) {
                            aylaSchedule.setDaysOfWeek(newAylaSchedule.getDaysOfWeek());
                        }
                        aylaSchedule.setUtc(newAylaSchedule.isUtc());
                        aylaSchedule.setEndTimeEachDay(newAylaSchedule.getEndTimeEachDay());
                        aylaSchedule.setStartTimeEachDay(newAylaSchedule.getStartTimeEachDay());
                        aylaSchedule.setEndDate(newAylaSchedule.getEndDate());
                        aylaSchedule.setStartDate(newAylaSchedule.getStartDate());
                    }
                });
    }

    /**
     * Returns null when there is no session or the SDK knows no device with that DSN.
     */
    public static AylaDevice getDevice(String dsn) {
        AylaDeviceManager deviceManager = getAylaDeviceManager();
        if (deviceManager != null) {
            AylaDevice targetDevice = deviceManager.deviceWithDSN(dsn);
            return targetDevice;
        }
        return null;
    }

  /**
   * Without a session an empty new list is returned, so callers can iterate without a null check.
   */
  public static List<AylaDevice> getDevices() {
    AylaDeviceManager deviceManager = getAylaDeviceManager();
    if (deviceManager != null) {
      return deviceManager.getDevices();
    }
    return new ArrayList<>();
  }

  /**
   * Owners of node devices get a factory reset, a two-second pause and then unregisterDevice; if
   * that unregister fails, the device is removed from the local manager and the error becomes 0.
   * Everyone else goes straight to unregisterDevice, whose errors pass through. An unknown DSN
   * makes fromCallable return null, which RxJava 2 reports as a NullPointerException error.
   */
  public static Observable<?> removeDevice(final String dsn) {
    return Observable.fromCallable(new Callable<AylaDevice>() {
      @Override
      public AylaDevice call() throws Exception {
        return getDevice(dsn);
      }
    }).flatMap(new Function<AylaDevice, ObservableSource<?>>() {
      @Override
      public ObservableSource<?> apply(final AylaDevice aylaDevice) throws Exception {
        if (aylaDevice.amOwner() && aylaDevice instanceof AylaDeviceNode) {//可以恢复出厂设置再移除
          return factoryReset(aylaDevice).flatMap(new Function<Object, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Object o) throws Exception {
              // The pause follows a successful reset; a failed reset ends the chain with its error
              // and no unregister is attempted.
              return Observable.timer(2, TimeUnit.SECONDS);
            }
          }).flatMap(new Function<Object, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Object o) throws Exception {
              return unregisterDevice(dsn).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                  getAylaDeviceManager().removeDevice(aylaDevice);
                }
              }).onErrorReturnItem(0);
            }
          });
        } else {//只能注销设备
          // Non-node devices and non-owners cannot be reset here, so only the unregister or share
          // removal runs.
          return unregisterDevice(aylaDevice.getDsn());
        }
      }
    });
  }

  /**
   * Owners unregister the device in the cloud. Non-owners instead look for a received share whose
   * resource ID equals the DSN, delete it and then remove the device from the local manager;
   * without such a share they get an error and the local list stays as it was.
   */
  private static Observable<Object> unregisterDevice(final String dsn) {
    return Observable.fromCallable(new Callable<AylaDevice>() {
      @Override
      public AylaDevice call() throws Exception {
        return getDevice(dsn);
      }
    }).flatMap(new Function<AylaDevice, ObservableSource<?>>() {
      @Override
      public ObservableSource<?> apply(final AylaDevice device) throws Exception {
        // The owner branch emits 0 after the cloud unregister and does not touch the local device
        // manager itself.
        if (device.amOwner()) {
          return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
              selfAddRequest2List(device.unregister(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                @Override
                public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                  emitter.onNext(0);
                  emitter.onComplete();
                }
              }, LarkDeviceManager.buildDefaultErrorListener(emitter)));
            }
          });
        }
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaShare[]>() {
          @Override
          public void subscribe(final ObservableEmitter<AylaShare[]> emitter) throws Exception {
            selfAddRequest2List(LarkSessionManager.getAylaSessionManager().fetchReceivedShares(new Response.Listener<AylaShare[]>() {
              @Override
              public void onResponse(AylaShare[] aylaShareArray) {
                emitter.onNext(aylaShareArray);
                emitter.onComplete();
              }
            }, buildDefaultErrorListener(emitter)));
          }
        }).flatMap(new Function<AylaShare[], ObservableSource<AylaShare>>() {
          @Override
          public ObservableSource<AylaShare> apply(AylaShare[] shares) throws Exception {
            // The first matching share wins; e.g. two received shares for the same DSN delete only
            // the first.
            for (AylaShare share : shares) {
              if (share.getResourceId().equals(device.getDsn())) {
                return Observable.just(share);
              }
            }
            return Observable.error(new Throwable("\u975e\u6cd5\u8bbe\u5907\uff0c\u4e0d\u80fd\u79fb\u9664"));
          }
        }).flatMap(new Function<AylaShare, ObservableSource<?>>() {
          @Override
          public ObservableSource<?> apply(final AylaShare aylaShare) throws Exception {
            return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
              @Override
              public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                selfAddRequest2List(LarkSessionManager.getAylaSessionManager().deleteShare(aylaShare.getId(), new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                  @Override
                  public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                    emitter.onNext(0);
                    emitter.onComplete();
                  }
                }, buildDefaultErrorListener(emitter)));
              }
            });
          }
        }).doOnNext(new Consumer<Object>() {
          @Override
          public void accept(Object o) throws Exception {
            // Runs only after deleteShare succeeded, so a failed delete leaves the device in the
            // local list.
            getAylaDeviceManager().removeDevice(device);
          }
        });
      }
    });
  }

  /**
   * Deletes all schedules and owned shares in parallel, for DSNs starting with VD also deletes the
   * datum Lark_Zip_VD_ plus the DSN, then factory resets and unregisters. zip emits after both
   * cleanups have emitted, so a failure in either stops the reset before factoryReset.
   */
  public static Observable<Object> resetDevice(final String dsn) {
    return Observable.zip(deleteAllSchedule(dsn), removeAllShare(dsn), new BiFunction<Object, Object, AylaDevice>() {
      @Override
      public AylaDevice apply(Object o1, Object o2) throws Exception {
        return getDevice(dsn);
      }
    }).flatMap(new Function<AylaDevice, ObservableSource<AylaDevice>>() {
      @Override
      public ObservableSource<AylaDevice> apply(final AylaDevice aylaDevice) throws Exception {
        // E.g. DSN VD123 deletes key Lark_Zip_VD_VD123; a failed delete becomes 0 and the reset
        // goes on.
        if (dsn.startsWith("VD")) {
          return deleteDevicePidDatum("Lark_Zip_VD_" + dsn)
              .onErrorReturnItem(0).map(new Function<Integer, AylaDevice>() {
                @Override
                public AylaDevice apply(Integer integer) throws Exception {
                  return aylaDevice;
                }
              });
        }
        return Observable.just(aylaDevice);
      }
    }).flatMap(new Function<AylaDevice, ObservableSource<?>>() {
      @Override
      public ObservableSource<?> apply(AylaDevice device) throws Exception {
        // factoryReset emits 0 on success, and only then does unregisterDevice run.
        return factoryReset(device);
      }
    }).flatMap(new Function<Object, ObservableSource<?>>() {
      @Override
      public ObservableSource<?> apply(Object o) throws Exception {
        return unregisterDevice(dsn);
      }
    });
  }

  /**
   * Asks the SDK to factory reset the device and emits 0 on success; errors go through
   * buildDefaultErrorListener.
   */
  private static Observable<Object> factoryReset(final AylaDevice aylaDevice) {
    return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
      @Override
      public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
        selfAddRequest2List(aylaDevice.factoryReset(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
          @Override
          public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
            emitter.onNext(0);
            emitter.onComplete();
          }
        }, buildDefaultErrorListener(emitter)));
      }
    });
  }

  /**
   * One fetch of every schedule on the device; the array is emitted once and the stream completes.
   */
  public static Observable<AylaSchedule[]> getSchedules(final String dsn) {
    return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule[]>() {
      @Override
      public void subscribe(final ObservableEmitter<AylaSchedule[]> emitter) throws Exception {
        selfAddRequest2List(LarkDeviceManager.getDevice(dsn).fetchSchedules(new Response.Listener<AylaSchedule[]>() {
          @Override
          public void onResponse(AylaSchedule[] aylaSchedules) {
            emitter.onNext(aylaSchedules);
            emitter.onComplete();
          }
        }, LarkDeviceManager.buildDefaultErrorListener(emitter)));
      }
    });
  }

  /**
   * Emits the first schedule whose name equals scheduleName; with no match the map function
   * returns null, which RxJava 2 turns into a NullPointerException error, so callers such as
   * deleteSchedule end with that error.
   */
  public static Observable<AylaSchedule> getSchedule(final String dsn, final String scheduleName) {
    return getSchedules(dsn).map(new Function<AylaSchedule[], AylaSchedule>() {
      @Override
      public AylaSchedule apply(AylaSchedule[] aylaSchedules) throws Exception {
        for (AylaSchedule schedule : aylaSchedules) {
          if (schedule.getName().equals(scheduleName)) {
            return schedule;
          }
        }
        return null;
      }
    });
  }

  /**
   * Pairs the named schedule with its actions as {AylaSchedule, AylaScheduleAction[]}, fetching
   * actions only after the schedule lookup succeeded.
   */
  public static Observable<Object[]> getScheduleFull(final String dsn, final String scheduleName) {
    return getSchedule(dsn, scheduleName).concatMap(new Function<AylaSchedule, ObservableSource<Object[]>>() {
      @Override
      public ObservableSource<Object[]> apply(final AylaSchedule aylaSchedule) throws Exception {
        return getScheduleActions(aylaSchedule).map(new Function<AylaScheduleAction[], Object[]>() {
          @Override
          public Object[] apply(AylaScheduleAction[] aylaScheduleActions) throws Exception {
            return new Object[]{aylaSchedule, aylaScheduleActions};
          }
        });
      }
    });
  }

  /**
   * Fetches the actions of one schedule object and emits the array once.
   */
  public static Observable<AylaScheduleAction[]> getScheduleActions(final AylaSchedule aylaSchedule) {
    return SelfObservable.create(new SelfObservableOnSubscribe<AylaScheduleAction[]>() {
      @Override
      public void subscribe(final ObservableEmitter<AylaScheduleAction[]> emitter) throws Exception {
        selfAddRequest2List(aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
          @Override
          public void onResponse(AylaScheduleAction[] aylaScheduleActions) {
            emitter.onNext(aylaScheduleActions);
            emitter.onComplete();
          }
        }, LarkDeviceManager.buildDefaultErrorListener(emitter)));
      }
    });
  }

  /**
   * Fetches schedules named prefix plus one digit 0 to 4, loads each one's actions in turn, and
   * emits a single list of {schedule, actions} pairs sorted by daily start time.
   */
  public static Observable<List<Object[]>> getSchedules(final String dsn, final String schedulePrefix) {
    return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
      @Override
      public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
        selfAddRequest2List(LarkDeviceManager.getDevice(dsn).fetchSchedules(new Response.Listener<AylaSchedule[]>() {
          @Override
          public void onResponse(AylaSchedule[] aylaSchedules) {
            for (AylaSchedule schedule : aylaSchedules) {
              // The prefix is placed into the regex unescaped; e.g. "sch" matches sch0 to sch4 but
              // not sch_0 or sch10.
              if (schedule.getName().matches("^" + schedulePrefix + "[0-4]" + "$")) {
                emitter.onNext(schedule);
              }
            }
            emitter.onComplete();
          }
        }, LarkDeviceManager.buildDefaultErrorListener(emitter)));
      }
    }).concatMap(new Function<AylaSchedule, ObservableSource<Object[]>>() {
      // concatMap fetches actions one schedule at a time, in fetch order; sorting afterwards
      // decides the final order.
      @Override
      public ObservableSource<Object[]> apply(final AylaSchedule aylaSchedule) throws Exception {
        return getScheduleActions(aylaSchedule).map(new Function<AylaScheduleAction[], Object[]>() {
          @Override
          public Object[] apply(AylaScheduleAction[] aylaScheduleActions) throws Exception {
            return new Object[]{aylaSchedule, aylaScheduleActions};
          }
        });
      }
    }).toSortedList(new Comparator<Object[]>() {
      @Override
      public int compare(Object[] o1, Object[] o2) {
        AylaSchedule schedule1 = (AylaSchedule) o1[0];
        AylaSchedule schedule2 = (AylaSchedule) o2[0];
        // Sorts on the startTimeEachDay strings, so "08:00:00" comes before "18:00:00"; string
        // order equals time order for zero-padded times, and a null start time throws inside the
        // comparator.
        return schedule1.getStartTimeEachDay().compareTo(schedule2.getStartTimeEachDay());
      }
    }).flatMapObservable(new Function<List<Object[]>, ObservableSource<List<Object[]>>>() {
      @Override
      public ObservableSource<List<Object[]>> apply(List<Object[]> objects) throws Exception {
        return Observable.just(objects);
      }
    });
  }

  /**
   * Creates a one-shot schedule that fires after an hour:minute delay from now and writes one
   * property value. Start and end date and start and end daily time are the same instant, in local
   * time (not UTC), with direction input.
   */
  public static Observable<AylaSchedule> createCountdownSchedule(final String dsn, final String scheduleName,
                                                                 final String time, final String propertyName, final String propertyValue, final boolean active) {
    return Observable.fromCallable(new Callable<AylaSchedule>() {
      @Override
      public AylaSchedule call() throws Exception {
        AylaSchedule schedule = new AylaSchedule();
        schedule.setName(scheduleName);
        schedule.setDirection("input");
        return schedule;
      }
    }).map(new Function<AylaSchedule, AylaSchedule>() {
      @Override
      public AylaSchedule apply(AylaSchedule schedule) throws Exception {
        // E.g. time "1:30" at 10:00:00 gives startAt 11:30:00; hour * 60 * 60 * 1000 is int
        // arithmetic, which stays in range up to 596 hours and overflows from 597.
        String[] timeSplit = time.split(":");
        int hour = Integer.parseInt(timeSplit[0]);
        int minutes = Integer.parseInt(timeSplit[1]);
        Date startAt = new Date(System.currentTimeMillis() + hour * 60 * 60 * 1000 + minutes * 60 * 1000);
        String startDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startAt);
        // The text after the space in the formatted date is HH:mm:ss, e.g. "11:30:00", which
        // becomes both daily times.
        String startTimeEachDay = startDateStr.substring(startDateStr.indexOf(" ") + 1);
        schedule.setStartDate(startAt);
        schedule.setStartTimeEachDay(startTimeEachDay);
        schedule.setEndDate(startAt);
        schedule.setEndTimeEachDay(startTimeEachDay);
        // setActive(true) is followed by setActive(active), so the caller's flag decides.
        schedule.setActive(true);
        schedule.setUtc(false);
        schedule.setActive(active);
        return schedule;
      }
    }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
      @Override
      public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
          @Override
          public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
            selfAddRequest2List(LarkDeviceManager.getDevice(dsn).createSchedule(aylaSchedule,
                new Response.Listener<AylaSchedule>() {
                  @Override
                  public void onResponse(AylaSchedule schedule) {
                    emitter.onNext(schedule);
                    emitter.onComplete();
                  }
                }, LarkDeviceManager.buildDefaultErrorListener(emitter)));
          }
        });
      }
    }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
      @Override
      public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
        AylaScheduleAction action = new AylaScheduleAction();
        action.setActive(true);
        action.setName(propertyName);
        action.setType("SchedulePropertyAction");
        // The base type comes from the device's own property, so propertyName must exist on the
        // device or this throws NullPointerException.
        String baseType = LarkDeviceManager.getDevice(dsn).getProperty(propertyName).getBaseType();
        action.setBaseType(baseType);
        action.setActive(true);
        // For boolean properties any non-zero number becomes "1", e.g. "2" or "0.5" give "1" and
        // "0.0" gives "0"; a non-numeric value throws NumberFormatException.
        if ("boolean".equals(baseType)) {
          if (Double.parseDouble(propertyValue) == 0) {
            action.setValue("0");
          } else {
            action.setValue("1");
          }
        } else {
          action.setValue(propertyValue);
        }
        action.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
        return LarkDeviceManager.sendScheduleAction(aylaSchedule, action).map(new Function<AylaScheduleAction, AylaSchedule>() {
          @Override
          public AylaSchedule apply(AylaScheduleAction aylaScheduleAction) throws Exception {
            return aylaSchedule;
          }
        });
      }
    });
  }

  /**
   * Reuses the named schedule: deletes its actions, resets timing to now plus the delay exactly as
   * createCountdownSchedule does, sends the update, then adds the single property action. This
   * path sets the schedule active with no caller flag.
   */
  public static Observable<AylaSchedule> updateCountdownSchedule(final String dsn, final String scheduleName,
                                                                 final String time, final String propertyName, final String propertyValue) {
    return getSchedule(dsn, scheduleName).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
      @Override
      public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
          @Override
          public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
            // Actions are deleted before the new timing is sent, so a failure in a later step
            // leaves the schedule without actions.
            selfAddRequest2List(aylaSchedule.deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
              @Override
              public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                emitter.onNext(aylaSchedule);
                emitter.onComplete();
              }
            }, LarkDeviceManager.buildDefaultErrorListener(emitter)));
          }
        });
      }
    }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
      @Override
      public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
        String[] timeSplit = time.split(":");
        int hour = Integer.parseInt(timeSplit[0]);
        int minutes = Integer.parseInt(timeSplit[1]);
        // Same delay arithmetic as creation, e.g. "0:45" at 09:20:00 gives 10:05:00.
        Date startAt = new Date(System.currentTimeMillis() + hour * 60 * 60 * 1000 + minutes * 60 * 1000);
        String startDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startAt);
        String startTimeEachDay = startDateStr.substring(startDateStr.indexOf(" ") + 1);
        aylaSchedule.setStartDate(startAt);
        aylaSchedule.setStartTimeEachDay(startTimeEachDay);
        aylaSchedule.setEndDate(startAt);
        aylaSchedule.setEndTimeEachDay(startTimeEachDay);
        aylaSchedule.setActive(true);
        aylaSchedule.setUtc(false);
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
          @Override
          public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
            selfAddRequest2List(LarkDeviceManager.getDevice(dsn).updateSchedule(aylaSchedule,
                new Response.Listener<AylaSchedule>() {
                  @Override
                  public void onResponse(AylaSchedule schedule) {
                    emitter.onNext(schedule);
                    emitter.onComplete();
                  }
                }, LarkDeviceManager.buildDefaultErrorListener(emitter)));
          }
        });
      }
    }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
      @Override
      public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
        AylaScheduleAction action = new AylaScheduleAction();
        action.setActive(true);
        action.setName(propertyName);
        action.setType("SchedulePropertyAction");
        String baseType = LarkDeviceManager.getDevice(dsn).getProperty(propertyName).getBaseType();
        action.setBaseType(baseType);
        action.setActive(true);
        if ("boolean".equals(baseType)) {
          if (Double.parseDouble(propertyValue) == 0) {
            action.setValue("0");
          } else {
            action.setValue("1");
          }
        } else {
          action.setValue(propertyValue);
        }
        action.setScheduleActionFirePoint(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
        return LarkDeviceManager.sendScheduleAction(aylaSchedule, action).map(new Function<AylaScheduleAction, AylaSchedule>() {
          @Override
          public AylaSchedule apply(AylaScheduleAction aylaScheduleAction) throws Exception {
            return aylaSchedule;
          }
        });
      }
    });
  }

    /**
     * Finds a slot among prefix0 to prefix4: the first missing name gets a new schedule through
     * createNormalSchedule1; when all five exist, the first one answering with no actions is
     * reused through updateNormalSchedule. The whole chain subscribes on the io scheduler.
     */
    public static Observable createNormalSchedule(String dsn, String schedulePrefix, AylaScheduleAction[] actions, String actionName, String timeEachDay, int[] weekArray, boolean onOff, boolean active)
    {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
            @Override
            public void subscribe(ObservableEmitter<AylaSchedule> emitter) throws Exception {
                selfAddRequest2List(getDevice(dsn).fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        for (AylaSchedule schedule : response) {
                            // Only names that are exactly the prefix followed by a single digit 0
                            // to 4 are kept.
                            if(schedule.getName().matches("^" + schedulePrefix + "[0-4]$")){
                                emitter.onNext(schedule);
                            }
                        }
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter)));
            }
        })
                .toSortedList(new Comparator<AylaSchedule>() {
                    // Sorting by name makes the slot scan and the reuse candidates run in order,
                    // e.g. sch0 before sch3.
                    @Override
                    public int compare(AylaSchedule schedule, AylaSchedule t1) {
                        return schedule.getName().compareTo(t1.getName());
                    }
                })
                .flatMapObservable(new Function<List<AylaSchedule>, ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(final List<AylaSchedule> aylaScheduleList) throws Exception {
                        // scheduleName[0] is the chosen slot and scheduleName[1] a flag: "0" for a
                        // fresh slot and "1" for reusing a full set.
                        final String[] scheduleName = new String[2];
                        // Fewer than five matches means at least one of the five names is free;
                        // e.g. existing sch0 and sch2 pick sch1.
                        if(aylaScheduleList.size() < 5) {
                            List<String> list1 = new ArrayList<>();
                            for (AylaSchedule schedule : aylaScheduleList) {
                                list1.add(schedule.getName());
                            }
                            for (int i = 0; i < 5; i++) {
                                String schedule = schedulePrefix + i;
                                if (!list1.contains(schedule)) {
                                    scheduleName[0] = schedule;
                                    //未达到上线
                                    scheduleName[1] = "0";
                                    break;
                                }
                            }
                            // With fewer than five matches at most four of the five names are
                            // present, so this error branch is not reached in practice by that
                            // count.
                            if(StringUtils.isEmpty(scheduleName[0])){
                                return Observable.error(new Throwable());
                            }
                            return Observable.just(scheduleName);
                        } else {
                            return SelfObservable.create(new SelfObservableOnSubscribe<String[]>() {
                                @Override
                                public void subscribe(final ObservableEmitter<String[]> emitter) throws Exception {
                                    // Only schedules that answer with actions increment responded,
                                    // so the error fires when every reused candidate reported
                                    // actions.
                                    final int[] responded = new int[]{0};
                                    for (int i = 0; i < aylaScheduleList.size(); i++) {
                                        final AylaSchedule aylaSchedule = aylaScheduleList.get(i);
                                        selfAddRequest2List(aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                                            @Override
                                            public void onResponse(AylaScheduleAction[] response) {
                                                // The first empty schedule to answer is chosen,
                                                // which follows answer order rather than name order.
                                                if(response.length <= 0) {
                                                    scheduleName[0] = aylaSchedule.getName();
                                                    //已达到上限
                                                    scheduleName[1] = "1";
                                                    emitter.onNext(scheduleName);
                                                    emitter.onComplete();
                                                } else if(++responded[0] == aylaScheduleList.size()) {
                                                    emitter.onError(new Throwable("不存在无效schedule"));
                                                }
                                            }
                                        }, buildDefaultErrorListener(emitter)));
                                    }
                                }
                            });
                        }
                    }
                })
                .flatMap(new Function<String[], ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(String[] strings) throws Exception {
                        // "1" rewrites the reused slot; "0" creates the fresh one with the
                        // caller's active flag.
                        if(strings[1].equals("1")) {
                            Log.e("update==", "schedule" + dsn);
                            return updateNormalSchedule(dsn, timeEachDay, weekArray, strings[0], actions);
                        } else {
                            return createNormalSchedule1(dsn, strings[0], actions, actionName, timeEachDay, weekArray, onOff, active);
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Creates the named schedule for a daily time and optional weekdays, then its actions.
     * Weekdays give an open-ended repeating schedule with a null end date; no weekdays give a
     * one-off whose end date equals its start date. If any action fails, the schedule is deleted
     * again and the chain errors with a message reporting whether that delete worked.
     */
    public static Observable<Object> createNormalSchedule1(final String dsn, final String scheduleName, final AylaScheduleAction[] actions, String actionName, final String timeEachDay, final int[] weekArray, boolean onOff, boolean active) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                AylaSchedule aylaSchedule = new AylaSchedule();
                aylaSchedule.setName(scheduleName);
                // Sets startTimeEachDay and picks today or tomorrow; the end time each day equals
                // the start time, so the schedule fires at one instant.
                updateScheduleStartDate(aylaSchedule, timeEachDay);
                aylaSchedule.setEndTimeEachDay(timeEachDay);
                if(weekArray != null && weekArray.length > 0 ) {
                    aylaSchedule.setEndDate(null);
                } else {
                    aylaSchedule.setEndDate(aylaSchedule.getStartDate());
                }
                aylaSchedule.setUtc(false);
                aylaSchedule.setDaysOfWeek(weekArray);
                aylaSchedule.setDirection("input");
                aylaSchedule.setActive(active);
                selfAddRequest2List(getDevice(dsn).createSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                    @Override
                    public void onResponse(AylaSchedule response) {
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter)));
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                List<Observable<?>> actionObservables = new ArrayList<>();
                // Each action is created as its own request and zipped; an empty actions array
                // leaves zip without sources, so nothing is emitted.
                for (AylaScheduleAction action : actions){
                    actionObservables.add(sendScheduleAction(aylaSchedule, action));
                }
                return Observable.zip(actionObservables, new Function<Object[], AylaSchedule>() {
                    @Override
                    public AylaSchedule apply(Object[] objects) throws Exception {
                        return aylaSchedule;
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends AylaSchedule>>() {
                    @Override
                    public ObservableSource<? extends AylaSchedule> apply(Throwable throwable) throws Exception {
                        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                            @Override
                            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                                selfAddRequest2List(getDevice(dsn).deleteSchedule(aylaSchedule, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                    @Override
                                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                        emitter.onError(new Throwable("创建actions失败，schedule删除成功"));
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError error) {
                                        emitter.onError(new Throwable("创建actions失败，schedule删除失败"));
                                    }
                                }));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Rewrites an existing slot: clears its actions, resets daily time, weekdays and dates as
     * createNormalSchedule1 does but forces it active, sends the update, then recreates the
     * actions in parallel and emits 0 when all succeed.
     */
    public static Observable<Object> updateNormalSchedule(final String dsn, final String timeEachDay, final int[] weekArray, String scheduleName, final AylaScheduleAction[] actions) {
        return getSchedule(dsn, scheduleName).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        selfAddRequest2List(aylaSchedule.deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                emitter.onNext(aylaSchedule);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter)));
                    }
                });
            }
        }).map(new Function<AylaSchedule, AylaSchedule>() {
            @Override
            public AylaSchedule apply(AylaSchedule schedule) throws Exception {
                // Start date is recomputed from timeEachDay, so a reused slot whose time is
                // already past today starts tomorrow.
                updateScheduleStartDate(schedule, timeEachDay);
                schedule.setEndTimeEachDay(timeEachDay);
                if(weekArray != null && weekArray.length > 0) {
                    schedule.setEndDate(null);
                } else {
                    schedule.setEndDate(schedule.getStartDate());
                }
                schedule.setUtc(false);
                schedule.setActive(true);
                schedule.setDaysOfWeek(weekArray);
                schedule.setDirection("input");
                return schedule;
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public Observable<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {

                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        selfAddRequest2List(getDevice(dsn).updateSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(AylaSchedule response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter)));
                    }
                });
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(final AylaSchedule schedule) throws Exception {
                List<Observable<?>> actionObservables = new ArrayList<>();
                for (AylaScheduleAction action : actions){
                    actionObservables.add(sendScheduleAction(schedule, action));
                }
                // The zip result is 0; an empty actions array leaves no sources and the chain
                // completes without emitting.
                return Observable.zip(actionObservables, new Function<Object[], Object>() {
                    @Override
                    public Object apply(Object[] objects) throws Exception {
                        return 0;
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Creates one action on the schedule and emits the server's copy; errors pass through as
     * onError.
     */
    private static Observable<AylaScheduleAction> sendScheduleAction(final AylaSchedule aylaSchedule, final AylaScheduleAction aylaScheduleAction) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaScheduleAction>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaScheduleAction> emitter) throws Exception {
                selfAddRequest2List(aylaSchedule.createAction(aylaScheduleAction, new Response.Listener<AylaScheduleAction>() {
                    @Override
                    public void onResponse(AylaScheduleAction response) {
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                }));
            }
        });
    }

    /**
     * Creates a repeating looper schedule in the first free sch_N slot, running from startTime to
     * endTime each day on the given weekdays with the given duration and interval, and adds a
     * Switch_Control on-at-start and off-at-end pair. All five slots taken gives an error; a
     * failing action deletes the schedule and errors.
     */
    public static Observable createLooperSchedule2(final String dsn, final String startTime, final String endTime, final int duration, final int interval, final int[] weekArray, final boolean active) {
        return Observable.create(new ObservableOnSubscribe<AylaSchedule>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                getDevice(dsn).fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        // A null or empty answer skips the loop and completes, which the sorted
                        // list turns into an empty list and the first slot, sch_0.
                        if(response != null && response.length > 0) {
                            for (AylaSchedule schedule : response) {
                                if(schedule.getName().matches("^sch_[0-4]$")){
                                    emitter.onNext(schedule);
                                }
                            }
                        }
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter));
            }
        })
                .toSortedList(new Comparator<AylaSchedule>() {
                    @Override
                    public int compare(AylaSchedule schedule, AylaSchedule t1) {
                        return schedule.getName().compareTo(t1.getName());
                    }
                })
                .flatMapObservable(new Function<List<AylaSchedule>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(List<AylaSchedule> list) throws Exception {
                        String scheduleName = null;
                        // With five matches scheduleName stays null and the error below fires;
                        // empty slots are not reused here as createNormalSchedule does.
                        if(list.size()<LOOPER_SCHEDULE_NAME.length) {
                            List<String> list1 = new ArrayList<>();
                            for (AylaSchedule schedule : list) {
                                list1.add(schedule.getName());
                            }
                            for (int i = 0; i < LOOPER_SCHEDULE_NAME.length; i++) {
                                if (!list1.contains(LOOPER_SCHEDULE_NAME[i])) {
                                    scheduleName = LOOPER_SCHEDULE_NAME[i];
                                    break;
                                }
                            }
                        }
                        if(StringUtils.isEmpty(scheduleName)){
                            return Observable.error(new Throwable());
                        }
                        return Observable.just(scheduleName);
                    }
                })
                .flatMap(new Function<String, ObservableSource<AylaSchedule>>() {
                    @Override
                    public ObservableSource<AylaSchedule> apply(final String s) throws Exception {
                        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                            @Override
                            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                                final AylaSchedule aylaSchedule = new AylaSchedule();
                                aylaSchedule.setName(s);
                                // updateScheduleStartDate stores startTime and picks today or
                                // tomorrow from it; the null end date makes the schedule repeat
                                // without end.
                                updateScheduleStartDate(aylaSchedule, startTime);
                                aylaSchedule.setEndTimeEachDay(endTime);
                                aylaSchedule.setEndDate(null);
                                aylaSchedule.setUtc(false);
                                aylaSchedule.setDaysOfWeek(weekArray);
                                aylaSchedule.setDuration(duration);
                                aylaSchedule.setInterval(interval);
                                aylaSchedule.setDirection("input");
                                aylaSchedule.setActive(active);
                                selfAddRequest2List(getDevice(dsn).createSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                                    @Override
                                    public void onResponse(AylaSchedule response) {
                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    }
                                }, buildDefaultErrorListener(emitter)));
                            }
                        });

                    }
                }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
                    @Override
                    public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                        List<Observable<?>> actionObservables = new ArrayList<>();
                        // AtStart writes "1" and AtEnd writes "0"; both requests are sent at once
                        // and zipped.
                        AylaScheduleAction attAction = buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
                        attAction.setActive(true);
                        attAction.setValue("1");
                        AylaScheduleAction tttAction = buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
                        tttAction.setActive(true);
                        tttAction.setValue("0");
                        actionObservables.add(sendScheduleAction(aylaSchedule, attAction));
                        actionObservables.add(sendScheduleAction(aylaSchedule, tttAction));
                        return Observable.zip(actionObservables, new Function<Object[], AylaSchedule>() {
                            @Override
                            public AylaSchedule apply(Object[] objects) throws Exception {
                                return aylaSchedule;
                            }
                        }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends AylaSchedule>>() {
                            @Override
                            public ObservableSource<? extends AylaSchedule> apply(Throwable throwable) throws Exception {
                                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                                    @Override
                                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                                        selfAddRequest2List(getDevice(dsn).deleteSchedule(aylaSchedule, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                            @Override
                                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                                emitter.onError(new Throwable("创建actions失败，schedule删除成功"));
                                            }
                                        }, new ErrorListener() {
                                            @Override
                                            public void onErrorResponse(AylaError error) {
                                                emitter.onError(new Throwable("创建actions失败，schedule删除失败"));
                                            }
                                        }));
                                    }
                                });
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Older looper flow. With fewer than five sch_N schedules it creates one in the first free
     * slot; otherwise it checks each schedule's action count and reuses the lowest-named one whose
     * count is not 2. The chosen schedule then has its actions cleared and receives an on-at-start
     * and an off-at-end switch action, one after the other.
     */
    @Deprecated
    public static Observable<Object> createLooperSchedule(final String dsn, final String startTime, final String endTime,
                                                                final int duration, final int interval, final int[] weekArray, final boolean active) {

        // Filled by the fetch and action-count stages and read by later stages of the same chain.
        final List<AylaSchedule> all_SCH_schedule = new ArrayList<>();
        final List<AylaSchedule> error_SCH_schedule = new ArrayList<>();

        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {

                AylaDevice device = getDevice(dsn);
                device.fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        if (response != null && response.length > 0) {
                            for (AylaSchedule schedule : response) {
                                if (schedule.getName().matches("^sch_[0-4]$")) {
                                    all_SCH_schedule.add(schedule);
                                }
                            }
                        }
                        // The list is emitted only as a trigger; the next stage reads
                        // all_SCH_schedule directly.
                        emitter.onNext(all_SCH_schedule);
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter));
            }
        }).flatMap(new Function<Object, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(Object o) throws Exception {
                if (all_SCH_schedule.size() < LOOPER_SCHEDULE_NAME.length) {
                    Collections.sort(all_SCH_schedule, new Comparator<AylaSchedule>() {
                        @Override
                        public int compare(AylaSchedule o1, AylaSchedule o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    List<String> existingNames = new ArrayList<>();
                    for (AylaSchedule schedule : all_SCH_schedule) {
                        existingNames.add(schedule.getName());
                    }
                    // first looper schedule name that is not taken yet
                    String freeName = null;
                    for (int i = 0; i < LOOPER_SCHEDULE_NAME.length; i++) {
                        if (!existingNames.contains(LOOPER_SCHEDULE_NAME[i])) {
                            freeName = LOOPER_SCHEDULE_NAME[i];
                            break;
                        }
                    }
                    final String finalScheduleName = freeName;
                    return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                        @Override
                        public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {

                            AylaSchedule newSchedule = new AylaSchedule();
                            newSchedule.setName(finalScheduleName);
                            // startTimeEachDay is set from startTime while the date is chosen from
                            // endTime; e.g. at 20:00 a 18:00 to 22:00 window starts today and an
                            // 08:00 to 12:00 window starts tomorrow.
                            newSchedule.setStartTimeEachDay(startTime);
                            updateLopperScheduleStartDate(newSchedule, endTime);
                            newSchedule.setEndTimeEachDay(endTime);
                            // Weekdays make it open-ended; without weekdays the end date equals
                            // the start date, a single day.
                            if (weekArray != null && weekArray.length > 0) {
                                newSchedule.setEndDate(null);
                            } else {
                                newSchedule.setEndDate(newSchedule.getStartDate());
                            }
                            newSchedule.setUtc(false);
                            newSchedule.setDaysOfWeek(weekArray);
                            newSchedule.setDuration(duration);
                            newSchedule.setInterval(interval);
                            newSchedule.setDirection("input");
                            newSchedule.setActive(active);

                            selfAddRequest2List(getDevice(dsn).createSchedule(newSchedule, new Response.Listener<AylaSchedule>() {
                                @Override
                                public void onResponse(AylaSchedule response) {
                                    emitter.onNext(response);
                                    emitter.onComplete();
                                }
                            }, buildDefaultErrorListener(emitter)));
                        }
                    });
                } else {
                    return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {

                        // Starts at the number of schedules and drops once per action answer; it
                        // is read only through getCount, never awaited.
                        final CountDownLatch countDownLatch = new CountDownLatch(all_SCH_schedule.size());

                        @Override
                        public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {

                            for (final AylaSchedule aylaSchedule : all_SCH_schedule) {
                                selfAddRequest2List(aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                                    @Override
                                    public void onResponse(AylaScheduleAction[] response) {
                                        // Any count other than 2 marks the schedule as not holding
                                        // the on/off pair, so it becomes a reuse candidate.
                                        if (response.length != 2) {
                                            error_SCH_schedule.add(aylaSchedule);
                                        }

                                        countDownLatch.countDown();
                                        // handleCountDown emits 0 and completes once the count
                                        // reaches zero.
                                        handleCountDown(emitter);
                                    }
                                }, buildDefaultErrorListener(emitter)));
                            }

                            // Covers answers that all arrived while the loop above was still
                            // sending requests.
                            handleCountDown(emitter);
                        }

                        private synchronized void handleCountDown(ObservableEmitter<Object> emitter) {
                            if (countDownLatch.getCount() == 0 && !emitter.isDisposed()) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        }
                    }).flatMap(new Function<Object, ObservableSource<AylaSchedule>>() {
                        @Override
                        public ObservableSource<AylaSchedule> apply(Object o) throws Exception {

                            // No schedule with a wrong action count means no slot can be reused,
                            // so the chain errors.
                            if (error_SCH_schedule.size() == 0) {
                                return Observable.error(new Throwable("schedule \u6570\u91cf\u9519\u8bef"));
                            }
                            // Also errors when at least five schedules hold the full pair; e.g.
                            // five schedules with one incomplete give 5 - 1 = 4, which passes.
                            if (all_SCH_schedule.size() - error_SCH_schedule.size() >= LOOPER_SCHEDULE_NAME.length) {
                                return Observable.error(new Throwable("schedule \u6570\u91cf\u9519\u8bef"));
                            }

                            Collections.sort(error_SCH_schedule, new Comparator<AylaSchedule>() {
                                @Override
                                public int compare(AylaSchedule o1, AylaSchedule o2) {
                                    return o1.getName().compareTo(o2.getName());
                                }
                            });

                            // reuse the first schedule whose actions are incomplete
                            final AylaSchedule aylaSchedule = error_SCH_schedule.get(0);
                            return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {

                                    // Same start time, end-time-based date and weekday rules as
                                    // the new-schedule branch, but sent with updateSchedule to
                                    // keep the reused slot.
                                    aylaSchedule.setStartTimeEachDay(startTime);
                                    updateLopperScheduleStartDate(aylaSchedule, endTime);
                                    aylaSchedule.setEndTimeEachDay(endTime);
                                    if (weekArray != null && weekArray.length > 0) {
                                        aylaSchedule.setEndDate(null);
                                    } else {
                                        aylaSchedule.setEndDate(aylaSchedule.getStartDate());
                                    }
                                    aylaSchedule.setUtc(false);
                                    aylaSchedule.setDaysOfWeek(weekArray);
                                    aylaSchedule.setDuration(duration);
                                    aylaSchedule.setInterval(interval);
                                    aylaSchedule.setDirection("input");
                                    aylaSchedule.setActive(active);

                                    selfAddRequest2List(getDevice(dsn).updateSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                                        @Override
                                        public void onResponse(AylaSchedule response) {
                                            emitter.onNext(response);
                                            emitter.onComplete();
                                        }
                                    }, buildDefaultErrorListener(emitter)));
                                }
                            });
                        }
                    });
                }
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        // Clearing actions first leaves the schedule with exactly the two new
                        // actions when both creations succeed.
                        selfAddRequest2List(aylaSchedule.deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                emitter.onNext(aylaSchedule);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter)));
                    }
                });
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {

                        AylaScheduleAction openScheduleAction = buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
                        openScheduleAction.setActive(true);
                        openScheduleAction.setValue("1");

                        final AylaScheduleAction closeScheduleAction = buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
                        closeScheduleAction.setActive(true);
                        closeScheduleAction.setValue("0");

                        // The off action is requested only inside the on action's success
                        // listener, so the two are created in order and the off action's answer is
                        // what gets emitted.
                        aylaSchedule.createAction(openScheduleAction, new Response.Listener<AylaScheduleAction>() {
                            @Override
                            public void onResponse(AylaScheduleAction openActionResponse) {
                                aylaSchedule.createAction(closeScheduleAction, new Response.Listener<AylaScheduleAction>() {
                                    @Override
                                    public void onResponse(AylaScheduleAction closeActionResponse) {
                                        emitter.onNext(closeActionResponse);
                                        emitter.onComplete();
                                    }
                                }, buildDefaultErrorListener(emitter));
                            }
                        }, buildDefaultErrorListener(emitter));
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Rewrites a named looper schedule: clears its actions, sets start and end times, weekdays,
     * duration and interval with the date chosen from endTime, forces it active, sends it, then
     * adds the on/off switch pair in parallel.
     */
    public static Observable updateLooperSchedule(final String dsn, final String startTime, final String endTime,
                                                        final int duration, final int interval, final int[] weekArray, final String scheduleName) {
        return getSchedule(dsn, scheduleName).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        selfAddRequest2List(aylaSchedule.deleteAllActions(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                emitter.onNext(aylaSchedule);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter)));
                    }
                });
            }
        }).map(new Function<AylaSchedule, AylaSchedule>() {
            @Override
            public AylaSchedule apply(AylaSchedule aylaSchedule) throws Exception {
                aylaSchedule.setStartTimeEachDay(startTime);
                updateLopperScheduleStartDate(aylaSchedule, endTime);
                aylaSchedule.setEndTimeEachDay(endTime);
                if (weekArray != null && weekArray.length > 0) {
                    aylaSchedule.setEndDate(null);
                } else {
                    aylaSchedule.setEndDate(aylaSchedule.getStartDate());
                }
                aylaSchedule.setUtc(false);
                aylaSchedule.setDaysOfWeek(weekArray);
                aylaSchedule.setDuration(duration);
                // Active is forced on; there is no active parameter on this path.
                aylaSchedule.setActive(true);
                aylaSchedule.setInterval(interval);
                aylaSchedule.setDirection("input");
                return aylaSchedule;
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public Observable<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        selfAddRequest2List(getDevice(dsn).updateSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(AylaSchedule response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter)));
                    }
                });
            }
        }).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                List<Observable<AylaScheduleAction>> jokes = new ArrayList<>();

                AylaScheduleAction scheduleActionOpen = buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint.AtStart);
                scheduleActionOpen.setActive(true);
                scheduleActionOpen.setValue("1");

                AylaScheduleAction scheduleActionClose = buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd);
                scheduleActionClose.setActive(true);
                scheduleActionClose.setValue("0");

                jokes.add(sendScheduleAction(aylaSchedule, scheduleActionOpen));
                jokes.add(sendScheduleAction(aylaSchedule, scheduleActionClose));

                // Emits the schedule once both switch actions exist; one failure fails the whole
                // update after actions were already cleared.
                return Observable.zip(jokes, new Function<Object[], AylaSchedule>() {
                    @Override
                    public AylaSchedule apply(Object[] objects) throws Exception {
                        return aylaSchedule;
                    }
                });
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * Uses enableSchedule or disableSchedule on the named schedule rather than a full update, and
     * emits the server's schedule.
     */
    public static Observable<AylaSchedule> updateScheduleActive(final String dsn,
                                                                final String scheduleName,
                                                                final boolean isActive) {
        return getSchedule(dsn, scheduleName).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {

                        Response.Listener<AylaSchedule> successListener = new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(AylaSchedule response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        };
                        ErrorListener errorListener = new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                emitter.onError(error);
                            }
                        };

                        selfAddRequest2List(isActive ?
                                getDevice(dsn).enableSchedule(aylaSchedule, successListener, errorListener) :
                                getDevice(dsn).disableSchedule(aylaSchedule, successListener, errorListener));
                    }
                });
            }
        });
    }

    /**
     * Fetches every share the user owns and keeps those whose resource ID equals the DSN; an empty
     * list is emitted when none match.
     */
    public static Observable<List<AylaShare>> getOwnedShares(final String dsn) {

        return SelfObservable.create(new SelfObservableOnSubscribe<List<AylaShare>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<AylaShare>> emitter) throws Exception {
                selfAddRequest2List(LarkSessionManager.getAylaSessionManager().fetchOwnedShares(new Response.Listener<AylaShare[]>() {
                    @Override
                    public void onResponse(AylaShare[] response) {

                        List<AylaShare> list = new ArrayList<>();
                        for (AylaShare share : response) {
                            if (share.getResourceId().equals(dsn)) {
                                list.add(share);
                            }
                        }
                        emitter.onNext(list);
                        emitter.onComplete();
                    }

                }, buildDefaultErrorListener(emitter)));
            }
        });
    }

    /**
     * Builds a write-access share for the email with shareWithEmail, leaving its three trailing
     * arguments null, and sends it through the session manager's createShare.
     */
    public static Observable<AylaShare> shareDevice(final String dsn, final String aylaEmail) {

        return SelfObservable.create(new SelfObservableOnSubscribe<AylaShare>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaShare> emitter) throws Exception {
                AylaShare tempShare = getDevice(dsn).shareWithEmail(aylaEmail, AylaShare.ShareAccessLevel.WRITE.stringValue(), null, null, null);
                selfAddRequest2List(LarkSessionManager.getAylaSessionManager().createShare(tempShare, aylaEmail, new Response.Listener<AylaShare>() {
                    @Override
                    public void onResponse(AylaShare response) {
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                }));
            }
        });
    }

    /**
     * Deletes each owned share of the device through LarkUserManager.removeShare, all at once;
     * emits a plain Object when there were none and 0 when every deletion succeeded, and fails if
     * any deletion fails.
     */
    public static Observable<Object> removeAllShare(String dsn) {
        return getOwnedShares(dsn).flatMap(new Function<List<AylaShare>, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(List<AylaShare> aylaShares) throws Exception {
                List<Observable<?>> list = new ArrayList<>();
                for (AylaShare share : aylaShares) {
                    list.add(LarkUserManager.removeShare(share.getId()));
                }
                if (list.size() == 0) {
                    return Observable.just(new Object());
                } else {
                    return Observable.zip(list, new Function<Object[], Object>() {
                        @Override
                        public Integer apply(Object[] objects) throws Exception {
                            return 0;
                        }
                    });
                }
            }
        });
    }

    /**
     * Disables the named schedule, waits one second, then deletes it and emits 0. A failed disable
     * still passes the schedule on, so the delete is tried anyway; the chain subscribes on io.
     */
    public static Observable<Object> deleteSchedule(final String dsn, final String scheduleName) {
        return getSchedule(dsn, scheduleName).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        selfAddRequest2List(getDevice(dsn).disableSchedule(aylaSchedule, new Response.Listener<AylaSchedule>() {
                            @Override
                            public void onResponse(AylaSchedule response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                // go on with the delete even if disabling failed
                                emitter.onNext(aylaSchedule);
                                emitter.onComplete();
                            }
                        }));
                    }
                });
            }
        }).delay(1, TimeUnit.SECONDS)
                .flatMap(new Function<AylaSchedule, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(final AylaSchedule aylaSchedule) throws Exception {
                        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {

                                // The object deleted is the server's copy when disabling worked,
                                // otherwise the one fetched by getSchedule.
                                selfAddRequest2List(getDevice(dsn).deleteSchedule(aylaSchedule, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                    @Override
                                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                        Log.d(TAG, "deleteSchedule: " + aylaSchedule.getKey());
                                        emitter.onNext(0);
                                        emitter.onComplete();
                                    }
                                }, buildDefaultErrorListener(emitter)));
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches all schedules, builds one deleteSchedule chain per name and runs them in parallel;
     * once all finish, or at once when there are none, the removal is pushed to
     * LarkJavaScriptNotificationManager for this device. The device is looked up when this method
     * is called, not on subscription.
     */
    public static Observable<Object> deleteAllSchedule(final String dsn) {
        final AylaDevice aylaDevice = getDevice(dsn);
        return SelfObservable.create(new SelfObservableOnSubscribe<List<Observable<Object>>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<Observable<Object>>> emitter) throws Exception {

                final List<Observable<Object>> jokes = new ArrayList<>();
                selfAddRequest2List(aylaDevice.fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        for (AylaSchedule schedule : response) {
                            jokes.add(deleteSchedule(dsn, schedule.getName()));
                        }
                        emitter.onNext(jokes);
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter)));
            }
        }).flatMap(new Function<List<Observable<Object>>, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(List<Observable<Object>> objects) throws Exception {
                // zip over no sources would complete without emitting, so an empty schedule list
                // emits one Object to keep resetDevice's zip moving.
                if (objects.size() == 0) {
                    return Observable.just(new Object());
                } else {
                    return Observable.zip(objects, new Function<Object[], Object>() {
                        @Override
                        public Object apply(Object[] responseArr) throws Exception {
                            return 0;
                        }
                    });
                }
            }
        }).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The push happens once per emission, after every schedule deletion succeeded.
                LarkJavaScriptNotificationManager.pushRemovedCountDownSchedule(Arrays.asList(aylaDevice));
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

    /**
   * device 一个个更新属性
   *
   * @param dsn           设备id
   * @param propertyName  属性名字
   * @param propertyValue 属性值
   * @return
   */
  public static Observable<AylaDatapoint> updateProperty(String dsn,
                                                         String propertyName,
                                                         Object propertyValue) {
    // Writes one value to a property by creating a datapoint and emits the datapoint the SDK
    // returns. The property is looked up on subscription; an unknown property makes fromCallable
    // return null, which RxJava 2 reports as a NullPointerException error.
    Log.d(TAG, "updateProperty: " + propertyName + " -> " + propertyValue);
    return Observable.fromCallable(new Callable<AylaProperty>() {
      @Override
      public AylaProperty call() throws Exception {
        return getDevice(dsn).getProperty(propertyName);
      }
    })
            .flatMap(new Function<AylaProperty, ObservableSource<AylaDatapoint>>() {
              @Override
              public ObservableSource<AylaDatapoint> apply(final AylaProperty aylaProperty) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaDatapoint>() {
                  @Override
                  public void subscribe(final ObservableEmitter<AylaDatapoint> emitter) throws Exception {
                    // The request object is built first and then stored with selfAddRequest2List;
                    // the second createDatapoint argument is passed as null.
                    AylaAPIRequest aylaRequest = aylaProperty.createDatapoint(propertyValue, null,
                            new Response.Listener<AylaDatapoint>() {
                              @Override
                              public void onResponse(AylaDatapoint response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                              }
                            },
                            buildDefaultErrorListener(emitter));
                    selfAddRequest2List(aylaRequest);
                  }
                });
              }
            });

  }

    /**
   * device 批量更新属性
   *
   * @param properties
   * @return
   */
  public static Observable<AylaDatapointBatchResponse[]> updateProperties(final List<Map<String, Object>> properties) {
    // Sends several property writes in one batch. Each map needs dsn, propertyName and
    // propertyValue keys; the request array keeps the list order, and the server's answers are
    // emitted as one array.
    return Observable.fromCallable(new Callable<AylaDatapointBatchRequest[]>() {
      @Override
      public AylaDatapointBatchRequest[] call() throws Exception {
        AylaDatapointBatchRequest[] aylaDatapointBatchRequests = new AylaDatapointBatchRequest[properties.size()];

        for (int i = 0; i < properties.size(); i++) {
          Map<String, Object> property = properties.get(i);
          String dsn = (String) property.get("dsn");
          String propertyName = (String) property.get("propertyName");
          AylaProperty aylaProperty = getDevice(dsn).getProperty(propertyName);
          Object value = property.get("propertyValue");

          // 整数值的 Double 转成 long
          if (value instanceof Double) {
            // E.g. 3.0 becomes 3L while 3.5 stays a Double.
            if (((Double) value) == ((Double) value).longValue()) {
              value = ((Double) value).longValue();
            }
          }

          aylaDatapointBatchRequests[i] = new AylaDatapointBatchRequest(value, aylaProperty);
        }

        return aylaDatapointBatchRequests;
      }
    })
            .flatMap(new Function<AylaDatapointBatchRequest[], ObservableSource<AylaDatapointBatchResponse[]>>() {
              @Override
              public ObservableSource<AylaDatapointBatchResponse[]> apply(final AylaDatapointBatchRequest[] aylaDatapointBatchRequests) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaDatapointBatchResponse[]>() {
                  @Override
                  public void subscribe(final ObservableEmitter<AylaDatapointBatchResponse[]> emitter) throws Exception {
                    // One batch request through the device manager; any error fails the whole
                    // batch rather than single entries.
                    AylaAPIRequest aylaRequest = getAylaDeviceManager().createDatapointBatch(aylaDatapointBatchRequests,
                            new Response.Listener<AylaDatapointBatchResponse[]>() {
                              @Override
                              public void onResponse(AylaDatapointBatchResponse[] response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                              }
                            },
                            buildDefaultErrorListener(emitter));
                    selfAddRequest2List(aylaRequest);
                  }
                });

              }
            });
  }

    /**
   * 修改设备名字
   *
   * @param dsn
   * @param newProductName
   * @return
   */
  public static Observable<Object> updateProductName(final String dsn, final String newProductName) {
    // Renames the device on the server, then raises a LOCAL productName FieldChange so
    // deviceChangeListener pushes the device. Emits true on success and subscribes on io.
    return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
      @Override
      public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
        AylaAPIRequest aylaRequest = getDevice(dsn)
                .updateProductName(newProductName, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                  @Override
                  public void onResponse(AylaAPIRequest.EmptyResponse response) {
                    emitter.onNext(true);
                    emitter.onComplete();
                  }
                }, buildDefaultErrorListener(emitter));
        selfAddRequest2List(aylaRequest);
      }
    })
            .doOnNext(new Consumer<Object>() {
              @Override
              public void accept(Object o) throws Exception {
                // Runs only after the server accepted the new name.
                getDevice(dsn).notifyDeviceChanged(new FieldChange("productName"), AylaDevice.DataSource.LOCAL);
              }
            })
            .subscribeOn(Schedulers.io());
  }

    /**
   * 扫描AP设备
   *
   * @param timeoutInSeconds
   * @param scanRegex
   * @return
   */
  public static Observable<List<ScanResult>> scanForAssessPoints(int timeoutInSeconds, final String scanRegex) {
    // Scans for access points whose SSID matches scanRegex within timeoutInSeconds, keeps the
    // first result for each SSID, drops entries with an empty SSID, and emits one list.
    return SelfObservable.create(new SelfObservableOnSubscribe<ScanResult>() {
      @Override
      public void subscribe(final ObservableEmitter<ScanResult> emitter) throws Exception {
        AylaAPIRequest aylaRequest = LarkUserManager
                .getAylaSetup()
                .scanAPsWithRegex(timeoutInSeconds, scanRegex, new Response.Listener<ScanResult[]>() {
                  @Override
                  public void onResponse(ScanResult[] response) {
                    for (ScanResult scanResult : response) {
                      emitter.onNext(scanResult);
                    }
                    emitter.onComplete();
                  }
                }, buildDefaultErrorListener(emitter));
        selfAddRequest2List(aylaRequest);
      }
    })
            .distinct(new Function<ScanResult, String>() {
              // distinct runs before the empty filter, so repeated hidden networks collapse to one
              // entry that is then removed.
              @Override
              public String apply(ScanResult scanResult) throws Exception {
                return scanResult.SSID;
              }
            })
            .filter(new Predicate<ScanResult>() {
              @Override
              public boolean test(ScanResult scanResult) throws Exception {
                return !scanResult.SSID.isEmpty();
              }
            })
            .toList()
            .flatMapObservable(new Function<List<ScanResult>, ObservableSource<? extends List<ScanResult>>>() {
              @Override
              public ObservableSource<? extends List<ScanResult>> apply(List<ScanResult> scanResults) throws Exception {
                return Observable.just(scanResults);
              }
            })
            .subscribeOn(Schedulers.io());
  }

    /**
   * 流程解析:
   * <p>
   * 1、airkiss配网
   * 2、云端确认设备
   * 3、注册设备
   * 4、注册后处理
   *
   * @param ssid
   * @param pwd
   * @return
   */
  public static Observable<DeviceAddState> airkissConfigNew(final String ssid, final String pwd) {
    // Smart-config setup: broadcasts the Wi-Fi credentials, waits for the device to report two
    // tokens, then confirm, register and the post-registration steps run. Progress goes out as
    // DeviceAddState values; a failure is reported as Error followed by complete, not as onError.
    return SelfObservable.create(new SelfObservableOnSubscribe<DeviceAddState>() {
      @Override
      public void subscribe(final ObservableEmitter<DeviceAddState> emitter) throws Exception {
        final AylaSetup aylaSetup = LarkUserManager.getAylaSetup();
        // A new manager per call; it is stopped after success, on disposal and on failure.
        final LarkSmartConfigManager larkSmartConfigManager = new LarkSmartConfigManager(LarkConfigDefines.LarkSmartConfigType.LarkSmartConfigTypeForAirkissEasy);
        // Emits Initialized when the inner chain is subscribed, before any broadcasting starts.
        Consumer<Disposable> doOnSubscribe = new Consumer<Disposable>() {
          @Override
          public void accept(Disposable Disposable) throws Exception {
            Log.d(TAG, "SMART_CONNECT: \u6d41\u7a0b\u5f00\u59cb");
            // 回调给外层状态
            emitter.onNext(DeviceAddState.Initialized);
          }
        };
        //设备配网流程
        Disposable disposable = Observable.just(0)
                .doOnSubscribe(doOnSubscribe)
                //1.开始连接
                .doOnNext(new Consumer<Integer>() {
                  @Override
                  public void accept(Integer integer) throws Exception {
                    emitter.onNext(DeviceAddState.StarConnect);
                  }
                })
                //airkiss步骤。扫设备，连设备
                .flatMap(new Function<Object, ObservableSource<String[]>>() {
                  @Override
                  public ObservableSource<String[]> apply(Object o) throws Exception {
                    return SelfObservable.create(new SelfObservableOnSubscribe<String[]>() {
                      @Override
                      public void subscribe(final ObservableEmitter<String[]> emitter) throws Exception {
                        // 120000 is passed as the manager's timeout argument; configSuccess hands
                        // back two tokens that the later steps treat as DSN and setup token.
                        larkSmartConfigManager.start(Utils.getApp(), ssid, pwd,
                                120000, new LarkConfigCallback() {
                                  @Override
                                  public void configSuccess(int type, String devtoken, String clientToken) {
                                    Log.d(TAG, "SMART_CONNECT: airkiss\u6d41\u7a0b\u6210\u529f\uff0c" + devtoken + " " + clientToken);
                                    if (!emitter.isDisposed()) {
                                      emitter.onNext(new String[]{devtoken, clientToken});
                                      emitter.onComplete();
                                    }
                                  }

                                  @Override
                                  public void configFailed(LarkConfigDefines.LarkResutCode larkResutCode, String errMsg) {
                                    // The result code's text becomes an Error; e.g. a failed
                                    // broadcast then produces ConnectFail, RegisterFail and Error
                                    // in that order, because both doOnError stages see it.
                                    Error error = new Error(larkResutCode.toString());
                                    Log.e(TAG, "SMART_CONNECT: airkiss\u6d41\u7a0b\u5931\u8d25 ", error);
                                    if (!emitter.isDisposed()) {
                                      emitter.onError(error);
                                    }
                                  }
                                });
                      }
                    });
                  }
                })
                //配网成功后停止airkiss
                .doOnNext(new Consumer<String[]>() {
                  @Override
                  public void accept(String[] strings) throws Exception {
                    // Stops broadcasting as soon as the tokens arrive.
                    larkSmartConfigManager.stop();
                  }
                })
                .doOnNext(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                    //2. 连接成功
                    emitter.onNext(DeviceAddState.Connected);
                  }
                })
                .doOnError(new Consumer<Throwable>() {
                  // doOnError sees every error from the stages above, so this reports ConnectFail
                  // only for failures up to the broadcast step.
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    //3. 连接失败
                    emitter.onNext(DeviceAddState.ConnectFail);
                  }
                })
                .doOnNext(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                    //4. 开始注册
                    emitter.onNext(DeviceAddState.StartRegister);
                  }
                })
                //airkiss连接成功后 ，确认设备；得到设备注册类型
                .flatMap(new Function<Object[], ObservableSource<Object[]>>() {
                  @Override
                  public ObservableSource<Object[]> apply(final Object[] objects) throws Exception {
                    // The token pair is repacked with the AylaSetup for confirmDevice, and the
                    // confirmed registration type is combined with the same DSN and token for
                    // registerDevice.
                    final String dsn = (String) objects[0];
                    final String setUpToken = (String) objects[1];
                    return Observable.just(new Object[]{aylaSetup, dsn, setUpToken})
                            .compose(confirmDevice)
                            .map(new Function<AylaSetupDevice, Object[]>() {
                              @Override
                              public Object[] apply(AylaSetupDevice setupDevice) throws Exception {
                                return new Object[]{setupDevice.getRegistrationType(), dsn, setUpToken};
                              }
                            });
                  }
                })
                //注册设备
                .compose(registerDevice)
                .doOnNext(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                    //5. 注册成功
                    emitter.onNext(DeviceAddState.Registerd);
                  }
                })
                .doOnError(new Consumer<Throwable>() {
                  // Also fires for broadcast and confirm failures above, not only registration
                  // failures.
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    //6. 注册失败
                    emitter.onNext(DeviceAddState.RegisterFail);
                  }
                })
                //注册后处理
                .compose(afterDeviceRegistered)
                .doOnDispose(new Action() {
                  // Runs when the inner subscription is disposed before finishing and stops the
                  // broadcast.
                  @Override
                  public void run() throws Exception {
                    Log.d(TAG, "SMART_CONNECT: \u4efb\u52a1\u88ab\u53d6\u6d88");
                    larkSmartConfigManager.stop();
                  }
                })
                .subscribe(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                    Log.d(TAG, "SMART_CONNECT: \u6574\u4f53\u6d41\u7a0b\u6210\u529f");
                    emitter.onNext(DeviceAddState.Success);
                    emitter.onComplete();
                  }
                }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    Log.e(TAG, "SMART_CONNECT: \u6d41\u7a0b\u5931\u8d25", throwable);
                    larkSmartConfigManager.stop();
                    // Any failure becomes Error then complete, so subscribers see the flow end
                    // normally.
                    emitter.onNext(DeviceAddState.Error);
                    emitter.onComplete();
                  }
                });
        selfAddDisposable2List(disposable);
      }
    });
  }

    /**
   * AP 方式的 初始化过程
   * <p>
   * 流程解析:
   * 0、连接到设备
   * 1、发送 SSID PWD setupToken到设备
   * 2、连接回原来WiFi
   * 3、云端确认设备
   * 4、注册设备
   * 5、注册后处理
   *
   * @param deviceWiFiSsid
   * @param ssid
   * @param pwd
   * @return
   */

  public static Observable<DeviceAddState> apConfigNew(final String deviceWiFiSsid,
                                                       final String ssid,
                                                       final String pwd) {
    // Access-point setup: joins the device's own Wi-Fi, sends the home network credentials with a
    // fresh 8-character setup token and the phone's location, rejoins the home network, then
    // confirm, register and the post-registration steps run. Failures end as Error then complete.
    return SelfObservable.create(new SelfObservableOnSubscribe<DeviceAddState>() {
      @Override
      public void subscribe(final ObservableEmitter<DeviceAddState> emitter) throws Exception {
        // The location is read once, when the outer flow is subscribed, before the phone leaves
        // its network.
        final Double location[] = getLocation();
        Consumer<Disposable> doOnSubscribe = new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            Log.d(TAG, "AP_CONNECT: \u6d41\u7a0b\u5f00\u59cb");
            // 回调给外层状态
            emitter.onNext(DeviceAddState.Initialized);
          }
        };
        //0. 连接到设备
        Disposable disposable = Observable.fromCallable(new Callable<AylaSetup>() {
          @Override
          public AylaSetup call() throws Exception {
            return LarkUserManager.getAylaSetup();
          }
        })
                .doOnSubscribe(doOnSubscribe)
                .doOnNext(new Consumer<AylaSetup>() {
                  @Override
                  public void accept(AylaSetup aylaSetup) throws Exception {
                    //1.开始连接
                    emitter.onNext(DeviceAddState.StarConnect);
                  }
                })
                .flatMap(new Function<AylaSetup, ObservableSource<Object[]>>() {
                  @Override
                  public ObservableSource<Object[]> apply(final AylaSetup aylaSetup) throws Exception {
                    return SelfObservable.create(new SelfObservableOnSubscribe<Object[]>() {
                      @Override
                      public void subscribe(final ObservableEmitter<Object[]> emitter) throws Exception {
                        // Only a failure to join the device's network stops the flow at this
                        // point; the send and rejoin steps below continue after their own
                        // failures.
                        AylaAPIRequest aylaRequest = aylaSetup.connectToNewDevice(deviceWiFiSsid, 5,
                                new Response.Listener<AylaSetupDevice>() {
                                  @Override
                                  public void onResponse(AylaSetupDevice device) {
                                    Log.d(TAG, "AP_CONNECT: \u8fde\u63a5\u5230\u8bbe\u5907\u6210\u529f DSN:" + device.getDsn());
                                    if (!emitter.isDisposed()) {
                                      emitter.onNext(new Object[]{aylaSetup, device});
                                      emitter.onComplete();
                                    }
                                  }
                                }, new ErrorListener() {
                                  @Override
                                  public void onErrorResponse(AylaError error) {
                                    Log.d(TAG, "AP_CONNECT: \u8fde\u63a5\u5230\u8bbe\u5907\u5931\u8d25 " + error);
                                    if (!emitter.isDisposed()) {
                                      emitter.onError(error);
                                    }
                                  }
                                });
                        selfAddRequest2List(aylaRequest);
                      }
                    });
                  }
                })
                //1. send 到设备
                .flatMap(new Function<Object[], ObservableSource<Object[]>>() {
                  @Override
                  public ObservableSource<Object[]> apply(final Object[] objects) throws Exception {
                    return SelfObservable.create(new SelfObservableOnSubscribe<Object[]>() {
                      @Override
                      public void subscribe(final ObservableEmitter<Object[]> emitter) throws Exception {
                        AylaSetup aylaSetup = (AylaSetup) objects[0];
                        AylaSetupDevice aylaSetupDevice = (AylaSetupDevice) objects[1];
                        // The same token goes to the device here and to confirmDevice and
                        // registerDevice below.
                        final String setUpToken = ObjectUtils.generateRandomToken(8);
                        Double lat = location[0];
                        Double lng = location[1];

                        // lat and lng may both be null when no location is known.
                        AylaAPIRequest aylaRequest = aylaSetup.connectDeviceToService(ssid, pwd, setUpToken,
                                lat, lng, 60,
                                new Response.Listener<AylaWifiStatus>() {
                                  @Override
                                  public void onResponse(AylaWifiStatus status) {
                                    Log.d(TAG, "AP_CONNECT: \u53d1\u9001ssid \u3001pwd\u3001setupToken\u5230\u8bbe\u5907\u6210\u529f");
                                    if (!emitter.isDisposed()) {
                                      emitter.onNext(new Object[]{aylaSetup, aylaSetupDevice.getDsn(), setUpToken});
                                      emitter.onComplete();
                                    }
                                  }
                                }, new ErrorListener() {
                                  @Override
                                  public void onErrorResponse(AylaError error) {
                                    Log.d(TAG, "AP_CONNECT: \u53d1\u9001ssid \u3001pwd\u3001setupToken\u5230\u8bbe\u5907\u5931\u8d25 " + error);
                                    if (!emitter.isDisposed()) {
                                      //失败时仍继续流程
                                      emitter.onNext(new Object[]{aylaSetup, aylaSetupDevice.getDsn(), setUpToken});
                                      emitter.onComplete();
                                    }
                                  }
                                });
                        selfAddRequest2List(aylaRequest);
                      }
                    });
                  }
                })
                .doOnNext(new Consumer<Object[]>() {
                  @Override
                  public void accept(Object[] objects) throws Exception {
                    //2. 连接成功
                    emitter.onNext(DeviceAddState.Connected);
                  }
                })
                .doOnError(new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    //3. 连接失败
                    emitter.onNext(DeviceAddState.ConnectFail);
                  }
                })
                .doOnNext(new Consumer<Object[]>() {
                  @Override
                  public void accept(Object[] objects) throws Exception {
                    //4. 开始注册
                    emitter.onNext(DeviceAddState.StartRegister);
                  }
                })
                //2. 回到原来的网络
                .flatMap(new Function<Object[], ObservableSource<Object[]>>() {
                  @Override
                  public ObservableSource<Object[]> apply(final Object[] objects) throws Exception {
                    final AylaSetup aylaSetup = (AylaSetup) objects[0];
                    return SelfObservable.create(new SelfObservableOnSubscribe<Object[]>() {
                      @Override
                      public void subscribe(final ObservableEmitter<Object[]> emitter) throws Exception {
                        // Both outcomes pass the same array on, so a failed rejoin still reaches
                        // confirmDevice.
                        AylaAPIRequest aylaRequest = aylaSetup.connectToNetwork(ssid, 5, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                          @Override
                          public void onResponse(AylaAPIRequest.EmptyResponse response) {
                            Log.d(TAG, "AP_CONNECT: \u624b\u673a\u8fde\u63a5\u56de\u539fWiFi\uff1a" + ssid + "\u6210\u529f");
                            if (!emitter.isDisposed()) {
                              emitter.onNext(objects);
                              emitter.onComplete();
                            }
                          }
                        }, new ErrorListener() {
                          @Override
                          public void onErrorResponse(AylaError error) {
                            Log.d(TAG, "AP_CONNECT: \u624b\u673a\u8fde\u63a5\u56de\u539fWiFi\uff1a" + ssid + "\u5931\u8d25");
                            if (!emitter.isDisposed()) {
                              emitter.onNext(objects);
                              emitter.onComplete();
                            }
                          }
                        });
                        selfAddRequest2List(aylaRequest);
                      }
                    });
                  }
                })
                //3. 连接回原来的网络之后，云端确认设备
                .flatMap(new Function<Object[], ObservableSource<Object[]>>() {
                  @Override
                  public ObservableSource<Object[]> apply(Object[] objects) throws Exception {
                    final AylaSetup aylaSetup = (AylaSetup) objects[0];
                    final String dsn = (String) objects[1];
                    final String setUpToken = (String) objects[2];
                    return Observable.just(new Object[]{aylaSetup, dsn, setUpToken})
                            //确认设备，得到设备注册类型
                            .compose(confirmDevice)
                            .map(new Function<AylaSetupDevice, Object[]>() {
                              @Override
                              public Object[] apply(AylaSetupDevice aylaSetupDevice) throws Exception {
                                return new Object[]{aylaSetupDevice.getRegistrationType(), dsn, setUpToken};
                              }
                            });
                  }
                })
                //4. 注册设备
                .compose(registerDevice)
                .doOnNext(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                    //5. 注册成功
                    emitter.onNext(DeviceAddState.Registerd);
                  }
                })
                .doOnError(new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    //6. 注册失败
                    emitter.onNext(DeviceAddState.RegisterFail);
                  }
                })
                //5. 注册后处理
                .compose(afterDeviceRegistered)
                .doOnDispose(new Action() {
                  // On disposal, and in the failure consumer below, cleanNetWork releases any
                  // process network binding.
                  @Override
                  public void run() throws Exception {
                    cleanNetWork();
                    Log.d(TAG, "AP_CONNECT: \u4efb\u52a1\u88ab\u53d6\u6d88");
                  }
                })
                .subscribe(new Consumer<Object>() {
                  @Override
                  public void accept(Object o) throws Exception {
                    Log.d(TAG, "AP_CONNECT: \u6574\u4f53\u6d41\u7a0b\u6210\u529f");
                    emitter.onNext(DeviceAddState.Success);
                    emitter.onComplete();
                  }
                }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    Log.e(TAG, "AP_CONNECT: \u6d41\u7a0b\u5931\u8d25", throwable);
                    cleanNetWork();
                    emitter.onNext(DeviceAddState.Error);
                    emitter.onComplete();
                  }
                });
        selfAddDisposable2List(disposable);
      }
    });
  }

    /**
   * 解除网络绑定
   */
  private  static void cleanNetWork() {
    // API 23 及以上：解除进程与网络的绑定
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ConnectivityManager connectivityManager = (ConnectivityManager) Utils.getApp()
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      // Passing null removes the process binding, so sockets use the default network again.
      connectivityManager.bindProcessToNetwork(null);
    }
  }

    /**
     * 获取最近一次已知位置 {纬度, 经度}, 无权限或无位置时为 {null, null}
     */
    private static Double[] getLocation() {
        // Only coarse-location permission is checked; providers are tried in the order
        // getProviders(true) returns them and the first non-null last-known fix wins. No fresh fix
        // is requested.
        LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(Utils.getApp(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return new Double[]{location.getLatitude(), location.getLongitude()};
                }
            }
        }
        return new Double[]{null, null};
    }

    /**
     * 端侧设备注册流程(无论 zigbee 还是双模设备都走这个流程都走这个流程)
     *
     * @param DSN
     */
    public static Observable<DeviceAddState> registerNodeDevice(String DSN) {
        // Registers a device by DSN with no setup token; the first four states go out back to back
        // before registration starts, since there is no separate connect step. No
        // post-registration steps run here.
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
     * 网关注册流程(无论 zigbee 还是双模设备都走这个流程都走这个流程)
     *
     * @param DSN
     */
    public static Observable<DeviceAddState> registerGatewayDevice(String DSN) {
        // Registers by DSN and, if the SDK returns a gateway, also registers its pending nodes
        // through registerGateWayNodes, whose node failures do not fail this flow.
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
                                // Connected and StartRegister come only after the device itself
                                // registered, unlike registerNodeDevice.
                                emitter.onNext(DeviceAddState.Connected);
                                emitter.onNext(DeviceAddState.StartRegister);
                            }
                        })
                        .flatMap(new Function<AylaDevice, ObservableSource<AylaDevice>>() {
                            @Override
                            public ObservableSource<AylaDevice> apply(final AylaDevice aylaDevice) throws Exception {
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
        // Adds nodes to an already registered gateway: registers nodes already pending, writes 100
        // to zb_join_enable, polls for candidates every two seconds for up to 100 seconds,
        // registers them, and finally writes 0 to zb_join_enable whatever the outcome.
        return SelfObservable.create(new SelfObservableOnSubscribe<DeviceAddState>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceAddState> emitter) throws Exception {
                final String dsn = DSN;
                // The device is cast to a gateway when subscribe runs; a non-gateway device throws
                // ClassCastException and an unknown DSN makes Observable.just throw on null.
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
                                                // error type is passed on as an error.
                                                if (aylaError.getErrorType() == AylaError.ErrorType.ServerError) {
                                                    if (emitter.isDisposed()) {
                                                        return;
                                                    }
                                                    emitter.onNext(new AylaRegistrationCandidate[0]);
                                                    emitter.onComplete();
                                                } else if (!emitter.isDisposed()) {
                                                    emitter.onError(aylaError);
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
                                                    Observable<AylaDevice> source = Observable.just(new Object[]{AylaDevice.RegistrationType.DSN, candidate.getDsn(), null}).compose(registerDevice);
                                                    observableList.add(source);
                                                }
                                                return observableList;
                                            }
                                        })
                                        .flatMap(new Function<ArrayList<Observable<AylaDevice>>, ObservableSource<AylaDeviceGateway>>() {
                                            @Override
                                            public ObservableSource<AylaDeviceGateway> apply(ArrayList<Observable<AylaDevice>> observables) throws Exception {
                                                // Same as registerGateWayNodes: nodes already
                                                // pending are registered first and their failures
                                                // become the gateway through onErrorReturnItem.
                                                if (observables.isEmpty()) {
                                                    return Observable.just(gateway);
                                                }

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
                            // If this write fails the flow ends in Error, and the doFinally below
                            // still writes 0.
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
                                // The 100-second window starts when this flatMap runs, after
                                // joining was enabled.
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
                                                // Unlike the first fetch, every error is passed on
                                                // so retryWhen can poll again.
                                                if (emitter.isDisposed()) {
                                                    return;
                                                }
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
                                                                // Retries happen only on errors: a fetch returning
                                                                // an empty array goes on with no nodes. E.g. an
                                                                // error at 98 s polls again after 2 s, and one at
                                                                // 100 s or later fails the flow.
                                                                long duration = System.currentTimeMillis() - registerStartTime;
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
                                                if (observables.isEmpty()) {
                                                    return Observable.just(aylaDeviceGateway);
                                                }

                                                // Plain zip, without delayError or
                                                // onErrorReturnItem, so one failed node registration
                                                // fails the whole flow.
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
                            // Runs after success, error or disposal and uses dsn rather than the
                            // gateway object; its subscription is not kept, and failures go to
                            // DefaultErrorConsumer.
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

    /**
     * Registers a DSN candidate with hand-written retries: a failed attempt is retried one second
     * later until 60 seconds have passed since the first, then an APConfigError with code 3 is
     * raised. After registration, location is updated when permission and a fix exist; each such
     * path emits 1 and completes, and completion refetches the device list.
     */
    @SuppressLint("MissingPermission")
    public static Observable<Integer> registerZigbeeGateway(String DSN) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Integer>() {
            // Kept as fields of this subscribe object so the recursive registerCandidate and
            // updateLocation can reach them.
            private ObservableEmitter<Integer> emitter;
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
                        long duration = System.currentTimeMillis() - first_regist_time;
                        // E.g. failures at 0.2 s, 1.4 s and onwards keep rescheduling; the first
                        // failure at or after 60 s gives up with the APConfigError.
                        if (duration < 60000L) {
                            // Each retry is a one-second timer whose Disposable goes to
                            // selfAddDisposable2List and which calls registerCandidate again with
                            // the same candidate.
                            Disposable sub = Observable.timer(1L
                                    , TimeUnit.SECONDS)
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            Log.d(TAG, "再次: registerCandidate");
                                            registerCandidate(mCandidate);
                                        }
                                    });

                            selfAddDisposable2List(sub);
                        } else {
                            if (emitter.isDisposed()) {
                                return;
                            }

                            emitter.onError(new APConfigError(3
                                    , new Throwable("注册超时", aylaError)));
                        }
                    }
                }));
            }

            private void updateLocation(AylaDevice aylaDevice) {
                if (ContextCompat.checkSelfPermission(Utils.getApp(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    String lon = "";
                    String lat = "";
                    LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
                    assert locationManager != null;
                    for (String provider : locationManager.getProviders(true)) {
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null){
                            lat = String.valueOf(location.getLatitude());
                            lon = String.valueOf(location.getLongitude());
                            break;
                        }
                    }

                    // No fix from any provider still completes with 1, without a location update.
                    if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)){
                        emitter.onNext(1);
                        emitter.onComplete();
                        return;
                    }

                    // Both outcomes of updateLocation emit 1, so a failed location update does not
                    // fail registration.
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
                    // On completion the SDK device manager is asked to fetch the device list
                    // again.
                    @Override
                    public void run() throws Exception {
                        getAylaDeviceManager().fetchDevices();
                    }
                });
    }

    /**
     * Fetches a gateway's pending nodes; with registerGateway true any error yields an empty
     * array, otherwise the error is passed on. Subscribes on io.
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
     * 分页查询属性的数据点（按创建时间升序）
     *
     * @param deviceName
     * @param propName
     * @param perPage
     * @param next
     * @return
     */
    public static Observable<PropertyDatapointsBean> getPropertyDataPointsByPage(String deviceName, String propName, final int perPage, final String next) {
        // Builds a paginated datapoint query for one property, ordered by creation time, and
        // parses the page into a PropertyDatapointsBean whose value type follows the property's
        // base type. The endpoint path comes from the SDK property's private
        // createDatapointEndpoint method via reflection, so this relies on that method's name and
        // empty parameter list.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                AylaProperty aylaProperty = getDevice(deviceName).getProperty(propName);
                Method createDatapointEndpoint = aylaProperty.getClass().getDeclaredMethod("createDatapointEndpoint");
                createDatapointEndpoint.setAccessible(true);
                String endpoint = (String) createDatapointEndpoint.invoke(aylaProperty);
                String serverUrl = getAylaDeviceManager().deviceServiceUrl(endpoint);

                Map<String, String> params = new HashMap<>();
                params.put("env", "ssct");
                params.put("is_forward_page", "true");
                params.put("paginated", "true");
                params.put("[filter][order]", "asc");
                params.put("[filter][order_by]", "datapoint.created_at");
                params.put("per_page", String.valueOf(perPage));
                // A null or empty next is sent as an empty string; otherwise the cursor is passed
                // unchanged.
                params.put("next",TextUtils.isEmpty(next)?"":next);
                serverUrl = URLHelper.appendParameters(serverUrl, params);
                return serverUrl;
            }
        }).flatMap(new Function<String, Observable<PropertyDatapointsBean>>() {
            @Override
            public Observable<PropertyDatapointsBean> apply(final String serverUrl) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<PropertyDatapointsBean>() {
                    @Override
                    public void subscribe(ObservableEmitter<PropertyDatapointsBean> emitter) throws Exception {
                        // The request is subclassed so parseNetworkResponse can hand Gson a
                        // generic Type chosen at run time, which a plain Class argument cannot
                        // express.
                        AylaAPIRequest request = new AylaAPIRequest<PropertyDatapointsBean>(Request.Method.GET, serverUrl,
                                null, PropertyDatapointsBean.class, LarkSessionManager.getAylaSessionManager(),
                                new Response.Listener<PropertyDatapointsBean>() {
                                    @Override
                                    public void onResponse(PropertyDatapointsBean response) {
                                        emitter.onNext(response);
                                        emitter.onComplete();
                                    }
                                }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                emitter.onError(error);
                            }
                        }) {
                            // Instance initialisers run when the request object is built; property
                            // supplies the base type read in parsing.
                            AylaDevice device = getDevice(deviceName);
                            AylaProperty property = device.getProperty(propName);
                            @Override
                            protected Response parseNetworkResponse(NetworkResponse response) {
                                // Records timestamp, raw response and headers on the request
                                // before parsing.
                                _networkResponseTimestamp = System.currentTimeMillis();
                                _networkResponse = response;
                                _responseHeaders = response.headers;
                                String json;
                                try {
                                    // The body is decoded with the charset named in the response
                                    // headers; an unsupported charset becomes a ParseError
                                    // response.
                                    json = new String(response.data,
                                            HttpHeaderParser.parseCharset(response.headers));
                                    if (_logResponse) {
                                        String data = new String(response.data);
                                        AylaLog.d(getLogTag(), "Request: " + this.toString() + " " + "response code: "
                                                + response.statusCode + " " + "response body: " + data);
                                    }

                                } catch (UnsupportedEncodingException e) {
                                    return (Response.error(new ParseError(e)));
                                }

                                // 按属性的基本类型选择数据点值的解析类型
                                Type type = null;
                                // Booleans and integers parse as Integer, decimals as Float,
                                // strings and any other type as String; e.g. a decimal datapoint
                                // 21.5 is read as Float 21.5.
                                switch (property.getBaseType()) {

                                    case "boolean":
                                    case "integer":
                                        type = new TypeToken<PropertyDatapointsBean<Integer>>() {
                                        }.getType();
                                        break;
                                    case "decimal":
                                        type = new TypeToken<PropertyDatapointsBean<Float>>() {
                                        }.getType();
                                        break;
                                    case "string":
                                    default:
                                        type = new TypeToken<PropertyDatapointsBean<String>>() {
                                        }.getType();
                                        break;

                                }

                                PropertyDatapointsBean propertyDatapointsBean = getGson().fromJson(json, type);

                                try {
                                    return (Response.success(propertyDatapointsBean, HttpHeaderParser.parseCacheHeaders
                                            (response)));
                                } catch (JsonSyntaxException e) {
                                    return Response.error(new ParseError(new AylaError(AylaError.ErrorType.JsonError,
                                            json, e)));
                                } catch (JsonParseException je) {
                                    return Response.error(new ParseError(new AylaError(AylaError.ErrorType.JsonError,
                                            json, je)));
                                }
                            }
                        };
                        // The request goes through the SDK device manager's device service sender,
                        // and the returned request is stored with selfAddRequest2List.
                        selfAddRequest2List(getAylaDeviceManager().sendDeviceServiceRequest(request));
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches at most 100 datapoints from fromDate to toDate, with no upper bound when toDate is 0
     * or less, and reverses the returned array in place.
     */
    private static Observable<AylaDatapoint[]> getPropertyDataPointsByDateWithLimit(final String deviceName,final String propName,
                                                                             final long fromDate,final long toDate) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaDatapoint[]>() {
            @Override
            public void subscribe(ObservableEmitter<AylaDatapoint[]> emitter) throws Exception {
                AylaDevice device = getDevice(deviceName);
                AylaProperty property = device.getProperty(propName);
                property.fetchDatapoints(100, new Date(fromDate), toDate > 0 ? new Date(toDate) : null,
                        new Response.Listener<AylaDatapoint[]>() {
                            @Override
                            public void onResponse(AylaDatapoint[] response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                emitter.onError(error);
                            }
                        });
            }
        }).doOnNext(new Consumer<AylaDatapoint[]>() {
            @Override
            public void accept(AylaDatapoint[] aylaDatapoints) throws Exception {
                // 反转数组顺序
                for (int i = 0; i < aylaDatapoints.length / 2; i++) {
                    // Swapping index i with length - i - 1 for i below length / 2 reverses it;
                    // e.g. length 5 swaps 0 with 4 and 1 with 3 and leaves 2.
                    AylaDatapoint datapoint = aylaDatapoints[i];
                    aylaDatapoints[i] = aylaDatapoints[aylaDatapoints.length - i - 1];
                    aylaDatapoints[aylaDatapoints.length - i - 1] = datapoint;
                }
            }
        });
    }

    /**
     * 按时间段获取属性的全部数据点，每次最多取100条，不足时继续向前查询
     * @param deviceName
     * @param propName
     * @param fromDate
     * @param toDate
     * @return
     */
    public static Observable<AylaDatapoint[]> getPropertyDataPointsByDate(final String deviceName, final String propName,
                                                                          final long fromDate, final long toDate) {
        // Walks history in batches: a full batch of 100 triggers another fetch ending at the
        // createdAt of the batch's last element, and all batches are joined into one array in
        // fetch order.
        return getPropertyDataPointsByDateWithLimit(deviceName, propName, fromDate, toDate)
                .concatMap(new Function<AylaDatapoint[], ObservableSource<AylaDatapoint[]>>() {
                    @Override
                    public ObservableSource<AylaDatapoint[]> apply(AylaDatapoint[] aylaDatapoints) throws Exception {
                        // Fewer than 100 points means this range is exhausted.
                        if (aylaDatapoints.length < 100) {
                            return Observable.just(aylaDatapoints);
                        }
                        Date date = aylaDatapoints[aylaDatapoints.length - 1].getCreatedAt();
                        // Continues only while that date is after fromDate; e.g. fromDate 1000 and
                        // a last point at 5000 fetch again for 1000 to 5000.
                        if (date.compareTo(new Date(fromDate)) > 0) {
                            return Observable.just(aylaDatapoints)
                                    .concatWith(getPropertyDataPointsByDate(deviceName, propName, fromDate, date.getTime()));
                        }
                        return Observable.just(aylaDatapoints);
                    }
                })
                .toList()
                .flatMapObservable(new Function<List<AylaDatapoint[]>, ObservableSource<AylaDatapoint[]>>() {
                    @Override
                    public ObservableSource<AylaDatapoint[]> apply(List<AylaDatapoint[]> aylaDatapoints) throws Exception {
                        // toList gathered the batches in concatenation order, which the flattened
                        // array keeps.
                        List<AylaDatapoint> ls = new LinkedList<>();
                        for (AylaDatapoint[] dp : aylaDatapoints) {
                            ls.addAll(Arrays.asList(dp));
                        }
                        return Observable.just(ls.toArray(new AylaDatapoint[0]));
                    }
                });
    }

    /**
     * 更新可缓存数据
     *
     * @param deviceName
     * @param dataKey
     * @param dataValue
     * @return
     */
    public static Observable<AylaDatum> datumUpdate(final String deviceName, final String dataKey, final String dataValue) {
        // Updates a key/value datum stored on the device and emits the stored datum.
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaDatum>() {
            @Override
            public void subscribe(ObservableEmitter<AylaDatum> emitter) throws Exception {
                selfAddRequest2List(getDevice(deviceName)
                        .updateDatum(dataKey, dataValue, new Response.Listener<AylaDatum>() {
                            @Override
                            public void onResponse(AylaDatum response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter)));
            }
        });
    }

    /**
     * 删除可缓存的数据
     *
     * @param deviceName
     * @param dataKey
     * @return
     */
    public static Observable<AylaAPIRequest.EmptyResponse> datumDelete(final String deviceName, final String dataKey) {
        // Deletes a device datum by key and emits the SDK's empty response.
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void subscribe(ObservableEmitter<AylaAPIRequest.EmptyResponse> emitter) throws Exception {
                selfAddRequest2List(getDevice(deviceName)
                        .deleteDatum(dataKey, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter)));
            }
        });
    }

    /**
     * 创建可缓存的数据
     *
     * @param deviceName
     * @param dataKey
     * @param dataValue
     * @return
     */
    public static Observable<AylaDatum> datumCreate(final String deviceName, final String dataKey, final String dataValue) {
        // Creates a device datum and emits the stored copy; an existing key is not handled here.
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaDatum>() {
            @Override
            public void subscribe(ObservableEmitter<AylaDatum> emitter) throws Exception {
                selfAddRequest2List(getDevice(deviceName)
                        .createDatum(dataKey, dataValue, new Response.Listener<AylaDatum>() {
                            @Override
                            public void onResponse(AylaDatum response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, buildDefaultErrorListener(emitter)));
            }
        });
    }

    /**
     * 获取这个列表的可缓存对象数据
     *
     * @param deviceName
     * @param datumKeys
     * @return
     */
    public static Observable<HashMap> datumFetchList(final String deviceName, final String[] datumKeys) {
        // Fetches each key with the single-key overload, all in parallel, and returns a map with
        // key "list" holding only datums with a non-empty key, so the 404 results drop out. An
        // empty key array leaves zip without sources and nothing is emitted.
        return SelfObservable.create(new SelfObservableOnSubscribe<List<Observable<AylaDatum>>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Observable<AylaDatum>>> emitter) throws Exception {
                List<Observable<AylaDatum>> datumFetch = new ArrayList<>();
                for (String s : datumKeys) {
                    datumFetch.add(datumFetchList(deviceName, s));
                }
                emitter.onNext(datumFetch);
                emitter.onComplete();
            }
        })
        .flatMap(new Function<List<Observable<AylaDatum>>, ObservableSource<HashMap>>() {
            @Override
            public ObservableSource<HashMap> apply(List<Observable<AylaDatum>> observables) throws Exception {
                return Observable.zip(observables, new Function<Object[], HashMap>() {
                    @Override
                    public HashMap apply(Object[] aylaDatums) throws Exception {
                        List<AylaDatum> objects = new ArrayList<>();
                        for (Object data : aylaDatums) {
                            AylaDatum datum = (AylaDatum) data;
                            if (datum != null
                                    && !TextUtils.isEmpty(datum.getKey())) {
                                objects.add(datum);
                            }
                        }
                        HashMap map = new HashMap();
                        map.put("list", objects);
                        return map;
                    }
                });
            }
        })
        .subscribeOn(Schedulers.io());

    }

    /**
     * 获取AylaDatum，不存在（404）时返回空的AylaDatum
     *
     * @param deviceName
     * @param datumKey
     * @return
     */
    public static Observable<AylaDatum> datumFetchList(final String deviceName, final String datumKey) {
        // The null-key datum returned for a 404 is what the list overload filters out; other
        // errors pass through.
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaDatum>() {
            @Override
            public void subscribe(ObservableEmitter<AylaDatum> emitter) throws Exception {
                selfAddRequest2List(getDevice(deviceName)
                        .fetchAylaDatum(datumKey, new Response.Listener<AylaDatum>() {
                            @Override
                            public void onResponse(AylaDatum response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                if (error instanceof ServerError && ((ServerError) error).getServerResponseCode() == 404) {
                                    emitter.onNext(new AylaDatum(null, null));
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(error);
                                }
                            }
                        }));
            }
        });
    }

    /**
     * 修改属性的显示名字
     */
    public static Observable<?> modifyPropertyDisplayName(final String deviceName, final String propertyName, final String displayName) {
        // Sends a PUT to the property's JSON endpoint, keyed by its ID, through the device
        // service. On success the SDK property's private displayName field is set by reflection
        // and a LOCAL PropertyChange naming displayName is raised, which deviceChangeListener
        // pushes if the property has a value.
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                AylaDevice aylaDevice = getDevice(deviceName);
                AylaProperty property = aylaDevice.getProperty(propertyName);
                Number id = property.getKey();
                JsonObject json = new JsonObject();
                // E.g. key 42 and name Lamp give {"id":42,"property":{"display_name":"Lamp"}}.
                json.addProperty("id", id);
                JsonObject property1 = new JsonObject();
                // The nested object is attached before its field is set; JsonObject keeps the
                // reference, so the later addProperty still appears in json.
                json.add("property", property1);
                property1.addProperty("display_name", displayName);
                String serverUrl = getAylaDeviceManager()
                        .deviceServiceUrl(String.format(Locale.US, "/apiv1/properties/%s.json", id));

                AylaJsonRequest request = new AylaJsonRequest<Void>(Request.Method.PUT,
                        serverUrl, json.toString(), null, Void.class, LarkSessionManager.getAylaSessionManager(),
                        new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                try {
                                    // 同步本地属性的显示名字并通知设备变化
                                    Field mDisplayName = property.getClass().getDeclaredField("displayName");
                                    mDisplayName.setAccessible(true);
                                    mDisplayName.set(property, displayName);
                                    Set<String> changedJsonFields = new HashSet<>();
                                    changedJsonFields.add("displayName");
                                    PropertyChange changes = new PropertyChange(propertyName, changedJsonFields, property.getValue());
                                    aylaDevice.notifyDeviceChanged(changes, AylaDevice.DataSource.LOCAL);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                emitter.onNext(0);
                                emitter.onComplete();
                            }

                        }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }

                });
                selfAddRequest2List(getAylaDeviceManager().sendDeviceServiceRequest(request));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 保存PidDatum，已存在（422）时改为更新
     */
    public static Observable<AylaDatum> createDevicePidDatum(final String key, final String value) {
        // Stores a user-level datum through the session manager, not on a device. A 422 switches
        // to updateDevicePidDatum; other failures, and a failed update, emit an AylaDatum built
        // from key and value, so none of these callbacks calls onError.
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaDatum>() {
            @Override
            public void subscribe(ObservableEmitter<AylaDatum> emitter) throws Exception {
                selfAddRequest2List(LarkSessionManager.getAylaSessionManager().createDatum
                        (key, value, new Response.Listener<AylaDatum>() {
                    @Override
                    public void onResponse(AylaDatum response) {
                        Log.e("createdsn=====", "success");
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        Log.e("createdsn=====", "failed");
                        // On a 422 the create is retried as an update. Other server status codes
                        // complete with the requested key and value, as a non-server error does.
                        if (error instanceof ServerError) {
                            switch (((ServerError) error).getServerResponseCode()) {
                                case 422:
                                    updateDevicePidDatum(emitter, key, value);
                                    break;
                                default:
                                    emitter.onNext(new AylaDatum(key, value));
                                    emitter.onComplete();
                                    break;
                            }
                        } else {
                            emitter.onNext(new AylaDatum(key, value));
                            emitter.onComplete();
                        }
                    }
                }));
            }

            // Update path for an existing key; success emits the server's datum and failure emits
            // one built locally from key and value.
            private void updateDevicePidDatum(ObservableEmitter<AylaDatum> emitter, String key, String value) {
                selfAddRequest2List(LarkSessionManager.getAylaSessionManager().updateDatum
                        (key, value, new Response.Listener<AylaDatum>() {
                    @Override
                    public void onResponse(AylaDatum response) {
                        Log.e("updatedsn=====", "success");
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        Log.e("updatedsn=====", "failed");
                        emitter.onNext(new AylaDatum(key, value));
                        emitter.onComplete();
                    }
                }));
            }
        });
    }

    /**
     * Fetches a user-level datum by key; errors, including a missing key, pass through as onError.
     */
    public static Observable<AylaDatum> fetchDevicePidDatum(final String key) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaDatum>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaDatum> emitter) throws Exception {
                selfAddRequest2List(LarkSessionManager.getAylaSessionManager().fetchAylaDatum
                        (key, new Response.Listener<AylaDatum>() {
                    @Override
                    public void onResponse(AylaDatum response) {
                        Log.e("pid=====", response.getKey() + "new Pid=====" + response.getValue());
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                }));
            }
        });
    }

    /**
     * Used by resetDevice for VD devices; errors pass through, and resetDevice turns them into 0.
     */
    private static Observable<Integer> deleteDevicePidDatum(final String key) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                selfAddRequest2List(LarkSessionManager.getAylaSessionManager().deleteDatum
                        (key, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        emitter.onNext(0);
                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                }));
            }
        });
    }

    /**
     * 搜索AylaBLEWiFiSetupDevice  蓝牙设备
     *
     * @return
     */
    public static Observable<List<AylaBLEWiFiSetupDevice>> startScanBT() {
        // The scan runs with 4000 as its timeout argument and a null filter; a new
        // AylaBLEWiFiSetup is created on each subscription and kept in mSetup.
        final AylaBLEWiFiSetup[] mSetup = new AylaBLEWiFiSetup[1];
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaBLEWiFiSetupDevice[]>() {
            @Override
            public void subscribe(ObservableEmitter<AylaBLEWiFiSetupDevice[]> emitter) throws Exception {
                mSetup[0] = new AylaBLEWiFiSetup(Utils.getApp(), getAylaDeviceManager().getSessionManager());
                AylaAPIRequest request = mSetup[0].scanDevices(4000, null
                        , new Response.Listener<AylaBLEWiFiSetupDevice[]>() {
                            @Override
                            public void onResponse(AylaBLEWiFiSetupDevice[] response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                emitter.onError(error);
                            }
                        });
                selfAddRequest2List(request);
            }
        }).map(new io.reactivex.functions.Function<AylaBLEWiFiSetupDevice[], List<AylaBLEWiFiSetupDevice>>() {
            @Override
            public List<AylaBLEWiFiSetupDevice> apply(AylaBLEWiFiSetupDevice[] aylaBLEWiFiSetupDevice) throws Exception {
                // Copies the scan array into a new list in scan order.
                List<AylaBLEWiFiSetupDevice> aylaBLEWiFiSetupDevices = new ArrayList<>();
                for (AylaBLEWiFiSetupDevice aylaBLEWiFiSetupDevice1 : aylaBLEWiFiSetupDevice) {
                    aylaBLEWiFiSetupDevices.add(aylaBLEWiFiSetupDevice1);
                }
                return aylaBLEWiFiSetupDevices;
            }
        });

    }

    /**
     * BLE setup of a gateway: scan, pick the device with the given Bluetooth address, connect,
     * request a larger MTU, send a fresh 8-character setup token, make the device join the Wi-Fi
     * network, confirm it in the cloud, drop the BLE link, then register with up to two minutes of
     * one-second retries, set the time zone and clear owned shares. BTCallback hears searched,
     * connected, registered, finish and error on the main thread.
     */
    public static Observable<Object> startBleConfig2(
            String gateway_ssid,
            String gateway_pass,
            String gateway_bluetooth_mac,
            String gateway_wlan_security,
            BTCallback callback) {
        // Holds the connected setup object so both doFinally stages can detach the listener and
        // disconnect after a later failure too.
        final AylaBLEWiFiSetup[] aylaBLESetups = new AylaBLEWiFiSetup[1];
        // Generated once when the method is called, so resubscribing to the returned Observable
        // reuses the same token.
        String mSetuptoken = ObjectUtils.generateRandomToken(8);

        return LarkDeviceManager.startScanBT().subscribeOn(Schedulers.computation())
                .flatMap(new Function<List<AylaBLEWiFiSetupDevice>, ObservableSource<AylaBLEWiFiSetupDevice>>() {
                    @Override
                    public ObservableSource<AylaBLEWiFiSetupDevice> apply(List<AylaBLEWiFiSetupDevice> ready) throws Exception {
                        for (AylaBLEWiFiSetupDevice aylaBLESetupDevice : ready) {
                            // Exact String comparison, so gateway_bluetooth_mac must use the
                            // upper-case colon form Android reports.
                            if (aylaBLESetupDevice.getBluetoothDevice().getAddress().equals(gateway_bluetooth_mac)) {
                                return Observable.just(aylaBLESetupDevice);
                            }
                        }
                        return Observable.error(new Throwable("未找到设备：" + gateway_bluetooth_mac));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Object>() {
                    // The observeOn pair around this stage runs the callback on the main thread
                    // and moves later work back to the computation scheduler.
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
                                // A fresh setup object per connection; it is also stored in
                                // aylaBLESetups for the cleanup stages.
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
                        // requestMtu exists from API 21; 185 is requested, only whether the
                        // request started is logged, and the two-second delay below separates it
                        // from the token write.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            BluetoothGatt bluetoothGatt = aylaBLESetup.getSetupDevice().getBluetoothGatt();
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

                                // The listener is set before connectDeviceToAP is sent, and either
                                // onConnected or the request's response can emit first.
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
                                        // A reported connection error becomes onError with the
                                        // SSID and error in its message.
                                        Log.d(TAG, "onConnectionError: " + ssid + " " + error);
                                        if (!emitter.isDisposed())
                                            emitter.onError(new Throwable("onConnectionError:" + ssid + " " + error));
                                    }
                                });

                                // 20 is passed as the call's first argument; gateway_wlan_security
                                // must match a WifiSecurityType constant name exactly, or valueOf
                                // throws IllegalArgumentException.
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
                        // Cleared on success; the doFinally below clears it again after error or
                        // disposal.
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
                                // 30 is passed as the timeout argument, together with the token
                                // the device received.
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
                    // After confirmation, whether it worked or not, the local BLE link is closed;
                    // both disconnect callbacks do nothing.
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
                            // Fields of this transformer instance, written in doOnNext and read by
                            // the next flatMap.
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
                                                // Location is attached only with coarse permission
                                                // and a last-known fix, scanning providers as
                                                // getLocation does.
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
                                                // The two-minute window starts at the first attempt
                                                // and each failure waits one second; e.g. an error
                                                // at 119 s retries once more, one at 120 s ends the
                                                // flow.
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
                                                        // Both callbacks pass the device on, so a failed
                                                        // time-zone update does not stop registration.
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
                                                // Share cleanup errors become the device itself, so
                                                // this step cannot fail the registration.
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
                        // Called on the main thread once per registered device.
                        callback.registered();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // finish runs only on normal completion; failures reach error instead.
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
                        // Completion also asks the SDK device manager to refetch the device list.
                        getAylaDeviceManager().fetchDevices();
                    }
                });

    }

    /**
     * Picks the first ID in LinkageSceneBean.sLINKAGE_IDS not yet used in the device's scene_info
     * property, stores it on the bean and saves through saveLinkage. An unreadable or empty
     * scene_info counts as having no scenes.
     */
    private static Observable<LinkageSceneBean> createLinkage(String dsn, LinkageSceneBean linkageSceneBean) {
        return SelfObservable.create(new SelfObservableOnSubscribe<LinkageInfoBean>() {
            @Override
            public void subscribe(ObservableEmitter<LinkageInfoBean> emitter) throws Exception {
                /*
                查询联动场景信息
                 */
                String scene_info = (String) getDevice(dsn).getProperty("scene_info").getValue();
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
                if (scene_ids == null || scene_ids.size() == 0) {
                    /*
                    无联动场景配置id,使用默认的那个
                     */
                    return Observable.just(LinkageSceneBean.sLINKAGE_IDS[0]);
                }

                // scene_info entries have the form id:version, so only the part before the colon
                // is compared; e.g. IDs {A, B, C} with entries {A:10, C:12} pick B.
                outFor:
                for (String scene_id : LinkageSceneBean.sLINKAGE_IDS) {
                    for (String scene_id2 : scene_ids) {
                        if (scene_id2.split(":")[0].equals(scene_id)) {
                            continue outFor;
                        }
                    }
                    return Observable.just(scene_id);
                }

                // Every ID taken ends the chain with an error.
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
     * An empty scene ID means a new linkage that needs a free ID; otherwise the existing ID is
     * saved over.
     */
    public static Observable<LinkageSceneBean> editLinkage(String dsn, LinkageSceneBean linkageSceneBean) {
        if (TextUtils.isEmpty(linkageSceneBean.getScene_id())) {
            return createLinkage(dsn, linkageSceneBean);
        } else {
            return saveLinkage(dsn, linkageSceneBean);
        }
    }

    /**
     * Checks the bean's scene ID, reads scene_info, stamps a new version, then writes both in one
     * batch: the scene's JSON to the property named by its ID and the updated index to scene_info.
     */
    private static Observable<LinkageSceneBean> saveLinkage(String dsn, LinkageSceneBean linkageSceneBean) {
        // One-element holder that carries the parsed scene_info from the first map stage to the
        // next.
        final LinkageInfoBean[] sceneInfo = new LinkageInfoBean[1];
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                /*
                校验scene_id的情况
                 */
                String scene_id = linkageSceneBean.getScene_id();
                // An empty ID errors, and so does an ID outside sLINKAGE_IDS.
                if (TextUtils.isEmpty(scene_id)) {
                    emitter.onError(new Throwable("scene_id cannot be null."));
                } else {
                    boolean isValid = false;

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
                // An existing entry for the ID is replaced in place with id:version, otherwise one
                // is appended; e.g. A:10 becomes A:15.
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

                // The scene write comes first and the index write second within one batch request.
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
    
    /** 移除联动 */
    public static Observable<Object> deleteLinkage(final String dsn, final LinkageSceneBean linkageSceneBean) {
        // Removes the scene's entry from scene_info and clears the scene property by writing an
        // empty string, both in one batch. When scene_info has no entries, or none for this ID, it
        // emits 1 and writes nothing.
        return getLinkageInfo(dsn).flatMap(new Function<LinkageInfoBean, ObservableSource<?>>() {

            @Override
            public ObservableSource<?> apply(LinkageInfoBean linkageInfoBean) throws Exception {
                List<String> scene_ids = linkageInfoBean.getScene_ids();
                if (scene_ids==null || scene_ids.size()==0)return Observable.just(1);
                String deleteScene = "";
                for (int i = 0; i < scene_ids.size(); i++) {
                    String sscene_id = scene_ids.get(i).split(":")[0];
                    if (sscene_id.equals(linkageSceneBean.getScene_id())) {
                        // The loop stops right after remove, so shifting indexes cannot skip
                        // entries.
                        scene_ids.remove(i);
                        deleteScene = linkageSceneBean.getScene_id();
                        break;
                    }
                }
                if (TextUtils.isEmpty(deleteScene)) return Observable.just(1);
                linkageInfoBean.setVersion(String.valueOf(System.currentTimeMillis() / 1000));
                String s = new Gson().toJson(linkageInfoBean);
                Map<String, Object> map = new HashMap<>();
                map.put("dsn", dsn);
                map.put("propertyName", "scene_info");
                map.put("propertyValue", s);

                Map<String, Object> map2 = new HashMap<>();
                map2.put("dsn", dsn);
                map2.put("propertyName", deleteScene);
                map2.put("propertyValue", "");

                List<Map<String, Object>> list = new ArrayList<>();
                list.add(map);
                list.add(map2);
                return LarkDeviceManager.updateProperties(list);
            }
        });
    }

    /** 获取有效联动 (1、使用getLinkageInfo 获取scene_id，2、获取根据linkage 获取联动详细信息) */
    public static Observable<List<LinkageSceneBean>> getLinkage(final String dsn) {
        // Reads each scene listed in scene_info from its own property, parses it (unreadable
        // values become empty beans), and emits them sorted by version, newest first, on the main
        // thread.
        return getLinkageInfo(dsn).flatMap(new Function<LinkageInfoBean, ObservableSource<List<LinkageSceneBean>>>() {

            @Override
            public ObservableSource<List<LinkageSceneBean>> apply(LinkageInfoBean linkageInfoBean) throws Exception {
                List<Observable<LinkageSceneBean>> list = new ArrayList<>();

                final AylaDevice aylaDevice = LarkDeviceManager.getDevice(dsn);
                List<String> scene_ids = linkageInfoBean.getScene_ids();
                if (scene_ids != null) {
                    for (final String sceneId : scene_ids) {
                        Observable<LinkageSceneBean> observable = SelfObservable.create(new SelfObservableOnSubscribe<LinkageSceneBean>() {

                            @Override
                            public void subscribe(ObservableEmitter<LinkageSceneBean> emitter) throws Exception {
                                String[] s = sceneId.split(":");
                                AylaProperty<Object> aylaProperty = aylaDevice.getProperty(s[0]);
                                String value = (String) aylaProperty.getValue();
                                LinkageSceneBean linkageInfoBean;
                                try {
                                    linkageInfoBean = new Gson().fromJson(value, LinkageSceneBean.class);
                                } catch (Exception e) {
                                    linkageInfoBean = null;
                                    e.printStackTrace();
                                }
                                if (linkageInfoBean == null) {
                                    linkageInfoBean = new LinkageSceneBean();
                                }
                                emitter.onNext(linkageInfoBean);
                                emitter.onComplete();
                            }
                        });
                        list.add(observable);
                    }
                }
                if (list.size() == 0) return Observable.just(new ArrayList<LinkageSceneBean>());
                return Observable.merge(list).toSortedList(new Comparator<LinkageSceneBean>() {
                    @Override
                    public int compare(LinkageSceneBean linkageSceneBean, LinkageSceneBean t1) {
                        // Comparing t1 to the first argument gives descending order; versions are
                        // compared as strings, so equal-length second counts order correctly while
                        // "99" sorts above "100", and a null version throws.
                        return t1.getVersion().compareTo(linkageSceneBean.getVersion());
                    }
                }).flatMapObservable(new Function<List<LinkageSceneBean>, ObservableSource<List<LinkageSceneBean>>>() {
                    @Override
                    public ObservableSource<List<LinkageSceneBean>> apply(List<LinkageSceneBean> linkageSceneBeans) throws Exception {
                        return Observable.just(linkageSceneBeans);
                    }
                });


            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 获取联动 */
    private static Observable<LinkageInfoBean> getLinkageInfo(final String dsn) {
        // Parses scene_info from the cached property value with no network request; a null value
        // or parse failure yields an empty bean.
        return SelfObservable.create(new SelfObservableOnSubscribe<LinkageInfoBean>() {

            @Override
            public void subscribe(ObservableEmitter<LinkageInfoBean> emitter) throws Exception {
                final AylaDevice aylaDevice = LarkDeviceManager.getDevice(dsn);

                AylaProperty<Object> aylaProperty = aylaDevice.getProperty("scene_info");
                String value = (String) aylaProperty.getValue();
                LinkageInfoBean linkageInfoBean;
                try {
                    linkageInfoBean = new Gson().fromJson(value, LinkageInfoBean.class);
                } catch (Exception e) {
                    linkageInfoBean = null;
                    e.printStackTrace();
                }
                if (linkageInfoBean == null) {
                    linkageInfoBean = new LinkageInfoBean();
                }
                emitter.onNext(linkageInfoBean);
                emitter.onComplete();

            }
        });
    }
}
