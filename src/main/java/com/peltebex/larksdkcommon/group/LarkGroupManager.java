/*
 * Wraps the Ayla cloud group API under apiv1/groups on the Device service as RxJava Observables.
 * It covers listing, reading, creating, renaming and deleting groups, adding and removing member
 * devices, and batch-writing datapoints to members. Each call builds an AylaAPIRequest, or an
 * AylaJsonRequest when a JSON body is needed, using the session manager from LarkSessionManager.
 * The request is sent through the Ayla device manager and then passed to selfAddRequest2List. The
 * success listener emits one item and completes, while the error listener forwards the AylaError
 * as onError. Write operations first build their body inside Observable.fromCallable and flatMap
 * it into the request, so a JSON error arrives as onError before any request is created; the
 * batchDatapointsUpdateSimple overloads chain getGroup into batchDatapointsUpdate.
 */
package com.peltebex.larksdkcommon.group;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.peltebex.larksdkcommon.utils.AylaSDKCompatUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class LarkGroupManager {
    /**
     * Fetches the group list with one GET on apiv1/groups. It emits the groups as a single
     * AylaGroup array rather than one item per group, then completes.
     */
    public static Observable<AylaGroup[]> getGroups() {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaGroup[]>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaGroup[]> emitter) throws Exception {
                AylaAPIRequest request = new AylaAPIRequest<AylaGroup.Wrapper[]>(Request.Method.GET,
                        AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device,
                                "apiv1/groups"), null, AylaGroup.Wrapper[].class,
                        LarkSessionManager.getAylaSessionManager(),
                        new Response.Listener<AylaGroup.Wrapper[]>() {
                            @Override
                            public void onResponse(AylaGroup.Wrapper[] response) {
                                // The response is parsed as an array of AylaGroup.Wrapper, and
                                // unwrap converts it into the AylaGroup[] that is emitted
                                // downstream.
                                AylaGroup[] d = AylaGroup.Wrapper.unwrap(response);
                                emitter.onNext(d);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                });
                // The request is sent here. The listeners above then drive the emitter when the
                // reply or error comes back.
                LarkDeviceManager.getAylaDeviceManager().sendDeviceServiceRequest(request);
                // Every method in this class that creates a request passes it to
                // selfAddRequest2List right after sending it.
                selfAddRequest2List(request);
            }
        });
    }

    /**
     * Reads one group by id. The id is joined into the path with String.valueOf, so an Integer 12
     * gives apiv1/groups/12 while a Double 12.0 gives apiv1/groups/12.0. The Number must therefore
     * be integral for the usual path.
     */
    public static Observable<AylaGroup> getGroup(final Number group_id) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaGroup>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaGroup> emitter) throws Exception {
                AylaAPIRequest request = new AylaAPIRequest<AylaGroup.Wrapper>(Request.Method.GET,
                        AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device,
                                "apiv1/groups/" + String.valueOf(group_id)), null, AylaGroup.Wrapper.class,
                        LarkSessionManager.getAylaSessionManager(),
                        new Response.Listener<AylaGroup.Wrapper>() {
                            @Override
                            public void onResponse(AylaGroup.Wrapper response) {
                                // Only the group held inside the wrapper is emitted, not the
                                // wrapper itself.
                                emitter.onNext(response.group);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                });
                LarkDeviceManager.getAylaDeviceManager().sendDeviceServiceRequest(request);
                selfAddRequest2List(request);
            }
        });

    }

    /**
     * Creates a group named by note that holds the given device ids. For note "Kitchen" and
     * deviceIds {3, 7}, the body is {"group":{"name":"Kitchen","devices":{"device_id":[3,7]}}}. A
     * null array sends an empty device_id list.
     */
    public static Observable<AylaGroup> createGroup(final String note, final int[] deviceIds) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONArray deviceJSONArray = new JSONArray();
                if (deviceIds != null) {
                    for (int id : deviceIds) {
                        deviceJSONArray.put(id);
                    }
                }
                // All ids sit in one device_id array under devices, unlike the batch body further
                // down, which has one object per device.
                JSONObject deviceIdsJSONObject = new JSONObject().put("device_id", deviceJSONArray);
                // With org.json, putting a null note removes the key, so a null name sends a group
                // object without "name".
                JSONObject groupJSONObject = new JSONObject().put("name", note).put("devices", deviceIdsJSONObject);

                JSONObject jsonPostBody = new JSONObject().put("group", groupJSONObject);
                return jsonPostBody.toString();
            }
        }).flatMap(new Function<String, ObservableSource<AylaGroup>>() {
            @Override
            public ObservableSource<AylaGroup> apply(final String s) throws Exception {
                // The string returned by the callable arrives here as s and becomes the POST body.
                // The created group in the reply is emitted.
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaGroup>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaGroup> emitter) throws Exception {
                        // Unlike the GET calls, this uses an AylaJsonRequest, which takes the JSON
                        // string s as its body. It POSTs to the collection path apiv1/groups/.
                        AylaJsonRequest request = new AylaJsonRequest<AylaGroup.Wrapper>(Request.Method.POST,
                                AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device,
                                        "apiv1/groups/"), s, null,
                                AylaGroup.Wrapper.class, LarkSessionManager.getAylaSessionManager(),
                                new Response.Listener<AylaGroup.Wrapper>() {
                                    @Override
                                    public void onResponse(AylaGroup.Wrapper response) {
                                        emitter.onNext(response.group);
                                        emitter.onComplete();
                                    }
                                }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                emitter.onError(error);
                            }
                        });
                        LarkDeviceManager.getAylaDeviceManager().sendDeviceServiceRequest(request);
                        selfAddRequest2List(request);
                    }
                });

            }
        });
    }

    /**
     * Renames a group. The PUT body carries only the name; for example, newNote "Bedroom" gives
     * {"group":{"name":"Bedroom"}}. Membership is not sent, and the updated group from the reply
     * is emitted.
     */
    public static Observable<AylaGroup> updateGroup(final int group_id, final String newNote) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {

                // A null newNote removes the key under org.json, producing {"group":{}}.
                JSONObject groupJSONObject = new JSONObject().put("name", newNote);

                JSONObject jsonPostBody = new JSONObject().put("group", groupJSONObject);
                return jsonPostBody.toString();
            }
        }).flatMap(new Function<String, ObservableSource<AylaGroup>>() {
            @Override
            public ObservableSource<AylaGroup> apply(final String s) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaGroup>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaGroup> emitter) throws Exception {
                        // Sends a PUT to the group's own path, apiv1/groups/{group_id}.
                        AylaJsonRequest request = new AylaJsonRequest<AylaGroup.Wrapper>(Request.Method.PUT,
                                AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device,
                                        "apiv1/groups/" + group_id), s, null,
                                AylaGroup.Wrapper.class, LarkSessionManager.getAylaSessionManager(),
                                new Response.Listener<AylaGroup.Wrapper>() {
                                    @Override
                                    public void onResponse(AylaGroup.Wrapper response) {
                                        emitter.onNext(response.group);
                                        emitter.onComplete();
                                    }
                                }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                emitter.onError(error);
                            }
                        });
                        LarkDeviceManager.getAylaDeviceManager().sendDeviceServiceRequest(request);
                        selfAddRequest2List(request);
                    }
                });
            }
        });
    }

    /**
     * Deletes a group by id. The Observable is untyped; it emits the Integer 0 once the DELETE
     * succeeds and then completes.
     */
    public static Observable deleteGroup(final int group_id) {
        return SelfObservable.create(new SelfObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                // The response type is Object because nothing from the reply is read.
                AylaAPIRequest request = new AylaAPIRequest<Object>(Request.Method.DELETE,
                        AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device,
                                "apiv1/groups/" + group_id),
                        null, Object.class, LarkSessionManager.getAylaSessionManager(),
                        new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                });
                LarkDeviceManager.getAylaDeviceManager().sendDeviceServiceRequest(request);
                selfAddRequest2List(request);

            }
        });
    }

    /**
     * Adds one device to a group by POSTing {"device_id":N} to the group's devices path. For
     * example, group 4 and device 9 post {"device_id":9} to apiv1/groups/4/devices. The group from
     * the reply is emitted.
     */
    public static Observable<AylaGroup> addDevice(final int group_id, final int device_id) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The body is built in fromCallable like the other writes, so a JSONException
                // becomes onError before the request is made.
                return new JSONObject().put("device_id", device_id).toString();
            }
        }).flatMap(new Function<String, ObservableSource<AylaGroup>>() {
            @Override
            public ObservableSource<AylaGroup> apply(final String s) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaGroup>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaGroup> emitter) throws Exception {
                        AylaJsonRequest request = new AylaJsonRequest<AylaGroup.Wrapper>(Request.Method.POST,
                                AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device,
                                        "apiv1/groups/" + group_id + "/devices"), s, null,
                                AylaGroup.Wrapper.class, LarkSessionManager.getAylaSessionManager(),
                                new Response.Listener<AylaGroup.Wrapper>() {
                                    @Override
                                    public void onResponse(AylaGroup.Wrapper response) {
                                        emitter.onNext(response.group);
                                        emitter.onComplete();
                                    }
                                }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                emitter.onError(error);
                            }
                        });

                        LarkDeviceManager.getAylaDeviceManager().sendDeviceServiceRequest(request);
                        selfAddRequest2List(request);
                    }
                });
            }
        });

    }

    /**
     * Removes one device with a DELETE that has no body, on
     * apiv1/groups/{group_id}/devices/{device_id}. That is why it needs no fromCallable step. The
     * group parsed from the reply is emitted.
     */
    public static Observable<AylaGroup> removeDevice(final int group_id, final int device_id) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaGroup>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaGroup> emitter) throws Exception {
                AylaAPIRequest request = new AylaAPIRequest<AylaGroup.Wrapper>(Request.Method.DELETE,
                        AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device,
                                "apiv1/groups/" + group_id + "/devices/" + device_id), null, AylaGroup.Wrapper.class,
                        LarkSessionManager.getAylaSessionManager(),
                        new Response.Listener<AylaGroup.Wrapper>() {
                            @Override
                            public void onResponse(AylaGroup.Wrapper response) {
                                emitter.onNext(response.group);
                                emitter.onComplete();
                            }
                        }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                });

                LarkDeviceManager.getAylaDeviceManager().sendDeviceServiceRequest(request);
                selfAddRequest2List(request);

            }

        });

    }

    // Body: {"devices":{"device":[{"device_id":..,"properties":{"property":[{"prop_id":..,"prop_value":..}]}}]}}
    public static Observable batchDatapointsUpdate(final int group_id, final List<Map<Integer, Map<Integer, String>>> maps) {
        // The whole body is built before any request exists. A null maps list or a null per-device
        // map throws inside the callable, and fromCallable delivers that as onError.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONObject deviceListObject = new JSONObject();
                JSONArray allDeviceStu =new JSONArray();
                // The device array is attached to its parent first and filled afterwards.
                // org.json's put keeps the array object itself, so later additions still appear in
                // the serialized body.
                deviceListObject.put("device",allDeviceStu);
                // Each list element may hold several device ids, and every id in every element
                // becomes its own entry. The same id appearing in two elements is therefore sent
                // twice, not merged. An empty list sends {"devices":{"device":[]}}.
                for (Map<Integer, Map<Integer, String>> m :
                        maps) {
                    // Entry order follows each map's own iteration order; for a HashMap that order
                    // is unspecified.
                    Set<Integer> deviceSet = m.keySet();
                    for (Integer device_id :
                            deviceSet) {

                        Map<Integer, String> deviceP = m.get(device_id);

                        JSONObject deviceStu = new JSONObject();
                        deviceStu.put("device_id",device_id);
                        JSONObject property =new JSONObject();
                        JSONArray allProp = new JSONArray();
                        property.put("property",allProp);
                        deviceStu.put("properties",property);
                        // The entry is appended before its properties are added, relying on the
                        // same by-reference storage. A device whose map is empty still gets an
                        // entry with an empty property array.
                        allDeviceStu.put(deviceStu);

                        Set<Integer> propSet = deviceP.keySet();
                        for (Integer propId :
                                propSet) {
                            // Values stay strings whatever the property type, so prop_id 101 with
                            // "1" becomes {"prop_id":101,"prop_value":"1"}. A null value drops the
                            // prop_value key.
                            String propValue = deviceP.get(propId);
                            JSONObject propertyStu =new JSONObject();
                            propertyStu.put("prop_id",propId);
                            propertyStu.put("prop_value",propValue);
                            allProp.put(propertyStu);
                        }

                    }
                }
                return new JSONObject().put("devices", deviceListObject).toString();
            }
        }).flatMap(new Function<String, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(final String s) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe() {
                    @Override
                    public void subscribe(final ObservableEmitter emitter) throws Exception {
                        // POSTs to apiv1/groups/{group_id}/batched_datapoints in a single request
                        // covering all listed devices. The reply is not parsed, and 0 is emitted
                        // on success.
                        AylaJsonRequest aylaJsonRequest = new AylaJsonRequest<Object>(Request.Method.POST,
                                AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Device,
                                        "apiv1/groups/" + group_id + "/batched_datapoints"), s, null, Object.class, LarkSessionManager.getAylaSessionManager(),
                                new Response.Listener<Object>() {
                                    @Override
                                    public void onResponse(Object response) {
                                        emitter.onNext(0);
                                        emitter.onComplete();

                                    }
                                }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                emitter.onError(error);
                            }
                        });
                        LarkDeviceManager.getAylaDeviceManager().sendDeviceServiceRequest(aylaJsonRequest);
                        selfAddRequest2List(aylaJsonRequest);

                    }
                });
            }
        });
    }

    /**
     * Sets one property to the same value on every group member that has it. getGroup fetches the
     * current members, each member's DSN is looked up through LarkDeviceManager, and members
     * without a property of that name are left out. Example: members with device keys 5 and 8,
     * where only 5 has the property (key 101), with value "1" give [{5:{101:"1"}}].
     */
    public static Observable batchDatapointsUpdateSimple(final int group_id, final String propertyName, final String propertyValue) {
        // The trailing subscribeOn(Schedulers.io()) makes the whole chain, starting with the
        // getGroup request, subscribe on the io scheduler.
        return
                getGroup(group_id)
                        .map(new Function<AylaGroup, List<Map<Integer, Map<Integer, String>>>>() {
                            @Override
                            public List<Map<Integer, Map<Integer, String>>> apply(AylaGroup aylaGroup) throws Exception {
                                List<Map<Integer, Map<Integer, String>>> target = new ArrayList<>();
                                List<AylaGroup.Device> devices = aylaGroup.getDevices();
                                for (AylaGroup.Device device : devices) {
                                    String dsn = device.getDsn();
                                    // The result is dereferenced directly, so each member DSN must
                                    // resolve to a device known to LarkDeviceManager.
                                    AylaDevice aylaDevice = LarkDeviceManager.getDevice(dsn);
                                    AylaProperty property = aylaDevice.getProperty(propertyName);
                                    if (property != null) {
                                        Map<Integer, Map<Integer, String>> tempMap = new HashMap<>();
                                        Map<Integer, String> timepPropertyValueMap = new HashMap<>();
                                        // Both the property key and the device key are narrowed
                                        // with intValue(), because batchDatapointsUpdate takes
                                        // Integer ids.
                                        timepPropertyValueMap.put(property.getKey().intValue(), propertyValue);
                                        // Each matching member gets its own single-entry map, so
                                        // the list holds one element per device.
                                        tempMap.put(AylaSDKCompatUtil.getDeviceKey(aylaDevice).intValue(), timepPropertyValueMap);
                                        target.add(tempMap);
                                    }

                                }

                                return target;
                            }
                        })
                        .flatMap(new Function<List<Map<Integer, Map<Integer, String>>>, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(List<Map<Integer, Map<Integer, String>>> maps) throws Exception {
                                // getGroup emits one group, so this flatMap yields the single 0
                                // that batchDatapointsUpdate emits on success.
                                return batchDatapointsUpdate(group_id, maps);
                            }
                        })
                        .subscribeOn(Schedulers.io());
    }

    /**
     * Writes several properties per member in one batch. propertyNames[i] pairs with
     * propertyValues[i], so propertyValues needs at least as many entries as propertyNames. Names
     * {"a","b"} with values {"1","0"} on member key 5, which only has "b" (key 202), give
     * {5:{202:"0"}}.
     */
    public static Observable batchDatapointsUpdateSimple(final int group_id, final String[] propertyNames, final String[] propertyValues) {
        return
                getGroup(group_id)
                        .map(new Function<AylaGroup, List<Map<Integer, Map<Integer, String>>>>() {
                            @Override
                            public List<Map<Integer, Map<Integer, String>>> apply(AylaGroup aylaGroup) throws Exception {
                                List<Map<Integer, Map<Integer, String>>> target = new ArrayList<>();
                                List<AylaGroup.Device> devices = aylaGroup.getDevices();
                                for (AylaGroup.Device device : devices) {
                                    String dsn = device.getDsn();
                                    // One map per member collects every matched name, so all of a
                                    // device's properties land in a single device entry.
                                    Map<Integer, String> timepPropertyValueMap = new HashMap<>();
                                    AylaDevice aylaDevice = LarkDeviceManager.getDevice(dsn);

                                    for (int i = 0; i < propertyNames.length; i++) {
                                        String propertyName = propertyNames[i];
                                        String propertyValue = propertyValues[i];

                                        // Names the device lacks are skipped without error. The
                                        // device is still added below, with an empty property list
                                        // if nothing matched, unlike the single-name overload.
                                        AylaProperty property = aylaDevice.getProperty(propertyName);

                                        if (property != null) {

                                            timepPropertyValueMap.put(property.getKey().intValue(), propertyValue);
                                        }
                                    }
                                    Map<Integer, Map<Integer, String>> tempMap = new HashMap<>();
                                    // The device key comes from AylaSDKCompatUtil.getDeviceKey and
                                    // is narrowed to int, matching the keys batchDatapointsUpdate
                                    // reads.
                                    tempMap.put(AylaSDKCompatUtil.getDeviceKey(aylaDevice).intValue(), timepPropertyValueMap);
                                    target.add(tempMap);


                                }

                                return target;
                            }
                        })
                        .flatMap(new Function<List<Map<Integer, Map<Integer, String>>>, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(List<Map<Integer, Map<Integer, String>>> maps) throws Exception {
                                return batchDatapointsUpdate(group_id, maps);
                            }
                        })
                        .subscribeOn(Schedulers.io());
    }
}
