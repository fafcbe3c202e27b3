package com.peltebex.larksdkcommon.device;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.AylaScheduleAction;
import com.aylanetworks.aylasdk.AylaShare;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.session.LarkSessionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LarkDeviceManager {

  /**
   * Returns an empty list instead of null when no device manager is available.
   */
  public static List<AylaDevice> getDevices() {
    AylaDeviceManager deviceManager = getAylaDeviceManager();
    if (deviceManager != null) {
      return deviceManager.getDevices();
    }
    return new ArrayList<>();
  }

  /**
   * Removes the device with this DSN in the way allowed by ownership and device kind. The emitted
   * item carries no meaning.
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
        // Only an owned node is factory reset before removal; shared devices and owned gateways
        // skip the reset and go straight to unregistering.
        if (aylaDevice.amOwner() && aylaDevice instanceof AylaDeviceNode) {//可以恢复出厂设置再移除
          return factoryReset(aylaDevice).flatMap(new Function<Object, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Object o) throws Exception {
              // The two-second pause runs between a successful factory reset and the unregister
              // call, so unregistering never starts while the reset request is still outstanding.
              return Observable.timer(2, TimeUnit.SECONDS);
            }
          }).flatMap(new Function<Object, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Object o) throws Exception {
              // If unregistering fails after a successful reset, the device is still dropped from
              // the local device manager and the error becomes the item 0, so the caller sees
              // success.
              return unregisterDevice(dsn).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                  getAylaDeviceManager().removeDevice(aylaDevice);
                }
              }).onErrorReturnItem(0);
            }
          });
        } else {//只能注销设备
          return unregisterDevice(aylaDevice.getDsn());
        }
      }
    });
  }

  /**
   * Emits once the device no longer belongs to this account, either by unregistering or by
   * deleting the received share.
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
        // An owner unregisters the device itself. A non-owner cannot, so it gives up access by
        // deleting the share it received for this DSN.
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
            // Only the first received share whose resource id equals this device's DSN is deleted.
            // If no share matches, the stream fails and the device stays in the local list.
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
            getAylaDeviceManager().removeDevice(device);
          }
        });
      }
    });
  }

  /**
   * Clears schedules, shares and stored data, then factory resets and unregisters the device, in
   * that order.
   */
  public static Observable<Object> resetDevice(final String dsn) {
    // zip waits for both the schedule deletion and the share removal to emit once before
    // continuing. If either fails or completes without an item, the reset stops there.
    return Observable.zip(deleteAllSchedule(dsn), removeAllShare(dsn), new BiFunction<Object, Object, AylaDevice>() {
      @Override
      public AylaDevice apply(Object o1, Object o2) throws Exception {
        return getDevice(dsn);
      }
    }).flatMap(new Function<AylaDevice, ObservableSource<AylaDevice>>() {
      @Override
      public ObservableSource<AylaDevice> apply(final AylaDevice aylaDevice) throws Exception {
        // Only DSNs starting with "VD" have stored data under "Lark_Zip_VD_" + dsn. A failure to
        // delete that data is turned into 0, so it never blocks the reset.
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
        // The factory reset runs before unregistering. If the reset fails, the device stays
        // registered.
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
   * Emits 0 once the factory reset request succeeds. Errors go to the default error listener.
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
   * Emits the device's schedules as one array. The device must be known to getDevice.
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
   * Picks the first schedule whose name equals scheduleName exactly.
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
   * Emits the schedule paired with its actions as {AylaSchedule, AylaScheduleAction[]}.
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
   * Emits {schedule, actions} pairs for schedules named prefix plus 0 to 4, sorted by daily start
   * time.
   */
  public static Observable<List<Object[]>> getSchedules(final String dsn, final String schedulePrefix) {
    return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
      @Override
      public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
        selfAddRequest2List(LarkDeviceManager.getDevice(dsn).fetchSchedules(new Response.Listener<AylaSchedule[]>() {
          @Override
          public void onResponse(AylaSchedule[] aylaSchedules) {
            for (AylaSchedule schedule : aylaSchedules) {
              // The prefix goes into the regex unescaped, and exactly one trailing digit 0 to 4 is
              // required. With prefix "timer_", "timer_3" matches but "timer_5" and "timer_10" do
              // not.
              if (schedule.getName().matches("^" + schedulePrefix + "[0-4]" + "$")) {
                emitter.onNext(schedule);
              }
            }
            emitter.onComplete();
          }
        }, LarkDeviceManager.buildDefaultErrorListener(emitter)));
      }
    }).concatMap(new Function<AylaSchedule, ObservableSource<Object[]>>() {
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
   * Creates a one-shot input schedule that fires once, time from now, and then attaches one
   * property action to it.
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
        String[] timeSplit = time.split(":");
        int hour = Integer.parseInt(timeSplit[0]);
        int minutes = Integer.parseInt(timeSplit[1]);
        // time is "H:M" and counts forward from now, not a clock time. With "1:30" and now at
        // 10:00:00, startAt is 11:30:00 local.
        Date startAt = new Date(System.currentTimeMillis() + hour * 60 * 60 * 1000 + minutes * 60 * 1000);
        String startDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startAt);
        // Keeps only the HH:mm:ss part after the space. In the example above it gives "11:30:00".
        String startTimeEachDay = startDateStr.substring(startDateStr.indexOf(" ") + 1);
        schedule.setStartDate(startAt);
        schedule.setStartTimeEachDay(startTimeEachDay);
        // Start and end are the same moment, so the schedule fires once at that time.
        schedule.setEndDate(startAt);
        schedule.setEndTimeEachDay(startTimeEachDay);
        schedule.setActive(true);
        // setUtc(false) makes the device read the times as local time, matching the local
        // SimpleDateFormat output.
        schedule.setUtc(false);
        // The active argument overrides the true set two lines above.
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
        // The property must exist on the device. Its base type decides how the value is encoded.
        String baseType = LarkDeviceManager.getDevice(dsn).getProperty(propertyName).getBaseType();
        action.setBaseType(baseType);
        action.setActive(true);
        // For boolean properties any numeric text maps to "0" or "1". For example "0.0" gives "0"
        // and "2" gives "1". Text that is not a number throws NumberFormatException.
        if ("boolean".equals(baseType)) {
          if (Double.parseDouble(propertyValue) == 0) {
            action.setValue("0");
          } else {
            action.setValue("1");
          }
        } else {
          action.setValue(propertyValue);
        }
        // The action fires at the start point, which is the single countdown moment.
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
   * Replaces the named schedule's time and action with a new countdown from now.
   */
  public static Observable<AylaSchedule> updateCountdownSchedule(final String dsn, final String scheduleName,
                                                                 final String time, final String propertyName, final String propertyValue) {
    return getSchedule(dsn, scheduleName).flatMap(new Function<AylaSchedule, ObservableSource<AylaSchedule>>() {
      @Override
      public ObservableSource<AylaSchedule> apply(final AylaSchedule aylaSchedule) throws Exception {
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaSchedule>() {
          @Override
          public void subscribe(final ObservableEmitter<AylaSchedule> emitter) throws Exception {
            // All existing actions are deleted before the schedule is updated and a new action is
            // added. If a later step fails, the schedule is left without actions.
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
        // Same "H:M" offset-from-now rule as createCountdownSchedule. Unlike creation, the
        // schedule is always set active here.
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
        // Same boolean encoding as in createCountdownSchedule.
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

}
