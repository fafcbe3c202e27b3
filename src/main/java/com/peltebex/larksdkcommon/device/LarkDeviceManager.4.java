package com.peltebex.larksdkcommon.device;
import android.util.Log;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.blankj.utilcode.util.StringUtils;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LarkDeviceManager {

    private static final String[] LOOPER_SCHEDULE_NAME;

    /**
     * Finds a slot named schedulePrefix plus a digit 0 to 4 on the device and then either creates
     * a schedule there or overwrites an unused one, attaching the given actions. Network work runs
     * on the io scheduler.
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
                            // Only names made of the prefix followed by a single digit 0 to 4
                            // count as slots, so at most five schedules per prefix are managed
                            // here and other device schedules are ignored.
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
                    @Override
                    public int compare(AylaSchedule schedule, AylaSchedule t1) {
                        return schedule.getName().compareTo(t1.getName());
                    }
                })
                .flatMapObservable(new Function<List<AylaSchedule>, ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(final List<AylaSchedule> aylaScheduleList) throws Exception {
                        final String[] scheduleName = new String[2];
                        // Fewer than five matching schedules means at least one slot name is still
                        // free on the device, so a new schedule is created instead of reusing an
                        // old one.
                        if(aylaScheduleList.size() < 5) {
                            List<String> list1 = new ArrayList<>();
                            for (AylaSchedule schedule : aylaScheduleList) {
                                list1.add(schedule.getName());
                            }
                            // The lowest free index is taken: with existing slots prefix0, prefix1
                            // and prefix3, the new schedule is named prefix2.
                            for (int i = 0; i < 5; i++) {
                                String schedule = schedulePrefix + i;
                                if (!list1.contains(schedule)) {
                                    scheduleName[0] = schedule;
                                    //未达到上线
                                    scheduleName[1] = "0";
                                    break;
                                }
                            }
                            // If every index from 0 to 4 is already taken, no name was found and
                            // the chain ends with an error that has no message.
                            if(StringUtils.isEmpty(scheduleName[0])){
                                return Observable.error(new Throwable());
                            }
                            return Observable.just(scheduleName);
                        } else {
                            // All five slots exist, so each slot's actions are fetched and the
                            // first slot found with no actions is reused.
                            return SelfObservable.create(new SelfObservableOnSubscribe<String[]>() {
                                @Override
                                public void subscribe(final ObservableEmitter<String[]> emitter) throws Exception {
                                    // Action fetches for all slots are started together, so
                                    // whichever response arrives first decides which empty slot is
                                    // picked, not the sorted order.
                                    for (int i = 0; i < aylaScheduleList.size(); i++) {
                                        final AylaSchedule aylaSchedule = aylaScheduleList.get(i);
                                        final int finalI = i;
                                        selfAddRequest2List(aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                                            @Override
                                            public void onResponse(AylaScheduleAction[] response) {
                                                // A slot with no actions is treated as free. Its
                                                // name is emitted and the stream completes, so
                                                // responses from the other slots that arrive later
                                                // are not used.
                                                if(response.length <= 0) {
                                                    scheduleName[0] = aylaSchedule.getName();
                                                    //已达到上限
                                                    scheduleName[1] = "1";
                                                    emitter.onNext(scheduleName);
                                                    emitter.onComplete();
                                                } else if(finalI == (aylaScheduleList.size() + 1)) {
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
                        // strings[1] is the flag set above: "1" reuses an existing slot and "0"
                        // creates a new schedule.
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
     * Creates a schedule with the given name and then attaches every action to it. If any action
     * fails, the new schedule is deleted, so no schedule is left behind without its actions, and
     * the stream still ends in an error either way.
     */
    public static Observable<Object> createNormalSchedule1(final String dsn, final String scheduleName, final AylaScheduleAction[] actions, String actionName, final String timeEachDay, final int[] weekArray, boolean onOff, boolean active) {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                AylaSchedule aylaSchedule = new AylaSchedule();
                aylaSchedule.setName(scheduleName);
                // The start date and start time come from timeEachDay. End time equals start time,
                // so the schedule fires at a single moment each day.
                updateScheduleStartDate(aylaSchedule, timeEachDay);
                aylaSchedule.setEndTimeEachDay(timeEachDay);
                // When days of the week are given, the end date is left open so the schedule
                // repeats. With no days it ends on its start date and runs only once.
                if(weekArray != null && weekArray.length > 0 ) {
                    aylaSchedule.setEndDate(null);
                } else {
                    aylaSchedule.setEndDate(aylaSchedule.getStartDate());
                }
                // Times are sent as device local time, not UTC.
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
                List<Observable> actionObservables = new ArrayList<>();
                for (AylaScheduleAction action : actions){
                    actionObservables.add(sendScheduleAction(aylaSchedule, action));
                }
                // zip waits until every action request has succeeded. Any single failure becomes
                // an error here and leads to the cleanup below.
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
     * Rewrites an existing schedule named scheduleName. Its old actions are deleted first, then
     * its timing is changed and saved, then the new actions are added.
     */
    public static Observable<Object> updateNormalSchedule(final String dsn, final String timeEachDay, final int[] weekArray, String scheduleName, final AylaScheduleAction[] actions) {
        return getSchedule(dsn, scheduleName).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
                return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
                    @Override
                    public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                        // Old actions are removed before the update, so the reused slot never
                        // keeps actions from its earlier use.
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
                updateScheduleStartDate(schedule, timeEachDay);
                schedule.setEndTimeEachDay(timeEachDay);
                if(weekArray != null && weekArray.length > 0) {
                    schedule.setEndDate(null);
                } else {
                    schedule.setEndDate(schedule.getStartDate());
                }
                schedule.setUtc(false);
                // A reused slot is always switched on, whatever active flag the caller of
                // createNormalSchedule passed in.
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
                List<Observable> actionObservables = new ArrayList<>();
                for (AylaScheduleAction action : actions){
                    actionObservables.add(sendScheduleAction(schedule, action));
                }
                // Unlike createNormalSchedule1, a failed action here does not roll back. The
                // schedule stays updated, possibly with only some of its new actions.
                return Observable.zip(actionObservables, new Function<Object[], Object>() {
                    @Override
                    public Object apply(Object[] objects) throws Exception {
                        // Emits 0 once after all actions succeed, only to signal completion.
                        return 0;
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Sends one action create request for the schedule. It emits the created action, or passes the
     * AylaError on as the stream error.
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
     * Creates a repeating schedule in the first free name from LOOPER_SCHEDULE_NAME. At its start
     * the switch action sends "1", at its end "0", and it repeats by duration and interval between
     * startTime and endTime.
     */
    public static Observable createLooperSchedule2(final String dsn, final String startTime, final String endTime, final int duration, final int interval, final int[] weekArray, final boolean active) {
        return Observable.create(new ObservableOnSubscribe<AylaSchedule>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
                getDevice(dsn).fetchSchedules(new Response.Listener<AylaSchedule[]>() {
                    @Override
                    public void onResponse(AylaSchedule[] response) {
                        // A null or empty schedule list is treated as no schedules, so the first
                        // name can be used.
                        if(response != null && response.length > 0) {
                            for (AylaSchedule schedule : response) {
                                // Only names sch_0 to sch_4 are counted as taken. Free names are
                                // then looked for in LOOPER_SCHEDULE_NAME, so the two need to
                                // match.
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
                        // If every looper name is already taken, scheduleName stays null and the
                        // empty check below ends the stream with an error.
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
                                updateScheduleStartDate(aylaSchedule, startTime);
                                aylaSchedule.setEndTimeEachDay(endTime);
                                // No end date is set, so the looper schedule runs with no fixed
                                // end.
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
                        List<Observable> actionObservables = new ArrayList<>();
                        // The AtStart action turns the switch on and the AtEnd action turns it
                        // off, so each run switches the device on for its time window.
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

}
