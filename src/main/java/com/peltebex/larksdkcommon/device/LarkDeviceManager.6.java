package com.peltebex.larksdkcommon.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.util.Log;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDatapointBatchRequest;
import com.aylanetworks.aylasdk.AylaDatapointBatchResponse;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.change.FieldChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.setup.AylaSetupDevice;
import com.aylanetworks.aylasdk.setup.AylaWifiStatus;
import com.aylanetworks.aylasdk.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.user.LarkUserManager;
import com.dravitra.larkairkiss.LarkConfigCallback;
import com.dravitra.larkairkiss.LarkConfigDefines;
import com.dravitra.larkairkiss.LarkSmartConfigManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 设备管理类
 */
public class LarkDeviceManager {

    private final static String TAG;

    public enum DeviceAddState {
        Initialized,        //已初始化
        StarConnect,        //开始连接
        Connected,          //已连接
        ConnectFail,        //连接失败
        StartRegister,      //开始注册
        Registerd,          //注册成功
        RegisterFail,       //注册失败
        Success,            //整体流程成功
        Error,              //流程异常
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
    Log.d(TAG, "updateProperty: " + propertyName + " -> " + propertyValue);
    return Observable.fromCallable(new Callable<AylaProperty>() {
      @Override
      public AylaProperty call() throws Exception {
        // Runs when the observable is subscribed, not when this method is called, so the device
        // and property are looked up at that moment.
        return getDevice(dsn).getProperty(propertyName);
      }
    })
            .flatMap(new Function<AylaProperty, ObservableSource<AylaDatapoint>>() {
              @Override
              public ObservableSource<AylaDatapoint> apply(final AylaProperty aylaProperty) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaDatapoint>() {
                  @Override
                  public void subscribe(final ObservableEmitter<AylaDatapoint> emitter) throws Exception {
                    // The null second argument is passed through unchanged to createDatapoint; the
                    // result arrives only through the listener, which emits one datapoint and
                    // completes.
                    AylaAPIRequest aylaRequest = aylaProperty.createDatapoint(propertyValue, null,
                            new Response.Listener<AylaDatapoint>() {
                              @Override
                              public void onResponse(AylaDatapoint response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                              }
                            },
                            buildDefaultErrorListener(emitter));
                    // Recorded in the shared request list so the pending request can be tracked
                    // together with the others.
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
    return Observable.fromCallable(new Callable<AylaDatapointBatchRequest[]>() {
      @Override
      public AylaDatapointBatchRequest[] call() throws Exception {
        // One batch entry per input map, in the same order; an empty list yields an empty array
        // and still issues the batch call.
        AylaDatapointBatchRequest[] aylaDatapointBatchRequests = new AylaDatapointBatchRequest[properties.size()];

        for (int i = 0; i < properties.size(); i++) {
          Map<String, Object> property = properties.get(i);
          // Each map must carry "dsn", "propertyName" and "propertyValue"; a wrong type for the
          // first two fails the cast and ends the stream with an error before any request is sent.
          String dsn = (String) property.get("dsn");
          String propertyName = (String) property.get("propertyName");
          AylaProperty aylaProperty = getDevice(dsn).getProperty(propertyName);
          Object value = property.get("propertyValue");

          // 整数值的 Double 转成 long
          if (value instanceof Double) {
            // A Double holding a whole number (e.g. 3.0) is sent as the long 3, so integer
            // properties are not written as floating values; 3.5 stays a Double.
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
    return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
      @Override
      public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
        AylaAPIRequest aylaRequest = getDevice(dsn)
                .updateProductName(newProductName, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                  @Override
                  public void onResponse(AylaAPIRequest.EmptyResponse response) {
                    // The emitted value carries no data; it only signals success.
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
                // Runs only after the server accepts the new name, so listeners see the change
                // locally without waiting for a device update.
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
    return SelfObservable.create(new SelfObservableOnSubscribe<ScanResult>() {
      @Override
      public void subscribe(final ObservableEmitter<ScanResult> emitter) throws Exception {
        AylaAPIRequest aylaRequest = LarkUserManager
                .getAylaSetup()
                .scanAPsWithRegex(timeoutInSeconds, scanRegex, new Response.Listener<ScanResult[]>() {
                  @Override
                  public void onResponse(ScanResult[] response) {
                    // Each result is emitted singly so it can be deduplicated and filtered before
                    // being collected.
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
    return SelfObservable.create(new SelfObservableOnSubscribe<DeviceAddState>() {
      @Override
      public void subscribe(final ObservableEmitter<DeviceAddState> emitter) throws Exception {
        final AylaSetup aylaSetup = LarkUserManager.getAylaSetup();
        final LarkSmartConfigManager larkSmartConfigManager = new LarkSmartConfigManager(LarkConfigDefines.LarkSmartConfigType.LarkSmartConfigTypeForAirkissEasy);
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
                        // 120000 is the airkiss time limit in milliseconds, i.e. two minutes.
                        larkSmartConfigManager.start(Utils.getApp(), ssid, pwd,
                                120000, new LarkConfigCallback() {
                                  @Override
                                  public void configSuccess(int type, String devtoken, String clientToken) {
                                    Log.d(TAG, "SMART_CONNECT: airkiss\u6d41\u7a0b\u6210\u529f\uff0c" + devtoken + " " + clientToken);
                                    // The callback can arrive after the chain was cancelled;
                                    // emitting to a disposed emitter is skipped.
                                    if (!emitter.isDisposed()) {
                                      emitter.onNext(new String[]{devtoken, clientToken});
                                      emitter.onComplete();
                                    }
                                  }

                                  @Override
                                  public void configFailed(LarkConfigDefines.LarkResutCode larkResutCode, String errMsg) {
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
                    // Stops broadcasting as soon as the device reports back, before cloud
                    // confirmation begins.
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
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    //6. 注册失败
                    emitter.onNext(DeviceAddState.RegisterFail);
                  }
                })
                //注册后处理
                .compose(afterDeviceRegistered)
                .doOnDispose(new Action() {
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
                    emitter.onNext(DeviceAddState.Error);
                    emitter.onComplete();
                  }
                });
        // Recorded so the whole flow can be cancelled together with other pending work.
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
    return SelfObservable.create(new SelfObservableOnSubscribe<DeviceAddState>() {
      @Override
      public void subscribe(final ObservableEmitter<DeviceAddState> emitter) throws Exception {
        // Read once per subscription; the first two entries are used as latitude and longitude
        // when sending credentials.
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
                        // 5 is passed as the time limit for joining the device access point.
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
                        // A fresh 8-character token per attempt ties this device to the later
                        // cloud confirmation.
                        final String setUpToken = ObjectUtils.generateRandomToken(8);
                        Double lat = location[0];
                        Double lng = location[1];

                        // 60 is passed as the time limit for the device to report its WiFi status.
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
                                    // A failure here does not stop the flow: the device may
                                    // already have the credentials and dropped its access point,
                                    // so cloud confirmation decides.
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
                        // The phone must leave the device access point to reach the cloud; failure
                        // is ignored and the same data passed on so confirmation can still be
                        // tried.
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
                  @Override
                  public void run() throws Exception {
                    // Releases the process network binding on cancel so later traffic is not stuck
                    // on the device access point.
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
                    // Same unbinding on failure; success relies on the earlier return to the
                    // original network.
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
      // Passing null removes any binding so the system default network is used again; below API 23
      // nothing is done.
      connectivityManager.bindProcessToNetwork(null);
    }
  }

  //=========================
  // 内部实现

  // 设备注册
  private static ObservableTransformer<Object[], AylaDevice> registerDevice;
  // 云端确认设备
  private static ObservableTransformer<Object[], AylaSetupDevice> confirmDevice;
  // 注册后处理
  private static ObservableTransformer<AylaDevice, AylaDevice> afterDeviceRegistered;

}
