/*
 * Presenter behind the rule-engine edit screen. It checks a rule's name against the rules already
 * stored, encodes a RuleEngineBean into an AylaRule plus its outputs, and creates, replaces,
 * updates or deletes rules through LarkRuleEngineManager. getFunctionInfo goes the other way: it
 * decodes a stored rule's condition expression and datapoint actions into per-device property
 * lists, asks LarkProductManager for their display info, and writes the resulting conditions and
 * actions back into the same bean. Each public method adds its subscription with addDisposable,
 * shows loading on subscribe and dismisses it in doFinally. It then reports success to the
 * ZigBeeLinkageEditView or passes errors to ErrorConsumer.
 */
package com.dravitra.larkapp.refactor.smart;

import com.aylanetworks.aylasdk.AylaAction;
import com.aylanetworks.aylasdk.AylaRule;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.RuleEngineFunctionInfoRequestBean;
import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.ruleengine.LarkRuleEngineManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.Unicode;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.refactor.device.add.gateway.view.ZigBeeLinkageEditView;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineActionBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineActionDeviceBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineConditionBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineConditionDeviceBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class holds no fields of its own; every operation is a single Rx chain, and the view is
 * fetched through getMvpView each time a callback runs.
 */
public class RuleEngineEditPresenter extends MvpPresenter<ZigBeeLinkageEditView> {

    /**
     * Creates a new rule after a name check. Existing names are compared both raw and after
     * Unicode.unicodeToString, so a stored name kept in that escaped form still counts as a clash.
     * Any clash emits a CustomMessageError and ends the chain before anything is encoded or
     * created.
     */
    public void saveLinkage(RuleEngineBean  zigBeeLinkageBean){
        addDisposable(LarkRuleEngineManager.getRuleEngines().flatMap(new Function<List<AylaRule>, ObservableSource<RuleEngineBean>>() {
            @Override
            public ObservableSource<RuleEngineBean> apply(List<AylaRule> aylaRules) throws Exception {
                for (AylaRule aylaRule : aylaRules) {
                    if (aylaRule.getName().equals(zigBeeLinkageBean.getName()) || Unicode.unicodeToString(aylaRule.getName()).equals(zigBeeLinkageBean.getName())) {
                        return Observable.error(new ErrorConsumer.CustomMessageError(getString(R.string.this_name_exist)));
                    }
                }
                // Passing the bean through unchanged lets the next step encode it only once no
                // name clash was found.
                return Observable.just(zigBeeLinkageBean);
            }
        }).flatMap(new Function<RuleEngineBean, ObservableSource<AylaRule>>() {
            @Override
            public ObservableSource<AylaRule> apply(RuleEngineBean zigBeeLinkageBean) throws Exception {
                RuleEngineCoder ruleEngineCoder = new RuleEngineCoder();
                // RuleEngineCoder.encode returns a two-element array: index 0 is the AylaRule and
                // index 1 is the list of outputs, which createRuleEngine takes as a raw List.
                Object[] objects = ruleEngineCoder.encode(zigBeeLinkageBean);
                return LarkRuleEngineManager.createRuleEngine((AylaRule) objects[0], (List) objects[1]);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // doOnSubscribe sits below subscribeOn, so the onSubscribe signal reaches
                        // it on the subscribing thread and showLoading is called before the io
                        // work starts.
                        getMvpView().showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs after success, error or disposal, so loading is dismissed
                        // in every outcome, including a name clash.
                        getMvpView().dismissLoading();
                    }
                })
                .subscribe(new Consumer<AylaRule>() {
                    @Override
                    public void accept(AylaRule aylaRule) throws Exception {
                        // Because of observeOn, this runs on the main thread, so the view can be
                        // touched directly.
                        getMvpView().showToast(getString(R.string.save_success));
                        getMvpView().editSuccess();
                    }
                }, new ErrorConsumer(getMvpView())));
    }


