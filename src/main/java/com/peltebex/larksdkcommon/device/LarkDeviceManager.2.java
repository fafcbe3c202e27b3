package com.peltebex.larksdkcommon.device;

import android.app.Service;
import android.content.ServiceConnection;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.Response.Listener;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.blankj.utilcode.util.ServiceUtils;
import com.peltebex.larksdkcommon.HeartBeatService;
import com.peltebex.larksdkcommon.NotifyTaskService;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.session.LarkSessionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LarkDeviceManager {

    private static final String TAG;

    private static LarkDeviceCallback larkDeviceCallback;


    private static HeartBeatService.LocalOnlineBinder mLocalOnlineBinder;
    private static NotifyTaskService.NotifyBinder mNotifyBinder;

    public interface LarkDeviceCallback {
        void deviceListChanged(ListChange listChange);
        void deviceError(AylaDevice device, AylaError error);
        void deviceChanged(AylaDevice device, Change change);
        // LAN mode
        void deviceLanStateChanged(AylaDevice device, boolean lanEnabled, AylaError error);
    }


    private static ServiceConnection mHeartBeatServiceConnection;

    private static ServiceConnection mNotifyServiceConnection;

    /**
     * Binds both background services and starts listening for device-manager events. Call
     * destroyWork to undo this.
     */
    public static void beginWork(){
        Log.d(TAG, "beginWork: ");
        // BIND_AUTO_CREATE starts each service if it isn't running. The binders arrive later
        // through the service connections, so until then the notify calls do nothing.
        ServiceUtils.bindService(HeartBeatService.class,mHeartBeatServiceConnection,Service.BIND_AUTO_CREATE);
        ServiceUtils.bindService(NotifyTaskService.class,mNotifyServiceConnection,Service.BIND_AUTO_CREATE);
        //获取devicemanager对象
        getAylaDeviceManager().addListener(deviceManagerListener);
        //随便传一个值触发一下初始化
        deviceManagerListener.deviceListChanged(new ListChange(null,null));
    }

    /**
     * Unbinds the services and clears their binders, so later online queries fall back to the
     * cloud state only. The listener is removed only while a session still exists.
     */
    public static void destroyWork(){
        Log.d(TAG, "destroyWork: ");
        ServiceUtils.unbindService(mHeartBeatServiceConnection);
        mLocalOnlineBinder = null;
        ServiceUtils.unbindService(mNotifyServiceConnection);
        mNotifyBinder = null;
        // This can be null once the session is gone. In that case there is no manager left to
        // remove the listener from.
        AylaDeviceManager aylaDeviceManager = getAylaDeviceManager();
        if (aylaDeviceManager != null) {
            aylaDeviceManager.removeListener(deviceManagerListener);
        }
    }

    /**
     * Holds a single callback. Binding a new one replaces the old one, and unBindLocalListen
     * clears it.
     */
    public static void bindLocalListen(LarkDeviceCallback larkDeviceCallback) {
        LarkDeviceManager.larkDeviceCallback = larkDeviceCallback;
    }

    public static void unBindLocalListen() {
        larkDeviceCallback = null;
    }

    /**
     * Returns 0 for null, empty or unparseable text. Decimal text is cut toward zero, so "12.7"
     * gives 12 and "-3.9" gives -3.
     */
    private static int toInteger(String integerString) {
        int result = 0;
        try {
            if (!TextUtils.isEmpty(integerString)) {
                result = Integer.parseInt(integerString);
            }
        } catch (NumberFormatException e) {
            try {
                // This second attempt only runs for text Integer.parseInt rejected, such as
                // decimals or exponent forms.
                result = (int)Float.parseFloat(integerString);
            } catch (NumberFormatException ex) {

            }
        }
        return result;
    }

    /**
     * Sets the daily start time and a start date on the next day that time will occur. For
     * example, "08:30" asked for at 09:00 gives tomorrow's date. The same time asked for at 07:00
     * gives today's date. A time equal to the current minute counts as already passed, so it moves
     * to tomorrow.
     */
    private static void updateScheduleStartDate(AylaSchedule schedule, String startTimeEachDay) {
        if (schedule == null || TextUtils.isEmpty(startTimeEachDay)) {
            return;
        }
        schedule.setStartTimeEachDay(startTimeEachDay);
        // Expects "HH:mm". A string without ':' leaves no second element, so the lookup of
        // arrays[1] fails.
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
            // Only the date moves forward by one day. The hour and minute of startDate stay at the
            // current time, not the chosen time.
            calendar.add(Calendar.DATE, 1);
            startDate = calendar.getTime();
        }
        schedule.setStartDate(startDate);
    }

    /**
     * Uses the same next-day rule as updateScheduleStartDate, but leaves the schedule's daily
     * start time unchanged.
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

    private static AylaDeviceManager.DeviceManagerListener deviceManagerListener;

    /**
     * Returns null when there is no Ayla session, so callers must handle null.
     */
    public static AylaDeviceManager getAylaDeviceManager() {
        AylaSessionManager sessionManager = LarkSessionManager.getAylaSessionManager();
        if (sessionManager != null) {
            return sessionManager.getDeviceManager();
        }
        return null;
    }

    /**
     * Sends SDK errors into an Rx emitter. The emitter is checked for disposal first, because a
     * late error on a disposed emitter would otherwise go to RxJava's global error handler.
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
     * Every action built here uses the fixed type "SchedulePropertyAction". The name and base type
     * are passed in, and in practice give the property name and value type.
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
     * The action targets the "Switch_Control" property, which takes boolean values.
     */
    public static AylaScheduleAction buildScheduleActionOfSwitch(AylaScheduleAction.AylaScheduleActionFirePoint firePoint) {
        return buildScheduleAction("Switch_Control",
                "boolean", firePoint);
    }
    /**
     * Does nothing until the heartbeat service binder has been received.
     */
    private static void notifyBuildHeartBeatTask() {
        if (mLocalOnlineBinder != null) {
            mLocalOnlineBinder.notifyBuildTask();
        }
    }

    private static void notifyBuildNotifyTask() {
        if (mNotifyBinder != null) {
            mNotifyBinder.notifyBuildTask();
        }
    }


    /**
     * A device counts as online only if the cloud reports Online and, once the heartbeat service
     * is bound, the service also confirms local reachability. Before binding, or after
     * destroyWork, only the cloud state is used.
     */
    public static boolean queryDeviceOnlineState(String dsn) {
        AylaDevice aylaDevice = getDevice(dsn);
        // An unknown dsn, or having no session, counts as offline.
        if (aylaDevice == null) return false;
        if (aylaDevice.getConnectionStatus() != AylaDevice.ConnectionStatus.Online) {
            return false;
        }
        return mLocalOnlineBinder == null ? true : mLocalOnlineBinder.queryLocalOnline(dsn);
    }

    /**
     * Returns one schedule after it has been created or reused and every action in
     * aylaScheduleActions has been added to it. The names are tried in order, and the first one no
     * existing schedule uses becomes the new schedule's name.
     */
    public static Observable<AylaSchedule> createSchedule(String dsn,
                                                          final String[] names,
                                                          final AylaSchedule aylaSchedule,
                                                          final List<AylaScheduleAction> aylaScheduleActions) {
        // The first step emits a two-slot array. A null second slot means "create slot 0 as a new
        // schedule". A non-null second slot means "slot 0 is an existing schedule already
        // overwritten with the requested settings, so update it".
        return getSchedules(dsn)
                .flatMap(new Function<AylaSchedule[], ObservableSource<AylaSchedule[]>>() {
                    @Override
                    public ObservableSource<AylaSchedule[]> apply(AylaSchedule[] aylaSchedules) throws Exception {

                        // An empty name list is rejected before any scanning, so the chain fails
                        // instead of creating an unnamed schedule.
                        if (names == null || names.length == 0) {
                            return Observable.error(new Throwable("names 不能为空"));
                        }
                        // Stays null when every candidate name is already taken. That sends the
                        // flow into the reuse branch below.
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
                            return Observable.just(new AylaSchedule[]{aylaSchedule, null});
                        } else {
                            // Every name is taken. An existing schedule with one of these names
                            // can still be reused, but only if it has no actions yet.
                            return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule[]>() {
                                @Override
                                public void subscribe(final ObservableEmitter<AylaSchedule[]> emitter) throws Exception {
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
                                        // Counts fetchActions responses, held in an array so the
                                        // anonymous listeners can change it. The "duplicate" error
                                        // fires only once the last schedule has answered and none
                                        // of them was empty. For example, with three matches that
                                        // all have actions, the error comes on the third response.
                                        final int[] finalI = new int[]{0};
                                        for (int i = 0; i < aylaScheduleList.size(); i++) {
                                            final AylaSchedule schedule1 = aylaScheduleList.get(i);
                                            // One fetch is started per matching schedule. The
                                            // first schedule that reports zero actions wins and
                                            // completes the emitter. Answers that arrive after
                                            // that are ignored, because the emitter is disposed or
                                            // already complete.
                                            selfAddRequest2List(schedule1.fetchActions(
                                                    new Listener<AylaScheduleAction[]>() {
                                                        @Override
                                                        public void onResponse(AylaScheduleAction[] response) {
                                                            finalI[0]++;
                                                            // A schedule with no actions is treated as free. It
                                                            // takes every setting from the requested schedule
                                                            // but keeps its own name, and is then updated rather
                                                            // than created.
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
                                                                AylaSchedule[] schedules = new AylaSchedule[2];
                                                                schedules[0] = schedule1;
                                                                schedules[1] = aylaSchedule;
                                                                if (!emitter.isDisposed()) {
                                                                    emitter.onNext(schedules);
                                                                    emitter.onComplete();
                                                                }
                                                            } else {
                                                                // The error is sent only when this is the last
                                                                // response. An earlier schedule with actions must
                                                                // not fail the chain while another one may still
                                                                // turn out to be empty.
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
                                // Slot 0 is either the requested schedule, now carrying the chosen
                                // name, or the reused schedule carrying the requested settings. In
                                // both cases it is what gets sent to the device.
                                AylaSchedule schedule = aylaSchedules[0];
                                if (aylaSchedules[1] == null) {
                                    // getDevice returns null when there is no session or no device
                                    // with this dsn. In that case the call here throws inside
                                    // subscribe.
                                    selfAddRequest2List(LarkDeviceManager.getDevice(dsn).createSchedule(
                                            schedule,
                                            new Listener<AylaSchedule>() {
                                                @Override
                                                public void onResponse(AylaSchedule response) {
                                                    // The schedule returned by the service is passed on,
                                                    // not the local object. Later action calls therefore
                                                    // act on the server's copy.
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
                        // One pending request is built for each action. Nothing is sent until zip
                        // subscribes to them.
                        List<Observable<AylaScheduleAction>> observableList = new ArrayList<>();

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

                        // zip emits only after every action request has succeeded, and the first
                        // failure fails the whole chain. With an empty action list, zip completes
                        // without emitting any schedule.
                        return Observable.zip(observableList, new Function<Object[], AylaSchedule>() {
                            @Override
                            public AylaSchedule apply(Object[] objects) throws Exception {

                                // The action results themselves are thrown away. Callers only
                                // receive the schedule.
                                return aylaSchedule;
                            }
                        });
                    }
                });
    }

    /**
     * The existing schedule is looked up by name and then changed according to updateType. 0
     * updates the settings and then replaces all actions. 1 updates the settings only. 2 updates
     * only the active flag and, optionally, the start date. Any other value ends in an error.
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
                            // Names act as the key. The first schedule with the same name is the
                            // one that gets updated.
                            if (schedule.getName().equals(newAylaSchedule.getName())) {
                                //找到，返回
                                return Observable.just(schedule);
                            }
                        }
                        // This fails without touching the device when no schedule has that name.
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
                            // This is the private one-argument overload declared below, not the
                            // static four-argument method.
                            return updateSchedule(aylaSchedule);
                        } else if (updateType == 2) {
                            //更新定时开关属性(策略)
                            Date startDate = newAylaSchedule.getStartDate();
                            // A null start date in the request keeps the stored one. Only a given
                            // date replaces it.
                            if (startDate != null) {
                                aylaSchedule.setStartDate(startDate);
                            }
                            aylaSchedule.setActive(newAylaSchedule.isActive());
                            return updateScheduleActive(aylaSchedule, newAylaSchedule.isActive());
                        }

                        return Observable.error(new Throwable("updateType 错误"));
                    }

                    // The requested settings are copied onto the fetched schedule first, so the
                    // update sends the server's schedule with the new values applied.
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

                    // Runs three steps in order: update the settings, delete every action, then
                    // create the new actions. If a later step fails, the steps before it have
                    // already taken effect on the server.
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
                                                // All actions are removed before the new ones are
                                                // added, so the schedule ends up holding exactly
                                                // aylaScheduleActions.
                                                selfAddRequest2List(aylaSchedule.deleteAllActions(new Listener<AylaAPIRequest.EmptyResponse>() {
                                                    @Override
                                                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                                        // The schedule is passed on by itself, because the
                                                        // delete call's response carries no data.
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

                    // Turning a schedule on goes through a normal schedule update, which carries
                    // the changed fields. Turning it off goes through disableSchedule.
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

                    // Overwrites the fetched schedule with the requested values. Throws if the
                    // names differ, which guards against changing the wrong schedule.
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
                        // Calendar fields that are null in the request keep their stored values.
                        // All the other fields, including null dates and times, are copied as they
                        // are.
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
     * Returns null when there is no session or the dsn is unknown.
     */
    public static AylaDevice getDevice(String dsn) {
        AylaDeviceManager deviceManager = getAylaDeviceManager();
        if (deviceManager != null) {
            AylaDevice targetDevice = deviceManager.deviceWithDSN(dsn);
            return targetDevice;
        }
        return null;
    }

}
