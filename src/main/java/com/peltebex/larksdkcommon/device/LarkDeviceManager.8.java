package com.peltebex.larksdkcommon.device;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDatum;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaLog;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.change.PropertyChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.ServerError;
import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetup;
import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetupDevice;
import com.aylanetworks.aylasdk.util.URLHelper;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.peltebex.larksdkcommon.group.beans.PropertyDatapointsBean;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.session.LarkSessionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class LarkDeviceManager {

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
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                AylaProperty aylaProperty = getDevice(deviceName).getProperty(propName);
                // createDatapointEndpoint is not public on AylaProperty, so it is reached by
                // reflection; renaming or removing it in the SDK makes this throw at call time and
                // the Observable errors.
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
                // An empty next value requests the first page; the cursor from a previous
                // PropertyDatapointsBean continues from there.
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
                            // Device and property are looked up when the request object is built,
                            // so the base type used for parsing is the one known locally at that
                            // moment.
                            AylaDevice device = getDevice(deviceName);
                            AylaProperty property = device.getProperty(propName);
                            @Override
                            protected Response parseNetworkResponse(NetworkResponse response) {
                                // These fields are set here because this override replaces the
                                // SDK's own parsing, which would otherwise record timestamp,
                                // response and headers.
                                _networkResponseTimestamp = System.currentTimeMillis();
                                _networkResponse = response;
                                _responseHeaders = response.headers;
                                String json;
                                try {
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
                                // boolean is read as Integer together with integer; any unknown
                                // base type falls back to String.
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

                                // Gson parsing happens outside the try below, so a
                                // JsonSyntaxException here escapes parseNetworkResponse instead of
                                // becoming a ParseError.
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
                        // The request is registered through selfAddRequest2List so the
                        // SelfObservable can track it alongside its subscription.
                        selfAddRequest2List(getAylaDeviceManager().sendDeviceServiceRequest(request));
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    private static Observable<AylaDatapoint[]> getPropertyDataPointsByDateWithLimit(final String deviceName,final String propName,
                                                                             final long fromDate,final long toDate) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaDatapoint[]>() {
            @Override
            public void subscribe(ObservableEmitter<AylaDatapoint[]> emitter) throws Exception {
                AylaDevice device = getDevice(deviceName);
                AylaProperty property = device.getProperty(propName);
                // At most 100 points per call. A toDate of 0 or less passes null, leaving the
                // upper bound open.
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
        return getPropertyDataPointsByDateWithLimit(deviceName, propName, fromDate, toDate)
                .concatMap(new Function<AylaDatapoint[], ObservableSource<AylaDatapoint[]>>() {
                    @Override
                    public ObservableSource<AylaDatapoint[]> apply(AylaDatapoint[] aylaDatapoints) throws Exception {
                        // A full page of 100 means older points may remain; a shorter page is the
                        // last one. 100 must match the limit passed to fetchDatapoints above.
                        if (aylaDatapoints.length < 100) {
                            return Observable.just(aylaDatapoints);
                        }
                        // After the reversal the last element is the oldest point of this page, so
                        // its creation time becomes the new upper bound for the next, older page.
                        Date date = aylaDatapoints[aylaDatapoints.length - 1].getCreatedAt();
                        // Recursion stops once the oldest point reaches fromDate. Since toDate is
                        // inclusive-or-not as the SDK decides, a point at that exact time may
                        // appear in two pages.
                        if (date.compareTo(new Date(fromDate)) > 0) {
                            // concatWith keeps pages in request order: newest page first, then
                            // each older page after it.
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
                        // Pages are flattened in the order received into one array; an empty range
                        // yields a zero-length array rather than no emission.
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
        // One fetch Observable per key is built first and then zipped, so the result is emitted
        // only after every key has answered.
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
                // zip fails as a whole if any single fetch errors with anything other than 404.
                return Observable.zip(observables, new Function<Object[], HashMap>() {
                    @Override
                    public HashMap apply(Object[] aylaDatums) throws Exception {
                        List<AylaDatum> objects = new ArrayList<>();
                        for (Object data : aylaDatums) {
                            AylaDatum datum = (AylaDatum) data;
                            // Placeholders for missing datums have a null key and are dropped
                            // here, so the list holds only datums that exist; its size can be
                            // smaller than datumKeys.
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
                                // A 404 is not treated as failure: an empty AylaDatum with null
                                // key and value is emitted so zip in datumFetchList(String,
                                // String[]) can still complete.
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
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                AylaDevice aylaDevice = getDevice(deviceName);
                AylaProperty property = aylaDevice.getProperty(propertyName);
                // The property key is its server id and is used both in the body and in the URL
                // path.
                Number id = property.getKey();
                JsonObject json = new JsonObject();
                json.addProperty("id", id);
                JsonObject property1 = new JsonObject();
                json.add("property", property1);
                property1.addProperty("display_name", displayName);
                String serverUrl = getAylaDeviceManager()
                        .deviceServiceUrl(String.format(Locale.US, "/apiv1/properties/%s.json", id));

                AylaJsonRequest request = new AylaJsonRequest<Void>(Request.Method.PUT,
                        serverUrl, json.toString(), null, Void.class, LarkSessionManager.getAylaSessionManager(),
                        new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                // The server update has already succeeded; the local mirror is
                                // updated by reflection because displayName has no public setter
                                // here. Any reflection failure is only printed and success is
                                // still emitted.
                                try {
                                    // 同步本地属性的显示名字并通知设备变化
                                    Field mDisplayName = property.getClass().getDeclaredField("displayName");
                                    mDisplayName.setAccessible(true);
                                    mDisplayName.set(property, displayName);
                                    Set<String> changedJsonFields = new HashSet<>();
                                    changedJsonFields.add("displayName");
                                    PropertyChange changes = new PropertyChange(propertyName, changedJsonFields, property.getValue());
                                    // Listeners get a LOCAL change naming only displayName, with
                                    // the current value passed unchanged.
                                    aylaDevice.notifyDeviceChanged(changes, AylaDevice.DataSource.LOCAL);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The emitted 0 only signals completion; callers should not rely
                                // on its value.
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
                        // reach no branch, so the emitter is left without any event.
                        if (error instanceof ServerError) {
                            switch (((ServerError) error).getServerResponseCode()) {
                                case 422:
                                    updateDevicePidDatum(emitter, key, value);
                                    break;
                            }
                        } else {
                            // A non-server error still completes normally with the requested key
                            // and value, so callers cannot tell from the result whether the save
                            // happened.
                            emitter.onNext(new AylaDatum(key, value));
                            emitter.onComplete();
                        }
                    }
                }));
            }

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
                        // An update failure is reported the same way as success, with a locally
                        // built datum carrying the requested key and value.
                        emitter.onNext(new AylaDatum(key, value));
                        emitter.onComplete();
                    }
                }));
            }
        });
    }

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
        // A one-element array lets the anonymous subscriber assign the setup object while the
        // outer variable stays final.
        final AylaBLEWiFiSetup[] mSetup = new AylaBLEWiFiSetup[1];
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaBLEWiFiSetupDevice[]>() {
            @Override
            public void subscribe(ObservableEmitter<AylaBLEWiFiSetupDevice[]> emitter) throws Exception {
                mSetup[0] = new AylaBLEWiFiSetup(Utils.getApp(), getAylaDeviceManager().getSessionManager());
                // Scans for 4000 ms with no name filter; the result array arrives once when the
                // scan ends.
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
                List<AylaBLEWiFiSetupDevice> aylaBLEWiFiSetupDevices = new ArrayList<>();
                for (AylaBLEWiFiSetupDevice aylaBLEWiFiSetupDevice1 : aylaBLEWiFiSetupDevice) {
                    aylaBLEWiFiSetupDevices.add(aylaBLEWiFiSetupDevice1);
                }
                return aylaBLEWiFiSetupDevices;
            }
        });

    }

}