    /**
     * Turns a stored rule's actions into RuleEngineActionDeviceBean items. A null rule yields
     * Observable.empty(), which emits nothing. In getFunctionInfo the zip then completes without
     * calling functionInfoSuccess, though doFinally still dismisses loading.
     */
    private ObservableSource<ArrayList<RuleEngineActionBean>> getActions(AylaRule aylaRule){
        return (aylaRule == null ? Observable.empty() : LarkRuleEngineManager.getRuleEngineActions(aylaRule).flatMap(new Function<List<AylaAction>, ObservableSource<Object[]>>() {
            @Override
            public ObservableSource<Object[]> apply(List<AylaAction> aylaActions) throws Exception {
                List<RuleEngineFunctionInfoRequestBean.ListBean> list = new ArrayList<>();
                Map<String, List<String[]>> dsnAndActions = new HashMap<>();
                Map<String, List<String[]>> removedDeviceTemp = new HashMap<>();
                // Only Datapoint actions are kept. Each datapoint string decodes to [dsn,
                // property, value], and actions sharing a dsn are grouped. For example, two
                // actions on D1 setting power to 1 and mode to 2 become one entry with two
                // properties.
                for (AylaAction aylaAction : aylaActions) {
                    if (aylaAction.getType() == AylaAction.ActionType.Datapoint) {
                        String datapoint = aylaAction.getParameters().datapoint;
                        RuleEngineCoder ruleEngineCoder = new RuleEngineCoder();
                        String[] values = ruleEngineCoder.decodeAction(datapoint);
                        String dsn = values[0];
                        String key = values[1];
                        String value = values[2];
                        List<String[]> a = dsnAndActions.get(dsn);
                        if (a == null) {
                            a = new ArrayList<>();
                        }
                        a.add(new String[]{key, value});
                        dsnAndActions.put(dsn, a);
                    }
                }
                Set<String> dsns = dsnAndActions.keySet();
                for (String dsn : dsns) {
                    LarkDevice device = MainActivity.getDevice(dsn);
                    List<String[]> a = dsnAndActions.get(dsn);
                    // Devices that MainActivity no longer knows are set aside by dsn instead of
                    // being sent to the server, so they can still appear as bare entries in the
                    // result.
                    if (device != null) {
                        RuleEngineFunctionInfoRequestBean.ListBean listBean = new RuleEngineFunctionInfoRequestBean.ListBean();
                        listBean.setPid(device.getPid());
                        listBean.setDsn(dsn);
                        List<RuleEngineFunctionInfoRequestBean.ListBean.PropertiesBean> properties = new ArrayList<>();
                        for (String[] strings : a) {
                            String key = strings[0];
                            String value = strings[1];
                            RuleEngineFunctionInfoRequestBean.ListBean.PropertiesBean propertiesBean = new RuleEngineFunctionInfoRequestBean.ListBean.PropertiesBean();
                            propertiesBean.setProperty(key);
                            propertiesBean.setValue(value);
                            properties.add(propertiesBean);
                        }
                        listBean.setProperties(properties);
                        list.add(listBean);
                    } else {
                        removedDeviceTemp.put(dsn, a);
                    }
                }
                // With no known device, the server call is skipped and an empty response bean is
                // emitted instead; its getList may then be null, which is why the next map checks
                // for null. The removed-device map travels alongside the response in an Object
                // array because map passes on a single value.
                return (list.isEmpty() ? Observable.just(new RuleEngineFunctionInfoResponseBean()) : LarkProductManager.getRuleEnginePropertyValueAction(list, Controller.transferServerLanguage())).map(new Function<RuleEngineFunctionInfoResponseBean, Object[]>() {
                    @Override
                    public Object[] apply(RuleEngineFunctionInfoResponseBean ruleEngineFunctionInfoResponseBean) throws Exception {
                        return new Object[]{removedDeviceTemp, ruleEngineFunctionInfoResponseBean};
                    }
                });
            }
        }).map(new Function<Object[], ArrayList<RuleEngineActionBean>>() {
            @Override
            public ArrayList<RuleEngineActionBean> apply(Object[] objects) throws Exception {
                // Indices here must match the array built in the previous step: 0 is the
                // removed-device map and 1 is the server response.
                Map<String, List<String[]>> removedDeviceTemp = (Map<String, List<String[]>>) objects[0];
                RuleEngineFunctionInfoResponseBean ruleEngineFunctionInfoResponseBean = (RuleEngineFunctionInfoResponseBean) objects[1];
                ArrayList<RuleEngineActionBean> actions = new ArrayList<>();
                List<RuleEngineFunctionInfoResponseBean.ListBean> list = ruleEngineFunctionInfoResponseBean.getList();
                // Removed devices come first, each as an EQUAL action whose info holds only the
                // dsn. The server's entries follow in the order it returned them. HashMap key
                // order is not defined, so the removed entries have no fixed order among
                // themselves.
                for (String dsn : removedDeviceTemp.keySet()) {
                    RuleEngineActionDeviceBean action = new RuleEngineActionDeviceBean();
                    action.setCompare(Compare.EQUAL);
                    RuleEngineFunctionInfoResponseBean.ListBean listBean = new RuleEngineFunctionInfoResponseBean.ListBean();
                    listBean.setDsn(dsn);
                    action.setOtherInfo(listBean);
                    actions.add(action);
                }
                if (list != null) {
                    for (RuleEngineFunctionInfoResponseBean.ListBean listBean : list) {
                        RuleEngineActionDeviceBean action = new RuleEngineActionDeviceBean();
                        action.setCompare(Compare.EQUAL);
                        action.setOtherInfo(listBean);
                        actions.add(action);
                    }
                }
                return actions;
            }
        }));

    }

