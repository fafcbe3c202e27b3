/*
 * Serves device requests arriving from the JavaScript bridge. Each public static method reads its
 * arguments from a LarkJavaScriptMode, calls LarkDeviceManager or the Ayla schedule objects it
 * returns, and answers through LarkJavaScriptNotificationManager.replyLarkJS with JSON built by a
 * LarkBridgeParam. Apart from getDevices, which answers at once and returns nothing, each handler
 * builds an RxJava chain, subscribes it and returns the Disposable (or null when required datum
 * arguments are missing), so the caller owns cancellation. The success consumer replies true with
 * any payload, and a DefaultErrorConsumer subclass runs its default handling before replying false
 * or a specific code. Schedule and datapoint-log handlers start one request per item, join them
 * with Observable.zip, then flatten the results into maps and lists for the bridge to serialise.
 */
package com.peltebex.larksdkcommon.h5;

import android.text.TextUtils;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDatapointBatchResponse;
import com.aylanetworks.aylasdk.AylaDatum;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.ServerError;
import com.blankj.utilcode.util.StringUtils;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.device.LarkDeviceUtils;
import com.peltebex.larksdkcommon.group.beans.PropertyDatapointsBean;
import com.peltebex.larksdkcommon.h5.param.LarkBridgeParam;
import com.peltebex.larksdkcommon.h5.param.LarkBridgePushOutputParam;
import com.peltebex.larksdkcommon.h5.param.LarkBridgeResponseOutputParam;
import com.peltebex.larksdkcommon.h5.param.LarkJavaScriptMode;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so nothing is kept between calls; each handler's state lives only in the
 * LarkBridgeParam and collections captured by its own callbacks.
 */
public class LarkDeviceJsManager {

    /**
     * Answers from LarkDeviceManager's device list without making any request, so it needs no
     * Disposable. Without a jscallback the result goes out as a push under a fixed event name and
     * carries no code or msg. With a callback it is a response carrying code 200 and msg ok. The
     * method is package-private, unlike the other handlers.
     */
    static void getDevices(LarkJavaScriptMode larkJavaScriptMode) {
        LarkBridgeParam larkBridgeParam;
        if (TextUtils.isEmpty(larkJavaScriptMode.getJscallback())) {
            larkBridgeParam = new LarkBridgePushOutputParam("larkjs.deviceManager.pushDevice");
        } else {
            larkBridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
            larkBridgeParam.appendParamItem("code", 200);
            larkBridgeParam.appendParamItem("msg", "ok");
        }

        List<LarkDeviceWrapper> devices = new ArrayList<>();
        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        // TextUtils.isEmpty treats null and "" alike, so sending dsn as "" lists every device
        // rather than looking one up.
        if (TextUtils.isEmpty(dsn)) {
            for (AylaDevice aylaDevice : LarkDeviceManager.getDevices()) {
                devices.add(new LarkDeviceWrapper(aylaDevice));
            }
        } else {
            // A dsn makes the devices field a one-element list holding whatever getDevice returns
            // for it, so the reply has the same list shape as the all-devices case.
            devices.add(new LarkDeviceWrapper(LarkDeviceManager.getDevice(dsn)));
        }
        larkBridgeParam.appendParamItem("devices", devices);
        LarkJavaScriptNotificationManager.replyLarkJS(larkBridgeParam.toJson());
    }

