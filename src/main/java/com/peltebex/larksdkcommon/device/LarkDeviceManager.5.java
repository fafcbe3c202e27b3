package com.peltebex.larksdkcommon.device;
import android.util.Log;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.peltebex.larksdkcommon.h5.LarkJavaScriptNotificationManager;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.session.LarkSessionManager;
import com.peltebex.larksdkcommon.user.LarkUserManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


public class LarkDeviceManager {

    private static final String TAG;

    private static final String[] LOOPER_SCHEDULE_NAME;

    @Deprecated
    public static Observable<Object> createLooperSchedule(final String dsn, final String startTime, final String endTime,
                                                                final int duration, final int interval, final int[] weekArray, final boolean active) {

        // Filled by the fetch callback and read by later stages; since these lists are created
        // once per call, subscribing to the returned Observable twice would add the same schedules
        // again.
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
                                // Only names sch_0 to sch_4 count as looper schedules; other
                                // schedules on the device are ignored.
                                if (schedule.getName().matches("^sch_[0-4]$")) {
                                    all_SCH_schedule.add(schedule);
                                }
                            }
                        }
                        // Emits even when nothing matched, so the next stage still runs and can
                        // create the first schedule.
                        emitter.onNext(all_SCH_schedule);
                        emitter.onComplete();
                    }
                }, buildDefaultErrorListener(emitter));
            }
        }).flatMap(new Function<Object, ObservableSource<AylaSchedule>>() {
            @Override
            public ObservableSource<AylaSchedule> apply(Object o) throws Exception {
                // Creating and reusing are mutually exclusive: fewer matches than names means a
                // free name exists, otherwise an existing schedule with a broken action set is
                // reused. Example: with five names and only sch_0 and sch_2 present, a new
                // schedule named sch_1 is created.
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
                            newSchedule.setStartTimeEachDay(startTime);
                            // Called before the end time is set and given the end time explicitly,
                            // since the start date may depend on it.
                            updateLopperScheduleStartDate(newSchedule, endTime);
                            newSchedule.setEndTimeEachDay(endTime);
                            // With weekdays the schedule repeats without an end date; without them
                            // it runs once, ending on its start date.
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

                        // Sized when this source object is built, after the fetch above has filled
                        // all_SCH_schedule, so it expects one countdown per matched schedule.
                        final CountDownLatch countDownLatch = new CountDownLatch(all_SCH_schedule.size());

                        @Override
                        public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {

                            for (final AylaSchedule aylaSchedule : all_SCH_schedule) {
                                selfAddRequest2List(aylaSchedule.fetchActions(new Response.Listener<AylaScheduleAction[]>() {
                                    @Override
                                    public void onResponse(AylaScheduleAction[] response) {
                                        // A looper schedule is complete only with exactly two
                                        // actions, the start and end switch actions built below;
                                        // any other count marks it for reuse.
                                        if (response.length != 2) {
                                            error_SCH_schedule.add(aylaSchedule);
                                        }

                                        countDownLatch.countDown();
                                        handleCountDown(emitter);
                                    }
                                }, buildDefaultErrorListener(emitter)));
                            }

                            // Called once after the loop so an empty list, whose latch starts at
                            // zero, still emits and completes; otherwise only the last action
                            // callback reaches a zero count.
                            handleCountDown(emitter);
                        }

                        // Synchronized so that concurrent callbacks cannot both see a zero count
                        // and emit twice; the isDisposed check keeps a disposed emitter from
                        // receiving onNext after an error.
                        private synchronized void handleCountDown(ObservableEmitter<Object> emitter) {
                            if (countDownLatch.getCount() == 0 && !emitter.isDisposed()) {
                                emitter.onNext(0);
                                emitter.onComplete();
                            }
                        }
                    }).flatMap(new Function<Object, ObservableSource<AylaSchedule>>() {
                        @Override
                        public ObservableSource<AylaSchedule> apply(Object o) throws Exception {

                            // Every slot is full and every schedule has its two actions, so there
                            // is nothing to reuse and the call fails.
                            if (error_SCH_schedule.size() == 0) {
                                return Observable.error(new Throwable("schedule \u6570\u91cf\u9519\u8bef"));
                            }
                            // Fails when the complete schedules alone fill every name.
                            if (all_SCH_schedule.size() - error_SCH_schedule.size() >= LOOPER_SCHEDULE_NAME.length) {
                                return Observable.error(new Throwable("schedule \u6570\u91cf\u9519\u8bef"));
                            }

                            // Sorting by name makes the reused schedule the lowest-named broken
                            // one, so repeated calls pick the same slot.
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
                        // Old actions are cleared first so the two actions added next are the only
                        // ones and the two-action check above holds afterwards.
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

                        // The close action is created only after the open action succeeds, so a
                        // failure leaves at most the open action, which the two-action check later
                        // counts as incomplete.
                        aylaSchedule.createAction(openScheduleAction, new Response.Listener<AylaScheduleAction>() {
                            @Override
                            public void onResponse(AylaScheduleAction openActionResponse) {
                                aylaSchedule.createAction(closeScheduleAction, new Response.Listener<AylaScheduleAction>() {
                                    @Override
                                    public void onResponse(AylaScheduleAction closeActionResponse) {
                                        // Emits only the close action result; the open action
                                        // result is not passed on.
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
     * Clears the named schedule's actions, rewrites its timing, saves it, then adds fresh start
     * and end switch actions. Unlike creation, the schedule is always set active here.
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
                // Same timing rules as creation: the start date is derived from the end time, and
                // an empty or null weekArray makes a one-shot schedule.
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

                // Both actions are sent in parallel; zip emits once both finish and fails if
                // either fails, passing the schedule on.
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
     * Looks up the schedule by name and switches it on or off through the device rather than by
     * editing fields.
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
     * Owned shares are fetched for the whole account and filtered here to those whose resource id
     * matches the DSN.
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
                            // Calls equals on the resource id, so a share without one would throw
                            // inside the callback.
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

    public static Observable<AylaShare> shareDevice(final String dsn, final String aylaEmail) {

        return SelfObservable.create(new SelfObservableOnSubscribe<AylaShare>() {
            @Override
            public void subscribe(final ObservableEmitter<AylaShare> emitter) throws Exception {
                // Builds the share locally with write access and no role or time limits; the
                // server object comes from createShare.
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
     * Emits a single item once every share removal finishes; with no shares it emits a placeholder
     * at once so subscribers still get onNext.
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
                    // zip over an empty list would complete without emitting, so an explicit item
                    // keeps the result consistent.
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
     * Disables the schedule before deleting it; a disable failure is deliberately passed on as
     * success so the delete still runs.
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
     * Fetches every schedule, not only looper ones, and deletes each by name, then notifies the
     * web layer once.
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
                        // Each delete runs by name through deleteSchedule, which looks the
                        // schedule up again, so schedules sharing a name are found by name rather
                        // than by instance.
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
                // As in removeAllShare, an empty list gets an explicit item so the notification in
                // doOnNext still fires.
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
                // Fires only after all deletes succeed; if any delete fails, zip errors and no
                // notification is sent.
                LarkJavaScriptNotificationManager.pushRemovedCountDownSchedule(Arrays.asList(aylaDevice));
            }
        }).subscribeOn(Schedulers.io());
    }

}