    /**
     * Builds condition beans from the rule's expression. Decoding and the device lookups happen
     * when this method is called, before anything subscribes; only the emitted results wait for
     * subscription.
     */
    private ObservableSource<ArrayList<RuleEngineConditionBean>> getConditions(String expression){
        RuleEngineCoder ruleEngineCoder = new RuleEngineCoder();
        List<String> compareTemp = new ArrayList<>();
        // Each entry is expected as [dsn, property, value, compare], then [property, value,
        // compare] for each further property of the same condition.
        List<String[]> conditions = ruleEngineCoder.decodeCondition(expression);
        Set<String> dsnAndRemoved = new HashSet<>();
        List<RuleEngineFunctionInfoRequestBean.ListBean> list = new ArrayList<>();
        for (String[] c : conditions) {
            String dsn = c[0];
            // Only index 3 supplies a compare kept for later. The compares of any further
            // properties in the same entry are skipped by the loop below.
            String compare = c[3];
            LarkDevice device = MainActivity.getDevice(dsn);
            if (device != null) {
                RuleEngineFunctionInfoRequestBean.ListBean listBean = new RuleEngineFunctionInfoRequestBean.ListBean();
                listBean.setPid(device.getPid());
                listBean.setDsn(dsn);
                List<RuleEngineFunctionInfoRequestBean.ListBean.PropertiesBean> properties = new ArrayList<>();
                // The loop steps by three from index 1 to read property and value pairs. For an
                // entry of length 7, p takes 1 and 4, reading c[1], c[2] and c[4], c[5], and stops
                // at 7.
                for (int p = 1; p < c.length; p += 3) {
                    RuleEngineFunctionInfoRequestBean.ListBean.PropertiesBean propertiesBean = new RuleEngineFunctionInfoRequestBean.ListBean.PropertiesBean();
                    propertiesBean.setProperty(c[p]);
                    propertiesBean.setValue(c[p + 1]);
                    properties.add(propertiesBean);
                }
                listBean.setProperties(properties);
                list.add(listBean);
                // compareTemp grows only for devices that were found, so its positions line up
                // with the request list. The response is paired with it by index, so the server
                // must list devices in request order and return no more entries than were sent, or
                // get(i) throws.
                compareTemp.add(compare);
            } else {
                dsnAndRemoved.add(dsn);
            }
        }
        // With no known device, an empty list is emitted without a server call, and the final map
        // still adds the removed devices.
        return (list.isEmpty() ? Observable.just(new ArrayList<RuleEngineConditionBean>()) :
                LarkProductManager.getRuleEnginePropertyValueCondition(list,
                        Controller.transferServerLanguage()).map(new Function<RuleEngineFunctionInfoResponseBean, ArrayList<RuleEngineConditionBean>>() {
                    @Override
                    public ArrayList<RuleEngineConditionBean> apply(RuleEngineFunctionInfoResponseBean ruleEngineFunctionInfoResponseBean) throws Exception {
                        ArrayList<RuleEngineConditionBean> conditions = new ArrayList<>();
                        for (int i = 0; i < ruleEngineFunctionInfoResponseBean.getList().size(); i++) {
                            RuleEngineFunctionInfoResponseBean.ListBean listBean = ruleEngineFunctionInfoResponseBean.getList().get(i);
                            RuleEngineConditionDeviceBean condition = new RuleEngineConditionDeviceBean();
                            condition.setCompare(Compare.getInstance(compareTemp.get(i)));
                            condition.setOtherInfo(listBean);
                            conditions.add(condition);
                        }
                        return conditions;
                    }
                })).map(new Function<ArrayList<RuleEngineConditionBean>, ArrayList<RuleEngineConditionBean>>() {
            @Override
            public ArrayList<RuleEngineConditionBean> apply(ArrayList<RuleEngineConditionBean> conditions) throws Exception {
                for (String dsn : dsnAndRemoved) {
                    RuleEngineConditionDeviceBean condition = new RuleEngineConditionDeviceBean();
                    RuleEngineFunctionInfoResponseBean.ListBean listBean = new RuleEngineFunctionInfoResponseBean.ListBean();
                    listBean.setDsn(dsn);
                    condition.setOtherInfo(listBean);
                    // Each removed dsn is inserted at index 0, so removed devices come before the
                    // resolved ones, in reverse of the set's iteration order. They carry no
                    // compare value.
                    conditions.add(0, condition);
                }
                return conditions;
            }
        });
    }