    /**
     * Looks up one named schedule on a device, fetches its actions, and replies with the device
     * wrapped together with that schedule and a summary of its first action. A single
     * LarkBridgeParam is shared by both consumers and by doFinally: a consumer appends the devices
     * entry and doFinally sends it, so one reply goes out per run, even when the chain is disposed
     * early, in which case it has no devices entry. Success with no actions and any failure both
     * report actionCode 404 with empty name and value; the failure case also passes a null
     * schedule to the wrapper.
     */
    public static Disposable getCountdownSchedule(LarkJavaScriptMode larkJavaScriptMode) {
        final String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        String scheduleName = larkJavaScriptMode.stringValueFromParams("scheduleName");
        final LarkBridgeParam larkBridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
        return LarkDeviceManager.getSchedule(dsn, scheduleName)
                .flatMap(new Function<AylaSchedule, ObservableSource<Object[]>>() {
                    @Override
                    public ObservableSource<Object[]> apply(final AylaSchedule aylaSchedule) throws Exception {
                        // SelfObservable turns the callback-style fetchActions into an Observable.
                        // The request it returns is handed to selfAddRequest2List, and failures
                        // reach the emitter through the listener from buildDefaultErrorListener.
                        return SelfObservable.create(new SelfObservableOnSubscribe<Object[]>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Object[]> emitter) throws Exception {
                                selfAddRequest2List(aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                                    @Override
                                    public void onResponse(AylaScheduleAction[] aylaScheduleActions) {
                                        // The array slots are positional and read back by index in
                                        // the success consumer: 0 is the schedule, 1 the action
                                        // code, 2 the action name and 3 the action value. For
                                        // example, two actions A and B give {schedule, 200, A's
                                        // name, A's value}; B is never read.
                                        Object[] params = new Object[4];
                                        params[0] = aylaSchedule;
                                        if (aylaScheduleActions != null && aylaScheduleActions.length > 0) {
                                            AylaScheduleAction aylaScheduleAction = aylaScheduleActions[0];
                                            params[1] = 200;
                                            params[2] = aylaScheduleAction.getName();
                                            params[3] = aylaScheduleAction.getValue();
                                        } else {
                                            // A null or empty action array still emits normally,
                                            // with 404 and empty strings, so it is handled by the
                                            // success consumer, not the error consumer.
                                            params[1] = 404;
                                            params[2] = "";
                                            params[3] = "";
                                        }
                                        emitter.onNext(params);
                                        emitter.onComplete();
                                    }
                                }, LarkDeviceManager.buildDefaultErrorListener(emitter)));
                            }
                        });
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        LarkJavaScriptNotificationManager.replyLarkJS(larkBridgeParam.toJson());
                    }
                }).subscribe(new Consumer<Object[]>() {
                    @Override
                    public void accept(Object[] outputs) throws Exception {
                        Map<String, Object> actions = new HashMap<>();
                        actions.put("actionCode", outputs[1]);
                        actions.put("propertyName", outputs[2]);
                        actions.put("propertyValue", outputs[3]);
                        // The wrapper gets a fresh device lookup by dsn, the schedule from slot 0
                        // and the action map. Arrays.asList keeps the devices field a one-element
                        // list, matching the shape getDevices sends.
                        larkBridgeParam.appendParamItem("devices", Arrays.asList(new LarkDeviceWrapper(LarkDeviceManager.getDevice(dsn), (AylaSchedule) outputs[0], actions)));
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The default handling runs before the fallback entry is added. The reply
                        // itself is still sent by doFinally, so this consumer must not call
                        // replyLarkJS as well.
                        super.accept(throwable);
                        Map<String, Object> actions = new HashMap<>();
                        actions.put("actionCode", 404);
                        actions.put("propertyName", "");
                        actions.put("propertyValue", "");
                        larkBridgeParam.appendParamItem("devices", Arrays.asList(new LarkDeviceWrapper(LarkDeviceManager.getDevice(dsn), null, actions)));
                    }
                });
    }

    /**
     * Writes one property value on a device and, on success, replies with a fresh wrapper of that
     * device, so the page sees the device as it is after the write. propertyValue is read as an
     * object rather than a string, so its JSON type is passed on to updateProperty unchanged. Any
     * error replies false with no payload.
     */
    public static Disposable setProperty(final LarkJavaScriptMode larkJavaScriptMode) {
        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        return LarkDeviceManager.updateProperty(dsn, larkJavaScriptMode.stringValueFromParams("propertyName"), larkJavaScriptMode.objectValueFromParams("propertyValue")).subscribe(new Consumer<AylaDatapoint>() {
            @Override
            public void accept(AylaDatapoint aylaDatapoint) throws Exception {
                LarkBridgeParam larkBridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                larkBridgeParam.appendParamItem("devices", Arrays.asList(new LarkDeviceWrapper(LarkDeviceManager.getDevice(dsn))));
                LarkJavaScriptNotificationManager.replyLarkJS(larkBridgeParam.toJson());
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
            }
        });
    }

    /**
     * Sends the whole properties list, cast to a raw ArrayList, in one updateProperties call. The
     * batch response array is never read; on success the reply lists every known device, not only
     * those the batch touched. A failure replies false with no detail.
     */
    public static Disposable setProperties(final LarkJavaScriptMode larkJavaScriptMode) {
        return LarkDeviceManager.updateProperties((ArrayList) larkJavaScriptMode.objectValueFromParams("properties")).subscribe(new Consumer<AylaDatapointBatchResponse[]>() {
            @Override
            public void accept(AylaDatapointBatchResponse[] aylaDatapointBatchResponses) throws Exception {
                LarkBridgeParam larkBridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                List<LarkDeviceWrapper> devices = new ArrayList<>();
                for (AylaDevice aylaDevice : LarkDeviceManager.getDevices()) {
                    devices.add(new LarkDeviceWrapper(aylaDevice));
                }
                larkBridgeParam.appendParamItem("devices", devices);
                LarkJavaScriptNotificationManager.replyLarkJS(larkBridgeParam.toJson());
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
            }
        });
    }

    /**
     * Changes the display name of one property. The emitted item is ignored, and the outcome
     * reaches the page only as a true or false response.
     */
    public static Disposable setPropertyDisplayName(final LarkJavaScriptMode larkJavaScriptMode) {
        return LarkDeviceManager.modifyPropertyDisplayName(larkJavaScriptMode.stringValueFromParams("dsn"), larkJavaScriptMode.stringValueFromParams("propertyName"), larkJavaScriptMode.stringValueFromParams("propertyDisplayName")).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback()).toJson());
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
            }
        });
    }

    /**
     * Creates a countdown schedule from five string parameters and replies with the device wrapped
     * with the new schedule. The trailing true argument is the only difference from the call made
     * by updateCountdownSchedule. Errors reply false with no payload.
     */
    public static Disposable createCountdownSchedule(final LarkJavaScriptMode larkJavaScriptMode) {
        final String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        return LarkDeviceManager.createCountdownSchedule(dsn,
                larkJavaScriptMode.stringValueFromParams("scheduleName"),
                larkJavaScriptMode.stringValueFromParams("scheduleValue"),
                larkJavaScriptMode.stringValueFromParams("propertyName"),
                larkJavaScriptMode.stringValueFromParams("propertyValue"),
                true).subscribe(new Consumer<AylaSchedule>() {
            @Override
            public void accept(AylaSchedule aylaSchedule) throws Exception {
                LarkBridgeParam larkBridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                larkBridgeParam.appendParamItem("devices", Arrays.asList(new LarkDeviceWrapper(LarkDeviceManager.getDevice(dsn), aylaSchedule)));
                LarkJavaScriptNotificationManager.replyLarkJS(larkBridgeParam.toJson());
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
            }
        });
    }

    /**
     * Gives the same reply shape as createCountdownSchedule: a one-element devices list pairing
     * the device with the returned schedule, built only after the update succeeds.
     */
    public static Disposable updateCountdownSchedule(final LarkJavaScriptMode larkJavaScriptMode) {
        final String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        return LarkDeviceManager.updateCountdownSchedule(dsn,
                larkJavaScriptMode.stringValueFromParams("scheduleName"),
                larkJavaScriptMode.stringValueFromParams("scheduleValue"),
                larkJavaScriptMode.stringValueFromParams("propertyName"),
                larkJavaScriptMode.stringValueFromParams("propertyValue"))
                .subscribe(new Consumer<AylaSchedule>() {
                    @Override
                    public void accept(AylaSchedule aylaSchedule) throws Exception {
                        LarkBridgeParam larkBridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                        larkBridgeParam.appendParamItem("devices", Arrays.asList(new LarkDeviceWrapper(LarkDeviceManager.getDevice(dsn), aylaSchedule)));
                        LarkJavaScriptNotificationManager.replyLarkJS(larkBridgeParam.toJson());
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
                    }
                });
    }

    /**
     * Calls updateScheduleActive with false for the named schedule rather than any delete call.
     * The reply carries only true or false.
     */
    public static Disposable deleteCountdownSchedule(final LarkJavaScriptMode larkJavaScriptMode) {
        return LarkDeviceManager.updateScheduleActive(larkJavaScriptMode.stringValueFromParams("dsn"),
                larkJavaScriptMode.stringValueFromParams("scheduleName"),
                false).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback()).toJson());
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
            }
        });
    }

    /**
     * Fetches one page of datapoints for each property listed in logs, each page resuming from
     * that entry's nextId. It replies with all points merged newest first, plus the next-page id
     * for each property. logs holds maps with propertyName and nextId and must be non-null, since
     * it is iterated here in the method body, before any Observable exists. If any page request
     * fails, zip fails the whole chain and the reply is a plain false.
     */
    public static Disposable getPropertyDataPointsLog(final LarkJavaScriptMode larkJavaScriptMode) {
        final String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        // querySize arrives as a float and is truncated toward zero, so 20.0 and 20.9 both request
        // 20 points per page.
        final int querySize = Float.valueOf(larkJavaScriptMode.floatValueFromParams("querySize")).intValue();
        ArrayList<Map<String, String>> logs = (ArrayList<Map<String, String>>) larkJavaScriptMode.objectValueFromParams("logs");

        List<Observable<Object[]>> observables = new ArrayList<>();
        for (final Map<String, String> log : logs) {
            final String propertyName = log.get("propertyName");
            // Each page is paired with its property name so the merge step can label every point
            // and nextId without relying on anything else in the page object.
            Observable<Object[]> observable = LarkDeviceManager.getPropertyDataPointsByPage(dsn, propertyName, querySize, log.get("nextId")).map(new Function<PropertyDatapointsBean, Object[]>() {
                @Override
                public Object[] apply(PropertyDatapointsBean propertyDatapointsBean) throws Exception {
                    return new Object[]{propertyName, propertyDatapointsBean};
                }
            });
            observables.add(observable);
        }
        Observable<Object[]> totalObservable;
        // Observable.zip over an empty list completes without emitting, which would never reach
        // the success consumer. Emitting an empty array instead yields a reply with dsn and empty
        // nextIdInfos and datapoints lists.
        if (observables.size() == 0) {
            totalObservable = Observable.just(new Object[0]);
        } else {
            // zip waits for one item from every page request and hands them over in the order of
            // logs, so objects[i] is the {propertyName, page} pair for logs[i].
            totalObservable = Observable.zip(observables, new Function<Object[], Object[]>() {
                @Override
                public Object[] apply(Object[] objects) throws Exception {
                    return objects;
                }
            });
        }

        // The map step runs on an io thread because of subscribeOn below. nextIdInfos and
        // datapoints are put into the result map before they are filled; the map holds the same
        // list references, so later additions appear in the reply.
        return totalObservable.map(new Function<Object[], Map>() {
            @Override
            public Map apply(Object[] objects) throws Exception {
                Map<String, Object> map = new HashMap<>();
                map.put("dsn", dsn);
                List<Map<String, Object>> nextIdInfos = new ArrayList<>();
                map.put("nextIdInfos", nextIdInfos);
                List<Map<String, Object>> datapoints = new ArrayList<>();
                map.put("datapoints", datapoints);
                List<Map<String, Object>> logs = new ArrayList<>();
                for (Object object : objects) {
                    Object[] dataArray = (Object[]) object;
                    String propertyName = (String) dataArray[0];
                    PropertyDatapointsBean propertyDatapointsBean = (PropertyDatapointsBean) dataArray[1];

                    {
                        Map<String, Object> nextIdInfo = new HashMap<>();
                        nextIdInfo.put("propertyName", propertyName);
                        // A null or empty next page is normalised to "", so the page always
                        // receives a string under nextId rather than null.
                        String nextId = propertyDatapointsBean.getMeta().getNextPage();
                        if (StringUtils.isEmpty(nextId)) {
                            nextId = "";
                        }
                        nextIdInfo.put("nextId", nextId);
                        nextIdInfos.add(nextIdInfo);
                    }

                    // Wrapper.unwrap yields plain AylaDatapoint objects. Each becomes a flat map
                    // tagged with its property name, so points from several properties can share
                    // one list.
                    for (AylaDatapoint aylaDatapoint : AylaDatapoint.Wrapper.unwrap(propertyDatapointsBean.getDatapoints())) {
                        Map<String, Object> datapointMap = new HashMap<>();
                        datapointMap.put("propertyName", propertyName);
                        datapointMap.put("value", aylaDatapoint.getValue());
                        Date createdAt = aylaDatapoint.getCreatedAt();
                        // The conditional mixes int 0 with long getTime(), so the result is
                        // promoted to long and boxed as Long; the comparator's (long) cast depends
                        // on that. A point without a creation time is stored as 0.
                        datapointMap.put("createdTime", createdAt == null ? 0 : createdAt.getTime());
                        logs.add(datapointMap);
                    }
                }

                // Sorts by createdTime in descending order: times 1000 and 2000 come out as 2000
                // then 1000, and points stored as 0 end up last. Collections.sort is stable, so
                // equal times keep their merge order, which follows the order of logs and then
                // each page's own order.
                Collections.sort(logs, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        long t1 = (long) o1.get("createdTime");
                        long t2 = (long) o2.get("createdTime");

                        return Long.compare(t2, t1);
                    }
                });

                // Copies the sorted points into the list already stored under datapoints. The
                // local logs list here is a separate list that only shadows the name of the
                // method's logs variable.
                for (Map<String, Object> datapoint : logs) {
                    datapoints.add(datapoint);
                }

                return map;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map>() {
                    // observeOn switches delivery to the Android main thread, so both this reply
                    // and the error reply are sent from there.
                    @Override
                    public void accept(Map map) throws Exception {
                        LarkBridgeParam larkBridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                        larkBridgeParam.appendParamItem("logs", map);
                        LarkJavaScriptNotificationManager.replyLarkJS(larkBridgeParam.toJson());
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
                    }
                });
    }

    /**
     * Merges datapoints the same way as getPropertyDataPointsLog, but each property's points come
     * from a single date-range query between sinceDate and endDate rather than from a page. The
     * reply therefore has no nextIdInfos. The same bounds apply to every property in logs, and the
     * rules for ordering, empty input and threading are the same.
     */
    public static Disposable getPropertyDataPointsLogWithDuration(final LarkJavaScriptMode larkJavaScriptMode) {
        final String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        // The since and end values come through double, which holds a millisecond timestamp
        // exactly, before they are truncated to long.
        final long sinceDate = Double.valueOf(larkJavaScriptMode.doubleValueFromParams("sinceDate")).longValue();
        final long endDate = Double.valueOf(larkJavaScriptMode.doubleValueFromParams("endDate")).longValue();
        ArrayList<Map<String, String>> logs = (ArrayList<Map<String, String>>) larkJavaScriptMode.objectValueFromParams("logs");

        List<Observable<Object[]>> observables = new ArrayList<>();
        for (final Map<String, String> log : logs) {
            final String propertyName = log.get("propertyName");
            // Pairs each result array with its property name; zip keeps the order of logs, and the
            // merge step reads the name back from slot 0.
            Observable<Object[]> observable = LarkDeviceManager.getPropertyDataPointsByDate(dsn, propertyName, sinceDate, endDate).map(new Function<AylaDatapoint[], Object[]>() {
                @Override
                public Object[] apply(AylaDatapoint[] aylaDatapoints) throws Exception {
                    return new Object[]{propertyName, aylaDatapoints};
                }
            });
            observables.add(observable);
        }
        Observable<Object[]> totalObservable;
        if (observables.size() == 0) {
            // An empty logs list still gets a reply, with dsn and an empty datapoints list,
            // because zip over no sources would complete without emitting anything.
            totalObservable = Observable.just(new Object[0]);
        } else {
            totalObservable = Observable.zip(observables, new Function<Object[], Object[]>() {
                @Override
                public Object[] apply(Object[] objects) throws Exception {
                    return objects;
                }
            });
        }

        return totalObservable.map(new Function<Object[], Map>() {
            @Override
            public Map apply(Object[] objects) throws Exception {
                Map<String, Object> map = new HashMap<>();
                map.put("dsn", dsn);
                List<Map<String, Object>> datapoints = new ArrayList<>();
                map.put("datapoints", datapoints);
                List<Map<String, Object>> logs = new ArrayList<>();
                for (Object object : objects) {
                    Object[] dataArray = (Object[]) object;
                    AylaDatapoint[] aylaDatapoints = (AylaDatapoint[]) dataArray[1];
                    String propertyName = (String) dataArray[0];

                    for (AylaDatapoint aylaDatapoint : aylaDatapoints) {
                        Map<String, Object> datapointMap = new HashMap<>();
                        datapointMap.put("propertyName", propertyName);
                        datapointMap.put("value", aylaDatapoint.getValue());
                        Date createdAt = aylaDatapoint.getCreatedAt();
                        // A point without a creation time is stored as a Long 0, so after the
                        // descending sort below it follows every dated point.
                        datapointMap.put("createdTime", createdAt == null ? 0 : createdAt.getTime());
                        logs.add(datapointMap);
                    }
                }

                // Sorts newest first, comparing the Long times the same way as the paged variant;
                // equal times keep their merge order.
                Collections.sort(logs, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        long t1 = (long) o1.get("createdTime");
                        long t2 = (long) o2.get("createdTime");

                        return Long.compare(t2, t1);
                    }
                });

                for (Map<String, Object> datapoint : logs) {
                    datapoints.add(datapoint);
                }

                return map;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map>() {
                    @Override
                    public void accept(Map map) throws Exception {
                        LarkBridgeParam larkBridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                        larkBridgeParam.appendParamItem("logs", map);
                        LarkJavaScriptNotificationManager.replyLarkJS(larkBridgeParam.toJson());
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
                    }
                });

    }

    /**
     * Updates an existing datum on a device. If dsn, key or value is null, the method returns null
     * at once and sends no reply, so callers must expect a null Disposable. A ServerError with
     * HTTP status 404 is answered through the int constructor with 400, and every other failure
     * with false.
     */
    public static Disposable datumUpdate(LarkJavaScriptMode larkJavaScriptMode) {
        String key = larkJavaScriptMode.stringValueFromParams("key");
        String value = larkJavaScriptMode.stringValueFromParams("value");
        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");

        if (dsn == null || key == null || value == null) {
            return null;
        }

        return LarkDeviceManager.datumUpdate(dsn, key, value).subscribe(new Consumer<AylaDatum>() {
            @Override
            public void accept(AylaDatum aylaDatum) throws Exception {
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback()).toJson());
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                // The instanceof test comes first, so the cast to ServerError runs only on that
                // type. For example, a 404 from the server yields the 400 reply, while a 500 or a
                // network error yields false.
                if (throwable instanceof ServerError && ((ServerError) throwable).getServerResponseCode() == 404) {
                    LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(400, larkJavaScriptMode.getJscallback()).toJson());
                } else {
                    LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
                }
            }
        });
    }

    /**
     * Deletes one datum, with the same null guard (no reply) and the same 404-to-400 mapping as
     * datumUpdate. The emitted EmptyResponse is never read.
     */
    public static Disposable datumDelete(LarkJavaScriptMode larkJavaScriptMode) {
        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        String key = larkJavaScriptMode.stringValueFromParams("key");

        if (dsn == null || key == null) {
            return null;
        }

        return LarkDeviceManager.datumDelete(dsn, key).subscribe(new Consumer<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void accept(AylaAPIRequest.EmptyResponse emptyResponse) throws Exception {
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback()).toJson());
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                if (throwable instanceof ServerError && ((ServerError) throwable).getServerResponseCode() == 404) {
                    LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(400, larkJavaScriptMode.getJscallback()).toJson());
                } else {
                    LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
                }
            }
        });
    }

    /**
     * Creates a datum. Unlike update and delete, every error, a server 404 included, replies plain
     * false. A null dsn, key or value returns null with no reply.
     */
    public static Disposable datumCreate(LarkJavaScriptMode larkJavaScriptMode) {
        String key = larkJavaScriptMode.stringValueFromParams("key");
        String value = larkJavaScriptMode.stringValueFromParams("value");
        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");

        if (dsn == null || key == null || value == null) {
            return null;
        }

        return LarkDeviceManager.datumCreate(dsn, key, value).subscribe(new Consumer<AylaDatum>() {
            @Override
            public void accept(AylaDatum aylaDatum) throws Exception {
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback()).toJson());
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
            }
        });
    }

    /**
     * Reads several datums in one call. Unlike the other datum handlers, a missing dsn or keys
     * still answers the page with false before returning null.
     */
    public static Disposable datumFetchList(LarkJavaScriptMode larkJavaScriptMode) {
        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
        String[] keys = larkJavaScriptMode.stringArrayValueFromParams("keys");

        if (dsn == null || keys == null) {
            LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
            return null;
        }

        return LarkDeviceManager.datumFetchList(dsn, keys).subscribe(new Consumer<HashMap>() {
            @Override
            public void accept(HashMap hashMap) throws Exception {
                LarkBridgeParam larkBridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                // The datums field is whatever the result map holds under list; a map without that
                // key produces a null field in an otherwise successful reply.
                larkBridgeParam.appendParamItem("datums", hashMap.get("list"));
                LarkJavaScriptNotificationManager.replyLarkJS(larkBridgeParam.toJson());
            }
        }, new DefaultErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
            }
        });
    }

    /**
     * Lists a device's schedules, optionally filtered by names, fetches each schedule's actions,
     * and replies with the schedules as maps sorted by startTimeEachDay. The parameters are read
     * inside flatMap, after Observable.just, so a missing schedule parameter or a wrongly typed
     * names value throws inside the chain and ends in the false reply instead of escaping to the
     * caller. A single failed action fetch fails the zip and therefore the whole reply.
     */
    public static Disposable scheduleFetchList(LarkJavaScriptMode larkJavaScriptMode) {
        return Observable.just(larkJavaScriptMode)
                .flatMap(new Function<LarkJavaScriptMode, ObservableSource<List<AylaSchedule>>>() {
                    @Override
                    public ObservableSource<List<AylaSchedule>> apply(LarkJavaScriptMode larkJavaScriptMode) throws Exception {
                        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
                        Map schedule = (Map) larkJavaScriptMode.objectValueFromParams("schedule");
                        ArrayList<String> names = null;
                        if (schedule.containsKey("names")) {
                            names = (ArrayList<String>) schedule.get("names");
                        }

                        final ArrayList<String> finalNames = names;
                        return LarkDeviceManager.getSchedules(dsn).map(new Function<AylaSchedule[], List<AylaSchedule>>() {
                            @Override
                            public List<AylaSchedule> apply(AylaSchedule[] aylaSchedules) throws Exception {
                                List<AylaSchedule> list = new ArrayList<>();
                                // An absent or empty names list keeps every schedule. Otherwise a
                                // schedule is added once per matching entry, so names ["a", "a"]
                                // adds schedule a twice, and names the device lacks are skipped
                                // without error. The list follows the device's schedule order, not
                                // the order of names.
                                if (finalNames == null || finalNames.size() == 0) {
                                    Collections.addAll(list, aylaSchedules);
                                } else {
                                    for (AylaSchedule aylaSchedule : aylaSchedules) {
                                        String scheduleName = aylaSchedule.getName();
                                        for (String name : finalNames) {
                                            if (name.equals(scheduleName)) {
                                                list.add(aylaSchedule);
                                            }
                                        }
                                    }
                                }

                                return list;
                            }
                        });
                    }
                }).flatMap(new Function<List<AylaSchedule>, ObservableSource<Object[]>>() {
                    @Override
                    public ObservableSource<Object[]> apply(List<AylaSchedule> aylaSchedules) throws Exception {
                        List<Observable<Object[]>> observables = new ArrayList<>();
                        for (final AylaSchedule aylaSchedule : aylaSchedules) {
                            // Each schedule gets its own deferred action request, which emits the
                            // schedule paired with its action array. Unlike getCountdownSchedule,
                            // an AylaError is passed straight to onError, so an empty action array
                            // is the only non-error result.
                            Observable<Object[]> observable = SelfObservable.create(new SelfObservableOnSubscribe<Object[]>() {
                                @Override
                                public void subscribe(final ObservableEmitter<Object[]> emitter) throws Exception {
                                    selfAddRequest2List(aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                                        @Override
                                        public void onResponse(AylaScheduleAction[] aylaScheduleActions) {
                                            emitter.onNext(new Object[]{aylaSchedule, aylaScheduleActions});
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

                            observables.add(observable);
                        }


                        // When no schedules remain after filtering, an empty array is emitted, so
                        // the page receives an empty schedules list rather than no reply.
                        if (observables.size() == 0) {
                            return Observable.just(new Object[0]);
                        }
                        return Observable.zip(observables, new Function<Object[], Object[]>() {
                            @Override
                            public Object[] apply(Object[] objects) throws Exception {
                                return objects;
                            }
                        });
                    }
                }).map(new Function<Object[], List<Map<String, Object>>>() {


                    @Override
                    public List<Map<String, Object>> apply(Object[] objects) throws Exception {
                        // The formatter is created per call because SimpleDateFormat is not
                        // thread-safe. Dates are formatted as year-month-day in the default time
                        // zone, and a null date becomes an empty string.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        List<Map<String, Object>> list = new ArrayList<>();
                        for (Object object : objects) {
                            Object[] objectList = (Object[]) object;
                            AylaSchedule aylaSchedule = (AylaSchedule) objectList[0];
                            AylaScheduleAction[] actions = (AylaScheduleAction[]) objectList[1];

                            Map<String, Object> scheduleMap = new HashMap<>();
                            list.add(scheduleMap);
                            scheduleMap.put("direction", aylaSchedule.getDirection());
                            scheduleMap.put("name", aylaSchedule.getName());
                            scheduleMap.put("displayName", aylaSchedule.getDisplayName());
                            scheduleMap.put("active", aylaSchedule.isActive());
                            scheduleMap.put("startDate", aylaSchedule.getStartDate() == null ? "" : simpleDateFormat.format(aylaSchedule.getStartDate()));
                            scheduleMap.put("endDate", aylaSchedule.getEndDate() == null ? "" : simpleDateFormat.format(aylaSchedule.getEndDate()));
                            scheduleMap.put("startTimeEachDay", aylaSchedule.getStartTimeEachDay());
                            scheduleMap.put("endTimeEachDay", aylaSchedule.getEndTimeEachDay());
                            scheduleMap.put("daysOfWeek", aylaSchedule.getDaysOfWeek());
                            scheduleMap.put("daysOfMonth", aylaSchedule.getDaysOfMonth());
                            scheduleMap.put("monthsOfYear", aylaSchedule.getMonthsOfYear());
                            scheduleMap.put("dayOccurOfMonth", aylaSchedule.getDayOccurOfMonth());
                            scheduleMap.put("duration", aylaSchedule.getDuration());
                            scheduleMap.put("interval", aylaSchedule.getInterval());
                            scheduleMap.put("utc", aylaSchedule.isUtc());

                            List<Map<String, Object>> actionMapList = new ArrayList<>();
                            // The actions list is stored in the schedule map before it is filled;
                            // the map keeps the reference, so actions added in the loop below show
                            // up in the reply.
                            scheduleMap.put("actions", actionMapList);

                            for (AylaScheduleAction action : actions) {
                                Map<String, Object> actionMap = new HashMap<>();
                                actionMapList.add(actionMap);

                                actionMap.put("name", action.getName());
                                actionMap.put("type", action.getType());
                                actionMap.put("inRange", action.isInRange());
                                actionMap.put("atStart", action.isAtStart());
                                actionMap.put("atEnd", action.isAtEnd());
                                actionMap.put("active", action.isActive());
                                actionMap.put("baseType", action.getBaseType());
                                actionMap.put("value", action.getValue());
                            }
                        }

                        // Schedules without startTimeEachDay sort first, then the rest by
                        // String.compareTo. The comparison is lexicographic, so "08:00:00"
                        // precedes "18:30:00", but an unpadded "9:00" would sort after "10:00".
                        Collections.sort(list, new Comparator<Map<String, Object>>() {
                            @Override
                            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                                String t1 = (String) o1.get("startTimeEachDay");
                                String t2 = (String) o2.get("startTimeEachDay");

                                // When both values are null, the entries compare as equal.
                                if (t1 == null && t2 == null) {
                                    return 0;
                                }

                                if (t1 == null) {
                                    return -1;
                                }

                                if (t2 == null) {
                                    return 1;
                                }

                                return t1.compareTo(t2);
                            }
                        });

                        return list;
                    }
                })
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List list) throws Exception {
                        LarkBridgeParam larkBridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                        larkBridgeParam.appendParamItem("schedules", list);
                        LarkJavaScriptNotificationManager.replyLarkJS(larkBridgeParam.toJson());
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
                    }
                });
    }

    /**
     * Converts a list of JSON numbers into an int array. Each element must be a Double, which is
     * how JSON numbers arrive here; any other type throws ClassCastException. Fractions are
     * truncated toward zero, so [1.0, 3.0, 5.7] becomes {1, 3, 5}. An empty list gives an empty
     * array, not null.
     */
    private static int[] intList2Array(List list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = ((Double) list.get(i)).intValue();
        }
        return array;
    }

    /**
     * Builds a new AylaSchedule and its action list from the schedule map, asks LarkDeviceManager
     * to create it, and replies with the new schedule's name. Every absent field keeps a default:
     * null for strings, lists and dates, false for booleans and 0 for numbers. The map is parsed
     * inside flatMap, so a bad date, a wrong JSON type (booleans must be Boolean, numbers Double)
     * or a validation exception ends in the false reply below.
     */
    public static Disposable createSchedule(LarkJavaScriptMode larkJavaScriptMode) {
        return Observable.just(larkJavaScriptMode)
                .flatMap(new Function<LarkJavaScriptMode, ObservableSource<AylaSchedule>>() {
                    @Override
                    public ObservableSource<AylaSchedule> apply(LarkJavaScriptMode larkJavaScriptMode) throws Exception {
                        // Start and end dates are parsed as year-month-day strings. An empty or
                        // absent string leaves the date null, and an unparsable one throws
                        // ParseException into the error path.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
                        Map schedule = (Map) larkJavaScriptMode.objectValueFromParams("schedule");
                        ArrayList<String> names = null;
                        if (schedule.containsKey("names")) {
                            names = (ArrayList<String>) schedule.get("names");
                        }

                        String startDate = null;
                        if (schedule.containsKey("startDate")) {
                            startDate = (String) schedule.get("startDate");
                        }

                        String endDate = null;
                        if (schedule.containsKey("endDate")) {
                            endDate = (String) schedule.get("endDate");
                        }

                        String startTimeEachDay = null;
                        if (schedule.containsKey("startTimeEachDay")) {
                            startTimeEachDay = (String) schedule.get("startTimeEachDay");
                        }

                        String endTimeEachDay = null;
                        if (schedule.containsKey("endTimeEachDay")) {
                            endTimeEachDay = (String) schedule.get("endTimeEachDay");
                        }

                        boolean active = false;
                        if (schedule.containsKey("active")) {
                            active = (boolean) schedule.get("active");
                        }

                        boolean utc = false;
                        if (schedule.containsKey("utc")) {
                            utc = (boolean) schedule.get("utc");
                        }

                        ArrayList<Double> daysOfWeek = null;
                        if (schedule.containsKey("daysOfWeek")) {
                            daysOfWeek = (ArrayList<Double>) schedule.get("daysOfWeek");
                        }

                        ArrayList<Double> daysOfMonth = null;
                        if (schedule.containsKey("daysOfMonth")) {
                            daysOfMonth = (ArrayList<Double>) schedule.get("daysOfMonth");
                        }

                        ArrayList<Double> monthsOfYear = null;
                        if (schedule.containsKey("monthsOfYear")) {
                            monthsOfYear = (ArrayList<Double>) schedule.get("monthsOfYear");
                        }

                        ArrayList<Double> dayOccurOfMonth = null;
                        if (schedule.containsKey("dayOccurOfMonth")) {
                            dayOccurOfMonth = (ArrayList<Double>) schedule.get("dayOccurOfMonth");
                        }

                        int duration = 0;
                        if (schedule.containsKey("duration")) {
                            duration = ((Double) schedule.get("duration")).intValue();
                        }

                        int interval = 0;
                        if (schedule.containsKey("interval")) {
                            interval = ((Double) schedule.get("interval")).intValue();
                        }

                        String direction = null;
                        if (schedule.containsKey("direction")) {
                            direction = (String) schedule.get("direction");
                        }

                        String displayName = null;
                        if (schedule.containsKey("displayName")) {
                            displayName = (String) schedule.get("displayName");
                        }

                        AylaSchedule aylaSchedule = new AylaSchedule();
                        aylaSchedule.setStartDate(TextUtils.isEmpty(startDate) ? null : simpleDateFormat.parse(startDate));
                        aylaSchedule.setEndDate(TextUtils.isEmpty(endDate) ? null : simpleDateFormat.parse(endDate));
                        aylaSchedule.setStartTimeEachDay(startTimeEachDay);
                        aylaSchedule.setEndTimeEachDay(endTimeEachDay);
                        aylaSchedule.setActive(active);
                        aylaSchedule.setUtc(utc);
                        aylaSchedule.setDaysOfWeek(daysOfWeek == null ? null : intList2Array(daysOfWeek));
                        aylaSchedule.setDaysOfMonth(daysOfMonth == null ? null : intList2Array(daysOfMonth));
                        aylaSchedule.setMonthsOfYear(monthsOfYear == null ? null : intList2Array(monthsOfYear));
                        aylaSchedule.setDayOccurOfMonth(dayOccurOfMonth == null ? null : intList2Array(dayOccurOfMonth));

                        aylaSchedule.setDuration(duration);
                        aylaSchedule.setInterval(interval);
                        aylaSchedule.setDirection(direction);
                        aylaSchedule.setDisplayName(displayName);

                        List<Map<String, Object>> actions = null;
                        if (schedule.containsKey("actions")) {
                            actions = (List<Map<String, Object>>) schedule.get("actions");
                        }

                        // At least one action is required: a missing or empty actions list stops
                        // creation before any request is made. Its message matches no case in the
                        // error switch, so that reply carries msg but no code.
                        if (actions == null || actions.size() == 0) {
                            throw new Exception("actions 不能为空！");
                        }

                        List<AylaScheduleAction> actionList = new ArrayList<>();
                        for (Map<String, Object> actionMap : actions) {
                            String actionName = null;
                            if (actionMap.containsKey("name")) {
                                actionName = (String) actionMap.get("name");
                            }

                            String actionType = null;
                            if (actionMap.containsKey("type")) {
                                actionType = (String) actionMap.get("type");
                            }

                            String actionBaseType = null;
                            if (actionMap.containsKey("baseType")) {
                                actionBaseType = (String) actionMap.get("baseType");
                            }

                            boolean isActionActive = false;
                            if (actionMap.containsKey("active")) {
                                isActionActive = (boolean) actionMap.get("active");
                            }

                            String actionValue = null;
                            if (actionMap.containsKey("value")) {
                                Object v = actionMap.get("value");
                                // JSON numbers arrive as Double. Whole values are written without
                                // a decimal part, so 1.0 becomes "1" while 25.5 stays "25.5".
                                // Other values go through String.valueOf, so true becomes "true"
                                // and a present but null value becomes the text "null".
                                if (v instanceof Double) {
                                    Double doubleValue = (Double) v;
                                    if (doubleValue % 1 == 0) {
                                        actionValue = String.valueOf(doubleValue.intValue());
                                    } else {
                                        actionValue = String.valueOf(doubleValue);
                                    }
                                } else {
                                    actionValue = String.valueOf(v);
                                }
                            }

                            // firePoint is a required number: 1 fires at the start, 2 at the end
                            // and 3 within the range. It is truncated first, so 1.9 means 1. A
                            // missing value (left at 0) or any other number throws, and the whole
                            // request fails with code 401.
                            int firePointValue = 0;
                            if (actionMap.containsKey("firePoint")) {
                                firePointValue = ((Double) actionMap.get("firePoint")).intValue();
                            }
                            AylaScheduleAction.AylaScheduleActionFirePoint firePoint;
                            if (firePointValue == 1) {
                                firePoint = AylaScheduleAction.AylaScheduleActionFirePoint.AtStart;
                            } else if (firePointValue == 2) {
                                firePoint = AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd;
                            } else if (firePointValue == 3) {
                                firePoint = AylaScheduleAction.AylaScheduleActionFirePoint.InRange;
                            } else {
                                throw new Exception("firePoint 错误！");
                            }

                            // getAction receives the dsn along with every parsed field, so each
                            // action is built for this device.
                            AylaScheduleAction aylaScheduleAction = LarkDeviceUtils.getAction(dsn, actionName, actionType, actionBaseType, isActionActive, actionValue, firePoint);
                            actionList.add(aylaScheduleAction);
                        }

                        // names, when given, is passed on as a String[], and otherwise as null.
                        return LarkDeviceManager.createSchedule(dsn, names == null ? null : names.toArray(new String[0]), aylaSchedule, actionList);
                    }
                })
                .subscribe(new Consumer<AylaSchedule>() {
                    @Override
                    public void accept(AylaSchedule aylaSchedule) throws Exception {
                        // The success reply carries only the created schedule's name, under
                        // schedule.name.
                        LarkBridgeParam bridgeParam = new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback());
                        Map<String, String> map = new HashMap<>();
                        map.put("name", aylaSchedule.getName());
                        bridgeParam.appendParamItem("schedule", map);
                        LarkJavaScriptNotificationManager.replyLarkJS(bridgeParam.toJson());
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        LarkBridgeParam bridgeParam = new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback());
                        // Maps exact exception messages to codes: the firePoint message gives 401,
                        // and the two names messages give 400 and 500. Within this method only the
                        // firePoint and actions messages are thrown; the names cases match
                        // exceptions carrying exactly that text from the createSchedule call. An
                        // unlisted message sends msg alone, and a null message sends neither code
                        // nor msg.
                        if (throwable.getMessage() != null) {
                            switch (throwable.getMessage()) {
                                case "names 不能为空":
                                    bridgeParam.appendParamItem("code", 400);
                                    bridgeParam.appendParamItem("msg", throwable.getMessage());
                                    break;
                                case "firePoint 错误！":
                                    bridgeParam.appendParamItem("code", 401);
                                    bridgeParam.appendParamItem("msg", throwable.getMessage());
                                    break;
                                case "names 不存在可创建项目":
                                    bridgeParam.appendParamItem("code", 500);
                                    bridgeParam.appendParamItem("msg", "names 不存在可创建项目");
                                    break;
                                default:
                                    bridgeParam.appendParamItem("msg", throwable.getMessage());
                            }
                        }

                        LarkJavaScriptNotificationManager.replyLarkJS(bridgeParam.toJson());
                    }
                });
    }

    /**
     * Rebuilds an AylaSchedule from the schedule map, identified by its name, and passes it to
     * updateSchedule together with updateType and any actions. Field defaults and casts match
     * createSchedule, so an absent field is set to null, false or 0 on the object sent.
     */
    public static Disposable updateSchedule(LarkJavaScriptMode larkJavaScriptMode) {
        return Observable.just(larkJavaScriptMode)
                .flatMap(new Function<LarkJavaScriptMode, ObservableSource<AylaSchedule>>() {
                    @Override
                    public ObservableSource<AylaSchedule> apply(LarkJavaScriptMode larkJavaScriptMode) throws Exception {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
                        Map schedule = (Map) larkJavaScriptMode.objectValueFromParams("schedule");

                        String scheduleName = null;
                        if (schedule.containsKey("name")) {
                            scheduleName = (String) schedule.get("name");
                        }

                        String startDate = null;
                        if (schedule.containsKey("startDate")) {
                            startDate = (String) schedule.get("startDate");
                        }

                        String endDate = null;
                        if (schedule.containsKey("endDate")) {
                            endDate = (String) schedule.get("endDate");
                        }

                        String startTimeEachDay = null;
                        if (schedule.containsKey("startTimeEachDay")) {
                            startTimeEachDay = (String) schedule.get("startTimeEachDay");
                        }

                        String endTimeEachDay = null;
                        if (schedule.containsKey("endTimeEachDay")) {
                            endTimeEachDay = (String) schedule.get("endTimeEachDay");
                        }

                        boolean active = false;
                        if (schedule.containsKey("active")) {
                            active = (boolean) schedule.get("active");
                        }

                        boolean utc = false;
                        if (schedule.containsKey("utc")) {
                            utc = (boolean) schedule.get("utc");
                        }

                        ArrayList<Double> daysOfWeek = null;
                        if (schedule.containsKey("daysOfWeek")) {
                            daysOfWeek = (ArrayList<Double>) schedule.get("daysOfWeek");
                        }

                        ArrayList<Double> daysOfMonth = null;
                        if (schedule.containsKey("daysOfMonth")) {
                            daysOfMonth = (ArrayList<Double>) schedule.get("daysOfMonth");
                        }

                        ArrayList<Double> monthsOfYear = null;
                        if (schedule.containsKey("monthsOfYear")) {
                            monthsOfYear = (ArrayList<Double>) schedule.get("monthsOfYear");
                        }

                        ArrayList<Double> dayOccurOfMonth = null;
                        if (schedule.containsKey("dayOccurOfMonth")) {
                            dayOccurOfMonth = (ArrayList<Double>) schedule.get("dayOccurOfMonth");
                        }

                        int duration = 0;
                        if (schedule.containsKey("duration")) {
                            duration = ((Double) schedule.get("duration")).intValue();
                        }

                        int interval = 0;
                        if (schedule.containsKey("interval")) {
                            interval = ((Double) schedule.get("interval")).intValue();
                        }

                        String direction = null;
                        if (schedule.containsKey("direction")) {
                            direction = (String) schedule.get("direction");
                        }

                        String displayName = null;
                        if (schedule.containsKey("displayName")) {
                            displayName = (String) schedule.get("displayName");
                        }

                        int updateType = 0;
                        if (schedule.containsKey("updateType")) {
                            // updateType defaults to 0 and is passed through as given; a
                            // fractional value such as 1.5 is truncated to 1.
                            updateType = ((Double) schedule.get("updateType")).intValue();
                        }

                        AylaSchedule aylaSchedule = new AylaSchedule();
                        aylaSchedule.setName(scheduleName);
                        aylaSchedule.setStartDate(TextUtils.isEmpty(startDate) ? null : simpleDateFormat.parse(startDate));
                        aylaSchedule.setEndDate(TextUtils.isEmpty(endDate) ? null : simpleDateFormat.parse(endDate));
                        aylaSchedule.setStartTimeEachDay(startTimeEachDay);
                        aylaSchedule.setEndTimeEachDay(endTimeEachDay);
                        aylaSchedule.setActive(active);
                        aylaSchedule.setUtc(utc);
                        aylaSchedule.setDaysOfWeek(daysOfWeek == null ? null : intList2Array(daysOfWeek));
                        aylaSchedule.setDaysOfMonth(daysOfMonth == null ? null : intList2Array(daysOfMonth));
                        aylaSchedule.setMonthsOfYear(monthsOfYear == null ? null : intList2Array(monthsOfYear));
                        aylaSchedule.setDayOccurOfMonth(dayOccurOfMonth == null ? null : intList2Array(dayOccurOfMonth));

                        aylaSchedule.setDuration(duration);
                        aylaSchedule.setInterval(interval);
                        aylaSchedule.setDirection(direction);
                        aylaSchedule.setDisplayName(displayName);

                        List<AylaScheduleAction> actionList = new ArrayList<>();

                        {
                            List<Map<String, Object>> actions = null;
                            if (schedule.containsKey("actions")) {
                                actions = (List<Map<String, Object>>) schedule.get("actions");
                            }

                            // Unlike createSchedule, actions are optional here: an absent or null
                            // list leaves actionList empty and throws nothing. Each action that is
                            // present still needs a firePoint of 1, 2 or 3.
                            if (actions != null) {
                                for (Map<String, Object> actionMap : actions) {
                                    String actionName = null;
                                    if (actionMap.containsKey("name")) {
                                        actionName = (String) actionMap.get("name");
                                    }

                                    String actionType = null;
                                    if (actionMap.containsKey("type")) {
                                        actionType = (String) actionMap.get("type");
                                    }

                                    String actionBaseType = null;
                                    if (actionMap.containsKey("baseType")) {
                                        actionBaseType = (String) actionMap.get("baseType");
                                    }

                                    boolean isActionActive = false;
                                    if (actionMap.containsKey("active")) {
                                        isActionActive = (boolean) actionMap.get("active");
                                    }

                                    String actionValue = null;
                                    if (actionMap.containsKey("value")) {
                                        Object v = actionMap.get("value");
                                        if (v instanceof Double) {
                                            Double doubleValue = (Double) v;
                                            if (doubleValue % 1 == 0) {
                                                actionValue = String.valueOf(doubleValue.intValue());
                                            } else {
                                                actionValue = String.valueOf(doubleValue);
                                            }
                                        } else {
                                            actionValue = String.valueOf(v);
                                        }
                                    }

                                    int firePointValue = 0;
                                    if (actionMap.containsKey("firePoint")) {
                                        firePointValue = ((Double) actionMap.get("firePoint")).intValue();
                                    }
                                    AylaScheduleAction.AylaScheduleActionFirePoint firePoint;
                                    if (firePointValue == 1) {
                                        firePoint = AylaScheduleAction.AylaScheduleActionFirePoint.AtStart;
                                    } else if (firePointValue == 2) {
                                        firePoint = AylaScheduleAction.AylaScheduleActionFirePoint.AtEnd;
                                    } else if (firePointValue == 3) {
                                        firePoint = AylaScheduleAction.AylaScheduleActionFirePoint.InRange;
                                    } else {
                                        throw new Exception("firePoint 错误！");
                                    }

                                    AylaScheduleAction aylaScheduleAction = LarkDeviceUtils.getAction(dsn, actionName, actionType, actionBaseType, isActionActive, actionValue, firePoint);
                                    actionList.add(aylaScheduleAction);
                                }
                            }
                        }


                        // The update request starts only when flatMap subscribes to the returned
                        // Observable, so every parsing exception above fires before any request is
                        // made.
                        return LarkDeviceManager.updateSchedule(dsn, aylaSchedule, updateType, actionList);
                    }
                })
                .subscribe(new Consumer<AylaSchedule>() {
                    @Override
                    public void accept(AylaSchedule aylaSchedule) throws Exception {
                        // The success reply has no payload; the updated schedule is not sent back
                        // to the page.
                        LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback()).toJson());
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // Uses the same message-to-code mapping as createSchedule; within this
                        // method only the firePoint message is thrown.
                        LarkBridgeParam bridgeParam = new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback());
                        if (throwable.getMessage() != null) {
                            switch (throwable.getMessage()) {
                                case "names 不能为空":
                                    bridgeParam.appendParamItem("code", 400);
                                    bridgeParam.appendParamItem("msg", throwable.getMessage());
                                    break;
                                case "firePoint 错误！":
                                    bridgeParam.appendParamItem("code", 401);
                                    bridgeParam.appendParamItem("msg", throwable.getMessage());
                                    break;
                                case "names 不存在可创建项目":
                                    bridgeParam.appendParamItem("code", 500);
                                    bridgeParam.appendParamItem("msg", "names 不存在可创建项目");
                                    break;
                                default:
                                    bridgeParam.appendParamItem("msg", throwable.getMessage());
                            }
                        }

                        LarkJavaScriptNotificationManager.replyLarkJS(bridgeParam.toJson());
                    }
                });
    }

    /**
     * Deletes the schedule named by schedule.name on the device and replies true or false. The map
     * is read inside flatMap, so a missing schedule parameter throws there and becomes the false
     * reply; a map without a name passes a null name on.
     */
    public static Disposable deleteSchedule(LarkJavaScriptMode larkJavaScriptMode) {
        return Observable.just(larkJavaScriptMode)
                .flatMap(new Function<LarkJavaScriptMode, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(LarkJavaScriptMode larkJavaScriptMode) throws Exception {
                        String dsn = larkJavaScriptMode.stringValueFromParams("dsn");
                        Map schedule = (Map) larkJavaScriptMode.objectValueFromParams("schedule");
                        String name = (String) schedule.get("name");
                        return LarkDeviceManager.deleteSchedule(dsn, name);
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Any emitted item counts as success, whatever its type, since the flatMap
                        // result is typed only as ObservableSource<?>.
                        LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(true, larkJavaScriptMode.getJscallback()).toJson());
                    }
                }, new DefaultErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        LarkJavaScriptNotificationManager.replyLarkJS(new LarkBridgeResponseOutputParam(false, larkJavaScriptMode.getJscallback()).toJson());
                    }
                });
    }

}
