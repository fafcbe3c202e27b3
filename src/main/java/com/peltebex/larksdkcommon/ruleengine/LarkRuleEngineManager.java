/*
 * Wraps the callback-based rules service of the Ayla SDK in RxJava observables so callers can
 * list, create, update, enable or disable and delete cloud rules together with the actions they
 * trigger. Each method builds cold observables that look up the rules service through
 * LarkSessionManager only on subscription, so no request is sent until something subscribes.
 * Create and update run in a fixed order: they create the actions first, collect the
 * server-assigned action UUIDs, write them into the passed rule with setActionIds, and then create
 * or post the rule. Update then deletes the rule's previous action ids. Delete runs the reverse
 * order: it fetches the actions, deletes the rule, then deletes each action.
 */
package com.peltebex.larksdkcommon.ruleengine;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaAction;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaRule;
import com.aylanetworks.aylasdk.AylaRule.RuleWrapper;
import com.aylanetworks.aylasdk.AylaRulesService;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larkcore.SelfObservable;
import com.peltebex.larkcore.SelfObservableOnSubscribe;
import com.peltebex.larksdkcommon.session.LarkSessionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 规则引擎 相关api
 */
public class LarkRuleEngineManager {

    /**
     * 获取所有规则
     */
    public static Observable<List<AylaRule>> getRuleEngines() {
        // Rules are emitted one at a time here and gathered further down into one sorted list, so
        // subscribers receive a single list, never individual rules.
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaRule>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<AylaRule> emitter) throws Exception {
                // The service is looked up inside subscribe, so each subscription uses whatever
                // session is current at that moment.
                AylaRulesService rulesService = LarkSessionManager.getAylaSessionManager().getRulesService();
                selfAddRequest2List(rulesService.fetchRules(null, null, new Response.Listener<AylaRule[]>() {
                    @Override
                    public void onResponse(AylaRule[] response) {

                        // An empty response array emits nothing before onComplete, and
                        // toSortedList then still produces one empty list.
                        for (AylaRule item : response) {
                            emitter.onNext(item);
                        }

                        emitter.onComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        emitter.onError(error);
                    }
                }));
            }
        }).toSortedList(new Comparator<AylaRule>() {
            @Override
            public int compare(AylaRule o1, AylaRule o2) {
                // The arguments are swapped (o2 before o1), so the order is descending by the
                // updatedAt string, compared without case; for example "b" sorts ahead of "a".
                return o2.getUpdatedAt().compareToIgnoreCase(o1.getUpdatedAt());
            }
        }).flatMapObservable(new Function<List<AylaRule>, ObservableSource<List<AylaRule>>>() {
            @Override
            public ObservableSource<List<AylaRule>> apply(@NonNull List<AylaRule> aylaRules) throws Exception {
                // toSortedList yields a Single; this turns it back into an Observable that emits
                // exactly one list and completes.
                return Observable.just(aylaRules);
            }
        });
    }

    /**
     * 获取某个规则的操作
     */
    public static Observable<List<AylaAction>> getRuleEngineActions(final AylaRule aylaRule) {
        // The whole action array of the rule arrives as one list emission rather than item by
        // item.
        return SelfObservable.create(new SelfObservableOnSubscribe<List<AylaAction>>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<List<AylaAction>> emitter) throws Exception {
                AylaRulesService rulesService = LarkSessionManager.getAylaSessionManager().getRulesService();
                // Needs a non-null rule whose UUID identifies it on the server; the actions are
                // looked up by that UUID.
                selfAddRequest2List(rulesService.fetchRuleActions(aylaRule.getUUID(), new Response.Listener<AylaAction[]>() {
                    @Override
                    public void onResponse(AylaAction[] response) {

                        // Arrays.asList returns a fixed-size view backed by the response array, so
                        // callers that add or remove elements get UnsupportedOperationException.
                        emitter.onNext(Arrays.asList(response));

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
     * 创建一个规则，其实就是两步：创建操作 -> 创建规则
     */
    public static Observable<AylaRule> createRuleEngine(final AylaRule aylaRule, final List<AylaAction> aylaActions) {

        // fromCallable defers building the per-action observables until subscription; each one is
        // cold, so no create request goes out until concat subscribes to it.
        return Observable.fromCallable(new Callable<List<Observable<AylaAction>>>() {
            @Override
            public List<Observable<AylaAction>> call() throws Exception {

                List<Observable<AylaAction>> result = new ArrayList<>();

                // With an empty action list, concat completes at once, toList emits an empty list,
                // and the rule is created with a zero-length action id array.
                for (final AylaAction aylaAction : aylaActions) {

                    result.add(SelfObservable.create(new SelfObservableOnSubscribe<AylaAction>() {
                        @Override
                        public void subscribe(@NonNull final ObservableEmitter<AylaAction> emitter) throws Exception {
                            AylaRulesService rulesService = LarkSessionManager.getAylaSessionManager().getRulesService();
                            // The response action carries the server-assigned UUID, which is what
                            // the rule must reference, so the response and not the input action is
                            // emitted.
                            selfAddRequest2List(rulesService.createAction(aylaAction, new Response.Listener<AylaAction>() {
                                @Override
                                public void onResponse(AylaAction response) {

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

                return result;
            }
        }).flatMap(new Function<List<Observable<AylaAction>>, ObservableSource<List<AylaAction>>>() {
            @Override
            public ObservableSource<List<AylaAction>> apply(@NonNull List<Observable<AylaAction>> list) throws Exception {

                // concat subscribes to each source only after the previous one completes, so
                // actions are created one after another in input order, and any create error ends
                // the whole chain before the rule is created.
                return Observable.concat(list).toList().flatMapObservable(new Function<List<AylaAction>, ObservableSource<List<AylaAction>>>() {
                    @Override
                    public ObservableSource<List<AylaAction>> apply(@NonNull List<AylaAction> aylaActions) throws Exception {
                        return Observable.just(aylaActions);
                    }
                });
            }
        }).flatMap(new Function<List<AylaAction>, ObservableSource<AylaRule>>() {
            @Override
            public ObservableSource<AylaRule> apply(@NonNull final List<AylaAction> list) throws Exception {

                return SelfObservable.create(new SelfObservableOnSubscribe<AylaRule>() {
                    @Override
                    public void subscribe(@NonNull final ObservableEmitter<AylaRule> emitter) throws Exception {

                        AylaRulesService rulesService = LarkSessionManager.getAylaSessionManager().getRulesService();
                        // Ids are copied in list order, so with actions [A, B] the rule gets
                        // {uuidA, uuidB}.
                        String[] actionUuids = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {

                            AylaAction aylaAction = list.get(i);
                            actionUuids[i] = aylaAction.getUUID();
                        }

                        // This mutates the caller's rule object; the id array set here is what
                        // createRule sends.
                        aylaRule.setActionIds(actionUuids);

                        selfAddRequest2List(rulesService.createRule(aylaRule, new Response.Listener<AylaRule>() {
                            @Override
                            public void onResponse(AylaRule response) {
                                // The rule returned by the server is emitted, not the caller's
                                // object.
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
        });
    }

    /**
     * 删除一个规则，规则的操作也会被删除
     */
    public static Observable<Object> deleteRuleEngine(final AylaRule aylaRule) {

        // The actions are fetched before anything is deleted so their ids are still known once the
        // rule itself is gone.
        return LarkRuleEngineManager.getRuleEngineActions(aylaRule).flatMap(new Function<List<AylaAction>, ObservableSource<List<AylaAction>>>() {
            @Override
            public ObservableSource<List<AylaAction>> apply(final List<AylaAction> aylaActions) throws Exception {

                return SelfObservable.create(new SelfObservableOnSubscribe<List<AylaAction>>() {
                    @Override
                    public void subscribe(@NonNull final ObservableEmitter<List<AylaAction>> emitter) throws Exception {
                        AylaRulesService rulesService = LarkSessionManager.getAylaSessionManager().getRulesService();
                        // The rule is deleted first and only on success does the fetched action
                        // list move on to the per-action deletes; a failed rule delete ends the
                        // chain with onError.
                        selfAddRequest2List(rulesService.deleteRule(aylaRule.getUUID(), new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {

                                // Forwards the list captured before deletion, not anything from
                                // the empty delete response.
                                emitter.onNext(aylaActions);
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
        }).flatMap(new Function<List<AylaAction>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(List<AylaAction> aylaActions) throws Exception {
                // One service instance is captured and shared by every action-delete source built
                // below.
                final AylaRulesService rulesService = LarkSessionManager.getAylaSessionManager().getRulesService();

                List<Observable<Object>> subObservables = new ArrayList<>();

                for (final AylaAction aylaAction : aylaActions) {
                    subObservables.add(SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(@NonNull final ObservableEmitter<Object> emitter) throws Exception {
                            // Each action is deleted by its UUID as its own source, so the deletes
                            // can be in flight together once zip subscribes.
                            selfAddRequest2List(rulesService.deleteAction(aylaAction.getUUID(), new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                @Override
                                public void onResponse(AylaAPIRequest.EmptyResponse response) {

                                    emitter.onNext(response);
                                    emitter.onComplete();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError error) {
                                    // A failed action delete is emitted as an ordinary item and
                                    // completes, so zip still gets one item from every source and
                                    // the chain does not error.
                                    emitter.onNext(error);
                                    emitter.onComplete();
                                }
                            }));
                        }
                    }));
                }

                // zip over an empty source list would complete without emitting, so a rule without
                // actions would produce no item; just(1) guarantees one.
                if (subObservables.size() == 0) {
                    return Observable.just(1);
                }

                // zip waits for one item from each delete and then emits the constant 1;
                // onErrorReturnItem turns any remaining error into that same 1, so subscribers see
                // 1 and completion.
                return Observable.zip(subObservables, new Function<Object[], Object>() {
                    @Override
                    public Object apply(@NonNull Object[] objects) throws Exception {
                        return 1;
                    }
                }).onErrorReturnItem(1);
            }
        });
    }

    /**
     * 开启/关闭一个规则引擎情景
     */
    public static Observable<AylaRule> enableDisableRuleEngine(final AylaRule aylaRule, final boolean enable) {

        // A single request whose response rule is emitted once and then completes.
        return SelfObservable.create(new SelfObservableOnSubscribe<AylaRule>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<AylaRule> emitter) throws Exception {
                AylaRulesService rulesService = LarkSessionManager.getAylaSessionManager().getRulesService();
                // The enable flag picks between enabling and disabling the rule with this UUID on
                // the server.
                selfAddRequest2List(rulesService.enableDisableRule(enable, aylaRule.getUUID(), new Response.Listener<AylaRule>() {
                    @Override
                    public void onResponse(AylaRule response) {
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
     * 更新一个规则引擎情景：直接发送http请求
     */
    private static AylaAPIRequest updateRule(String uuid, AylaRule rule, Response.Listener<AylaRule> successListener, ErrorListener errorListener) {
        // Returns null and reports through errorListener when there is no session, so the caller
        // must accept a null request.
        AylaSessionManager sessionManager = LarkSessionManager.getAylaSessionManager();
        if (sessionManager == null) {
            // No session is active
            if (errorListener != null) {
                // The error is delivered synchronously before returning, so an emitter wired to
                // this listener errors during subscribe.
                errorListener.onErrorResponse(new PreconditionError("No session is active"));
            }

            return null;
        }

        // The rule is wrapped so the JSON body has the shape of RuleWrapper, the same type used to
        // read the response.
        RuleWrapper wrapper = new RuleWrapper();
        wrapper.rule = rule;
        String requestJson = AylaNetworks.sharedInstance().getGson().toJson(wrapper, RuleWrapper.class);
        // The uuid goes straight into the path: uuid "abc" gives "rulesservice/v1/rules/abc.json"
        // under the Rules cloud service URL.
        String serviceUrl = AylaNetworks.sharedInstance().getServiceUrl(ServiceUrls.CloudService.Rules,
                "rulesservice/v1/rules/" + uuid + ".json");
        // The update is sent as a POST of the full wrapped rule, not as a partial change.
        AylaJsonRequest<RuleWrapper> request = new AylaJsonRequest<>(Request.Method.POST, serviceUrl, requestJson,
                null, // no parameters
                RuleWrapper.class,
                sessionManager,
                new Response.Listener<RuleWrapper>() {
                    @Override
                    public void onResponse(RuleWrapper response) {
                        // Unwraps the response so listeners receive a plain AylaRule.
                        successListener.onResponse(response.rule);
                    }
                }, errorListener);
        // The request is dispatched through the device manager's sendDeviceServiceRequest, and the
        // returned request is handed back to the caller.
        return LarkDeviceManager.getAylaDeviceManager().sendDeviceServiceRequest(request);
    }

    /**
     * 更新规则：其实就是创建操作，同时更新规则的actionIds，然后再删除老的actionIds
     */
    public static Observable<AylaRule> updateRuleEngine(final String uuid, final AylaRule aylaRule, final List<AylaAction> aylaActions) {

        // fromCallable defers building the create-action sources until subscription, as in
        // createRuleEngine.
        return Observable.fromCallable(new Callable<List<Observable<AylaAction>>>() {
            @Override
            public List<Observable<AylaAction>> call() throws Exception {

                List<Observable<AylaAction>> result = new ArrayList<>();
                // Fetched once per subscription and shared by every create-action source.
                final AylaRulesService rulesService = LarkSessionManager.getAylaSessionManager().getRulesService();
                for (final AylaAction aylaAction : aylaActions) {

                    result.add(SelfObservable.create(new SelfObservableOnSubscribe<AylaAction>() {
                        @Override
                        public void subscribe(@NonNull final ObservableEmitter<AylaAction> emitter) throws Exception {

                            selfAddRequest2List(rulesService.createAction(aylaAction, new Response.Listener<AylaAction>() {
                                @Override
                                public void onResponse(AylaAction response) {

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

                return result;
            }
        }).flatMap(new Function<List<Observable<AylaAction>>, ObservableSource<String[]>>() {
            @Override
            public ObservableSource<String[]> apply(@NonNull List<Observable<AylaAction>> list) throws Exception {

                // Zip keeps the order of the created actions, so actionIds[i] matches
                // aylaActions[i]; zip over an empty list would emit nothing, so an empty action
                // list yields an empty id array and the rule is still updated.
                if (list.isEmpty()) {
                    return Observable.just(new String[0]);
                }

                return Observable.zip(list, new Function<Object[], String[]>() {
                    @Override
                    public String[] apply(@NonNull Object[] objects) throws Exception {

                        // The cast holds because each zipped source emits only the AylaAction
                        // returned by createAction.
                        String[] actionIds = new String[objects.length];

                        for (int i = 0; i < objects.length; i++) {
                            AylaAction action = (AylaAction) objects[i];

                            actionIds[i] = action.getUUID();
                        }

                        return actionIds;
                    }
                });
            }
        }).flatMap(new Function<String[], ObservableSource<Object[]>>() {
            @Override
            public ObservableSource<Object[]> apply(@NonNull final String[] strings) throws Exception {

                return SelfObservable.create(new SelfObservableOnSubscribe<Object[]>() {
                    @Override
                    public void subscribe(@NonNull final ObservableEmitter<Object[]> emitter) throws Exception {

                        // The previous ids are saved before they are overwritten so that, after
                        // the server accepts the new ones, the old actions can be deleted.
                        final String[] oldActionIds = aylaRule.getActionIds();
                        aylaRule.setActionIds(strings);

                        // updateRule may call the error listener synchronously and return null
                        // when no session is active, and the emitter then errors.
                        selfAddRequest2List(updateRule(uuid, aylaRule, new Response.Listener<AylaRule>() {
                            @Override
                            public void onResponse(AylaRule response) {

                                // The local rule (already holding the new ids) and the saved old
                                // ids are passed on together; the server's response rule is not
                                // used.
                                emitter.onNext(new Object[]{aylaRule, oldActionIds}); // 把这些传下去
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
        }).flatMap(new Function<Object[], ObservableSource<AylaRule>>() {
            @Override
            public ObservableSource<AylaRule> apply(@NonNull final Object[] objects) throws Exception {

                return SelfObservable.create(new SelfObservableOnSubscribe<AylaRule>() {
                    @Override
                    public void subscribe(@NonNull final ObservableEmitter<AylaRule> emitter) throws Exception {

                        // Unpacks the pair built above: index 0 is the rule, index 1 the old
                        // action ids.
                        final AylaRule ruleFromResult = (AylaRule) objects[0];
                        final String[] oldActionIds = (String[]) objects[1];

                        List<Observable<Object>> list = new ArrayList<>();

                        // One delete source per old action id; with old ids {x, y}, two deletes
                        // run and their results are discarded.
                        for (final String action : oldActionIds) {
                            list.add(SelfObservable.create(new SelfObservableOnSubscribe<Object>() {
                                @Override
                                public void subscribe(@NonNull final ObservableEmitter<Object> emitter) throws Exception {

                                    selfAddRequest2List(LarkSessionManager.getAylaSessionManager().getRulesService().deleteAction(action, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                        @Override
                                        public void onResponse(AylaAPIRequest.EmptyResponse response) {

                                            // Success and failure both emit 0 and complete, so one
                                            // failed delete does not stop the others or the
                                            // emission of the rule.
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

                        // zip over an empty list would never emit, so with no old ids the rule is
                        // emitted directly.
                        if (list.isEmpty()) {
                            emitter.onNext(ruleFromResult);
                            emitter.onComplete();
                            return;
                        }

                        // The inner zip is subscribed here inside subscribe, so the outer emitter
                        // only finishes once every old-action delete has reported.
                        selfAddDisposable2List(Observable.zip(list, new Function<Object[], AylaRule>() {
                            @Override
                            public AylaRule apply(@NonNull Object[] objects) throws Exception {
                                return ruleFromResult;
                            }
                        }).onErrorReturnItem(ruleFromResult).subscribe(new Consumer<AylaRule>() {
                            @Override
                            public void accept(@NonNull AylaRule aylaRule) throws Exception {

                                // The rule captured from the previous step is emitted rather than
                                // the consumer argument; both are the same object here.
                                emitter.onNext(ruleFromResult);
                                emitter.onComplete();
                            }
                        }));
                    }
                });
            }
        });
    }

}