    /**
     * Runs the condition and action lookups together with zip. Only when both emit does it replace
     * the bean's condition and action lists in place, so the view reads them from that same bean
     * after functionInfoSuccess. The zipper returns 0 only so the stream has a value to emit.
     */
    public void getFunctionInfo(RuleEngineBean linkageBean) {

        addDisposable(Observable.zip(getConditions(linkageBean.getExpression()), getActions(linkageBean.getAylaRule()), new BiFunction<ArrayList<RuleEngineConditionBean>, ArrayList<RuleEngineActionBean>, Object>() {
            @Override
            public Object apply(ArrayList<RuleEngineConditionBean> conditions, ArrayList<RuleEngineActionBean> actions) throws Exception {
                // Clearing before addAll keeps repeated calls from piling up entries from earlier
                // loads.
                linkageBean.getConditions().clear();
                linkageBean.getConditions().addAll(conditions);
                linkageBean.getActions().clear();
                linkageBean.getActions().addAll(actions);
                return 0;
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                getMvpView().dismissLoading();
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                getMvpView().showLoading(null);
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                getMvpView().functionInfoSuccess();
            }
        }, new ErrorConsumer(getMvpView())));
    }


    public void deleteLinkage(RuleEngineBean linkageBean) {
        // Deletes the stored rule behind the bean. On success, the view receives that rule's UUID,
        // read again from the bean.
        addDisposable(LarkRuleEngineManager.deleteRuleEngine(linkageBean.getAylaRule()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().dismissLoading();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        getMvpView().deleteSuccess(linkageBean.getAylaRule().getUUID());
                    }
                }, new ErrorConsumer(getMvpView())));

    }

    /**
     * Replaces a rule by deleting the old one and then creating a new one from the bean. The name
     * check compares the new name both raw and through Unicode.stringToUnicode against stored
     * names. A match counts as a clash only when it belongs to a different UUID, so a rule that
     * keeps its own name passes.
     */
    public void updateLinkage(RuleEngineBean zigBeeLinkageBean){
        addDisposable(LarkRuleEngineManager.getRuleEngines().flatMap(new Function<List<AylaRule>, ObservableSource<RuleEngineBean>>() {
            @Override
            public ObservableSource<RuleEngineBean> apply(List<AylaRule> aylaRules) throws Exception {
                for (AylaRule aylaRule : aylaRules) {
                    if (aylaRule.getName().equals(zigBeeLinkageBean.getName()) || aylaRule.getName().equals(Unicode.stringToUnicode(zigBeeLinkageBean.getName()))) {
                        // The bean must already carry the stored AylaRule here, since its UUID is
                        // read for every rule whose name matches.
                        if (!zigBeeLinkageBean.getAylaRule().getUUID().equals(aylaRule.getUUID())) {
                            return Observable.error(new ErrorConsumer.CustomMessageError(getString(R.string.this_name_exist)));
                        }
                    }
                }
                return Observable.just(zigBeeLinkageBean);
            }
        }).flatMap(new Function<RuleEngineBean, ObservableSource<RuleEngineBean>>() {
            @Override
            public ObservableSource<RuleEngineBean> apply(RuleEngineBean ruleEngineBean) throws Exception {
                // A failed delete ends the save with an error, so no new rule is created while the
                // old rule remains.
                return LarkRuleEngineManager.deleteRuleEngine(ruleEngineBean.getAylaRule()).map(new Function<Object, RuleEngineBean>() {
                    @Override
                    public RuleEngineBean apply(Object o) throws Exception {
                        return ruleEngineBean;
                    }
                });
            }
        }).flatMap(new Function<RuleEngineBean, ObservableSource<AylaRule>>() {
            @Override
            public ObservableSource<AylaRule> apply(RuleEngineBean zigBeeLinkageBean) throws Exception {
                // Encoding happens only after the delete has emitted. If create then fails, the
                // old rule has already been removed and the error goes to ErrorConsumer.
                RuleEngineCoder ruleEngineCoder = new RuleEngineCoder();
                Object[] objects = ruleEngineCoder.encode(zigBeeLinkageBean);
                return LarkRuleEngineManager.createRuleEngine((AylaRule) objects[0], (List) objects[1]);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().dismissLoading();
                    }
                })
                .subscribe(new Consumer<AylaRule>() {
                    @Override
                    public void accept(AylaRule aylaRule) throws Exception {
                        // Save and update show the same toast and call the same editSuccess on the
                        // view.
                        getMvpView().showToast(getString(R.string.save_success));
                        getMvpView().editSuccess();
                    }
                }, new ErrorConsumer(getMvpView())));

    }

    /**
     * Updates the stored rule in place instead of deleting and creating it. The bean is encoded
     * first so that the name check uses the encoded name as it would be stored. A rule with the
     * same name and another UUID is a clash; the caller's own rule is not.
     */
    public void updateLinkage2(RuleEngineBean  zigBeeLinkageBean){
        addDisposable(LarkRuleEngineManager.getRuleEngines().flatMap(new Function<List<AylaRule>, ObservableSource<Object[]>>() {
            @Override
            public ObservableSource<Object[]> apply(List<AylaRule> aylaRules) throws Exception {
                RuleEngineCoder ruleEngineCoder = new RuleEngineCoder();
                Object[] objects = ruleEngineCoder.encode(zigBeeLinkageBean);
                AylaRule newRule = (AylaRule) objects[0];
                List outputs = (List) objects[1];
                AylaRule oldRule = zigBeeLinkageBean.getAylaRule();
                for (AylaRule aylaRule : aylaRules) {
                    if (aylaRule.getName().equals(newRule.getName())) {
                        if (!zigBeeLinkageBean.getAylaRule().getUUID().equals(aylaRule.getUUID())) {
                            return Observable.error(new ErrorConsumer.CustomMessageError(getString(R.string.this_name_exist)));
                        }
                    }
                }
                // The new rule takes over the old rule's action ids. The update is addressed by
                // the old UUID and passed on as [uuid, rule, outputs] in an Object array.
                newRule.setActionIds(oldRule.getActionIds());
                return Observable.just(new Object[]{oldRule.getUUID(), newRule, outputs});
            }
        }).flatMap(new Function<Object[], ObservableSource<AylaRule>>() {
            @Override
            public ObservableSource<AylaRule> apply(Object[] objects) throws Exception {
                // The casts depend on the array order built in the previous step; changing either
                // side alone breaks this call with a ClassCastException.
                return LarkRuleEngineManager.updateRuleEngine((String) objects[0], (AylaRule) objects[1], (List) objects[2]);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getMvpView().showLoading(null);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        getMvpView().dismissLoading();
                    }
                })
                .subscribe(new Consumer<AylaRule>() {
                    @Override
                    public void accept(AylaRule aylaRule) throws Exception {
                        getMvpView().showToast(getString(R.string.save_success));
                        getMvpView().editSuccess();
                    }
                }, new ErrorConsumer(getMvpView())));
    }

}
