/*
 * Loads the main screen's data and hands it to the attached IMainView. loadPagers builds the
 * bottom tabs from the app config and bundled assets. loadData first makes sure the numbered scene
 * groups exist, then fetches devices, groups and rules in parallel, fills in product icon URLs by
 * pid, and delivers everything on the main thread. Only one load runs at a time: a new call
 * disposes the previous one, and the field is cleared when a load ends. MainActivity's current
 * device and device group lists are consulted, so known devices are updated in place and earlier
 * icons carry over.
 */
package com.dravitra.larkapp;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaRule;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.peltebex.base.ui.base.MvpPresenter;
import com.peltebex.larkcore.api.IconInfoBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.peltebex.larksdkcommon.ruleengine.LarkRuleEngineManager;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.famiry.beans.SceneBean;
import com.dravitra.larkapp.refactor.Controller;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;
import com.dravitra.larkapp.refactor.beans.SmartListBean;
import com.dravitra.larkapp.refactor.commons.ErrorConsumer;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPresenter extends MvpPresenter<IMainView> {
    /**
     * The load started by loadData that is still running; null when none is, since doFinally
     * clears it at the end of every load.
     */
    private Disposable loadDataDisposable;
    /**
     * Becomes true after createScene has checked or rebuilt the scene groups successfully; it
     * stays false after a failure, so the next loadData tries again, and once true later loads
     * skip that server round trip.
     */
    private boolean sceneCreated;

    /**
     * Builds one bottom-navigation item and one page tag per tab bar entry, in config order, then
     * passes both lists to the view in a single addPage call.
     */
    public void loadPagers() {
        List<LarkAppConfig.TabBarBean.ListBean> pageBundles = LarkConfigManager.larkAppConfig.getTabBar().getList();
        List<BottomNavigationItem> items = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        for(LarkAppConfig.TabBarBean.ListBean item : pageBundles){
            // Stays empty when no title key matches the current language.
            String title = "";
            // the first title whose key matches the current language wins
            titles:
            for(LarkAppConfig.TabBarBean.ListBean.TitleBean titleBean : item.getTitle()){
                // Language codes 1 to 6 select zh_CN, zh_TW, es, it, de and fr; any other code
                // uses the en title. For example, code 3 over titles [en, es] skips en and takes
                // the es value.
                switch (Controller.getCurrentLanguage()) {
                    case 1:
                        if("zh_CN".equals(titleBean.getKey())){
                            title = titleBean.getValue();
                            // The labeled break leaves the title loop, not only the switch; a
                            // plain break would just end this case and keep scanning.
                            break titles;
                        }
                        break;
                    case 2:
                        if("zh_TW".equals(titleBean.getKey())){
                            title = titleBean.getValue();
                            break titles;
                        }
                        break;
                    case 3:
                        if("es".equals(titleBean.getKey())){
                            title = titleBean.getValue();
                            break titles;
                        }
                        break;
                    case 4:
                        if("it".equals(titleBean.getKey())){
                            title = titleBean.getValue();
                            break titles;
                        }
                        break;
                    case 5:
                        if("de".equals(titleBean.getKey())){
                            title = titleBean.getValue();
                            break titles;
                        }
                        break;
                    case 6:
                        if("fr".equals(titleBean.getKey())){
                            title = titleBean.getValue();
                            break titles;
                        }
                        break;
                    default:
                        if("en".equals(titleBean.getKey())){
                            title = titleBean.getValue();
                            break titles;
                        }
                        break;
                }
            }
            // Icons come from the bundled assets under Html5_Lark_Public at the paths in the
            // config entry; if either file can't be read, the IOException is only printed and this
            // tab gets no item, though its page path is still added below.
            try {
                String color = LarkConfigManager.larkAppConfig.getTabBar().getSelectedColor();
                Drawable selDrawable = ConvertUtils.bytes2Drawable(ConvertUtils.inputStream2Bytes(Utils.getApp().getAssets().open("Html5_Lark_Public" + File.separator + item.getIconPath_selected())));
                // tint the selected icon with the configured color
                selDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                BottomNavigationItem tmpItem = new BottomNavigationItem(selDrawable, title);
                // The inactive icon is left untinted, so only the selected state shows the
                // configured color.
                tmpItem.setInactiveIcon(ConvertUtils.bytes2Drawable(ConvertUtils.inputStream2Bytes(Utils.getApp().getAssets().open("Html5_Lark_Public" + File.separator + item.getIconPath()))));
                items.add(tmpItem);
            } catch (IOException e) {
                e.printStackTrace();
            }
            tags.add(item.getPagePath());
        }

        getMvpView().addPage(items, tags);
    }

    /**
     * Starts a fresh background load and reports on the main thread: dataLoadSuccess with six
     * lists on success, ErrorConsumer on failure, and dataLoadFinish in every case.
     */
    public void loadData() {
        // A load already in flight is disposed first so its results can't reach the view after the
        // newer one; disposing it also runs its doFinally, which calls dataLoadFinish.
        if (loadDataDisposable != null) {
            loadDataDisposable.dispose();
            loadDataDisposable = null;
        }
        // createScene must finish before the three fetches start, so the group list read by
        // loadGroupInfo already reflects any scenes it created or deleted.
        loadDataDisposable = createScene().flatMap(new Function<Object, ObservableSource<List>>() {
            @Override
            public ObservableSource<List> apply(Object o) throws Exception {
                // zip waits for one item from each source; rules fail soft, but an error from the
                // device or group fetch ends the whole load.
                return Observable.zip(loadDeviceInfo()
                        , loadGroupInfo()
                        , loadRuleEngineInfo()
                        , new Function3<List<LarkDevice>, List[], List<AylaRule>, List>() {
                            @Override
                            public List apply(List<LarkDevice> larkDevices, List[] lists, List<AylaRule> aylaRules) throws Exception {
                                // Packs the results as [devices, the List array from
                                // loadGroupInfo, rules]; every later step unpacks them by these
                                // positions.
                                return Arrays.asList(larkDevices, lists, aylaRules);
                            }
                        });
            }
        }).flatMap(new Function<List, ObservableSource<List>>() {
            @Override
            public ObservableSource<List> apply(List resultBeans) throws Exception {
                List<LarkDevice> allDevices = (List<LarkDevice>) resultBeans.get(0);

                // Index 3 of the group array holds the device groups.
                List<DeviceGroupBean> deviceGroups = ((List[])resultBeans.get(1))[3];
                // Keys collect each distinct pid from device groups and devices, with values
                // filled by icon URLs as lookups return. For example, two devices with pid A and a
                // device group with pid B give keys {A, B}, so only two icon requests are made.
                Map<String,String> pid_icon_all = new HashMap<>();
                for (DeviceGroupBean deviceGroup : deviceGroups) {
                    pid_icon_all.put(deviceGroup.getPid(), null);
                }

                for (LarkDevice allDevice : allDevices) {
                    pid_icon_all.put(allDevice.getPid(), null);
                }

                // With no devices and no device groups there is nothing to look up, so the results
                // pass straight through.
                if (pid_icon_all.size() == 0) {
                    return Observable.just(resultBeans);
                }
                return Observable.fromIterable(pid_icon_all.keySet())
                        .flatMap(new Function<String, ObservableSource<IconInfoBean>>() {
                            @Override
                            public ObservableSource<IconInfoBean> apply(String s) throws Exception {
                                // A failed icon request becomes an empty IconInfoBean, whose icon
                                // URL is then stored for that pid, so one bad lookup doesn't fail
                                // the load.
                                return LarkProductManager.getProductIcon(s)
                                        .onErrorReturnItem(new IconInfoBean())
                                        .doOnNext(new Consumer<IconInfoBean>() {
                                            @Override
                                            public void accept(IconInfoBean iconInfoBean) throws Exception {
                                                pid_icon_all.put(s, iconInfoBean.getIcon_url());
                                            }
                                        });
                            }
                        }).toList().flatMapObservable(new Function<List<IconInfoBean>, ObservableSource<List>>() {
                            @Override
                            public ObservableSource<List> apply(List<IconInfoBean> iconInfoBeans) throws Exception {
                                // toList has waited for every icon lookup; the icon results
                                // themselves are dropped and the original result list goes on,
                                // since the URLs already sit in the map.
                                return Observable.just(resultBeans);
                            }
                        }).doOnNext(new Consumer<List>() {
                            @Override
                            public void accept(List list) throws Exception {
                                // Writes each looked-up URL onto every device and device group
                                // with that pid; these are the same objects held inside
                                // resultBeans, so the subscriber sees the icons.
                                for (String pid : pid_icon_all.keySet()) {
                                    for (LarkDevice allDevice : allDevices) {
                                        if (pid.equals(allDevice.getPid())) {
                                            allDevice.setIcon_url(pid_icon_all.get(pid));
                                        }
                                    }
                                    for (DeviceGroupBean deviceGroup : deviceGroups) {
                                        if(pid.equals(deviceGroup.getPid())){
                                            deviceGroup.setGroupImage(pid_icon_all.get(pid));
                                        }
                                    }
                                }
                            }
                        });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs once the load completes, fails or is disposed; clearing the field
                        // marks that no load is running.
                        loadDataDisposable = null;
                        // An exception from the view's dataLoadFinish is caught, wrapped and
                        // posted to the crash reporter, so it doesn't escape this hook.
                        try {
                            getMvpView().dataLoadFinish();
                        }catch (Exception e){
                            Throwable throwable = new Throwable("bug埋点1触发", e);
                            CrashReport.postCatchedException(throwable);
                        }
                    }
                })
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List resultBeans) throws Exception {
                        Log.d(TAG, "accept: onDeviceChanged555"+resultBeans.size());

                        // Unpacks by the positions set when the three fetches were zipped: 0
                        // devices, 1 the group array (scenes, groups, smart lists, device groups),
                        // 2 rules.
                        List<LarkDevice> devices = (List<LarkDevice>) resultBeans.get(0);
                        List<SceneBean> sceneBeans = ((List[]) resultBeans.get(1))[0];
                        List<BaseGroupBean> groupBeans = ((List[]) resultBeans.get(1))[1];
                        List<SmartListBean> smartListBeans = ((List[]) resultBeans.get(1))[2];
                        List<DeviceGroupBean> deviceGroupBeans = ((List[]) resultBeans.get(1))[3];
                        List<AylaRule> aylaRules = (List<AylaRule>) resultBeans.get(2);


                        for (LarkDevice device : devices) {
                            Log.i(TAG, "wyjIcon: device "+device.getDsn()+" "+device.getPid()+" "+device.getIcon_url());
                        }

                        for (DeviceGroupBean groupBean : deviceGroupBeans) {
                            Log.i(TAG, "wyjIcon: group "+groupBean.getShowName()+" "+groupBean.getPid()+" "+groupBean.getGroupImage());
                        }
                        // Delivered on the main thread through observeOn; a failure anywhere
                        // upstream goes to ErrorConsumer instead.
                        getMvpView().dataLoadSuccess(devices, sceneBeans, groupBeans, smartListBeans,deviceGroupBeans, aylaRules);
                    }
                }, new ErrorConsumer(getMvpView()));
        addDisposable(loadDataDisposable);
    }

    /**
     * Emits one value once the type 1 groups named 1 to 4 exist exactly once each: later
     * duplicates of a name are deleted and missing names are created. After one success it emits 0
     * without any request. Example: scene groups named 1, 1 and 3 mark the second 1 for deletion
     * and names 4 and 2 for creation.
     */
    private Observable createScene() {
        if (sceneCreated) {
            return Observable.just(0);
        } else {
                return LarkGroupManager.getGroups()
                        .map(new Function<AylaGroup[], Object[]>() {

                            @Override
                            public Object[] apply(AylaGroup[] aylaGroups) throws Exception {
                                // Each flag records whether a scene with that name was already
                                // seen in this pass, so a later group with the same name counts as
                                // a duplicate.
                                boolean has1 = false;
                                boolean has2 = false;
                                boolean has3 = false;
                                boolean has4 = false;
                                List<SceneBean> needCreate = new ArrayList<>();
                                List<BaseGroupBean> needDelete = new ArrayList<>();
                                for (AylaGroup aylaGroup : aylaGroups) {
                                    BaseGroupBean baseGroupBean = new BaseGroupBean(aylaGroup);
                                    // Only type 1 groups named 1 to 4 are counted here; other
                                    // names are neither kept nor deleted.
                                    if(baseGroupBean.getType() == 1){
                                        switch (baseGroupBean.getName()) {
                                            case "1":
                                                if (has1) {
                                                    needDelete.add(baseGroupBean);
                                                }
                                                has1 = true;
                                                break;
                                            case "2":
                                                if (has2) {
                                                    needDelete.add(baseGroupBean);
                                                }
                                                has2 = true;
                                                break;
                                            case "3":
                                                if (has3) {
                                                    needDelete.add(baseGroupBean);
                                                }
                                                has3 = true;
                                                break;
                                            case "4":
                                                if (has4) {
                                                    needDelete.add(baseGroupBean);
                                                }
                                                has4 = true;
                                                break;
                                        }
                                    }
                                }

                                // Missing scenes are queued in the order 4, 3, 2, 1; scenes 1 and
                                // 3 get action 1, scenes 2 and 4 action 0, and each image is scene
                                // plus its number.
                                if(!has4){
                                    SceneBean bean = new SceneBean(null);
                                    bean.setName("4");
                                    bean.setAction(0);
                                    bean.setGroupImage("scene4");
                                    bean.setType(1);
                                    needCreate.add(bean);
                                }

                                if(!has3){
                                    SceneBean bean = new SceneBean(null);
                                    bean.setName("3");
                                    bean.setAction(1);
                                    bean.setGroupImage("scene3");
                                    bean.setType(1);
                                    needCreate.add(bean);
                                }

                                if(!has2){
                                    SceneBean bean = new SceneBean(null);
                                    bean.setName("2");
                                    bean.setAction(0);
                                    bean.setGroupImage("scene2");
                                    bean.setType(1);
                                    needCreate.add(bean);
                                }

                                if(!has1){
                                    SceneBean bean = new SceneBean(null);
                                    bean.setName("1");
                                    bean.setAction(1);
                                    bean.setGroupImage("scene1");
                                    bean.setType(1);
                                    needCreate.add(bean);
                                }

                                // The two lists travel in a fixed-position array: 0 to create, 1
                                // to delete.
                                return new Object[]{needCreate, needDelete};
                            }
                        }).flatMap(new Function<Object[], ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Object[] objects) throws Exception {
                        List<SceneBean> needCreate = (List<SceneBean>) objects[0];
                        List<BaseGroupBean> needDelete = (List<BaseGroupBean>) objects[1];
                        // With nothing to change it emits 0 right away and makes no server call.
                        if (needCreate.size() + needDelete.size() == 0) {
                            Log.d(TAG, "scene_instill: do not need create scene,do not need delete scene");
                            return Observable.just(0);
                        }

                        Log.d(TAG, "scene_instill: need create scene"+needCreate.size());
                        Log.d(TAG, "scene_instill: delete create scene"+needDelete.size());

                        List<Observable<?>> collect = new ArrayList<>();
                        for (SceneBean sceneBean : needCreate) {
                            collect.add(LarkGroupManager.createGroup(sceneBean.getStorageName(), null));
                        }

                        for (BaseGroupBean baseGroupBean : needDelete) {
                            collect.add(LarkGroupManager.deleteGroup(baseGroupBean.getGroupResultBean().getKey()));
                        }
                        // zip emits 1 only after every create and delete call has emitted; an
                        // error in any of them fails createScene and so the whole load.
                        return Observable.zip(collect, new Function<Object[], Object>() {
                            @Override
                            public Object apply(Object[] objects) throws Exception {
                                Log.d(TAG, "scene_instill: rearranged successfully");
                                return 1;
                            }
                        });
                    }
                }).doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Reached only when the step above emits, so sceneCreated stays false
                        // after an error and the check repeats on the next load.
                        sceneCreated = true;
                    }
                });
        }
    }


    /**
     * Turns the SDK's device list into LarkDevice objects, reusing MainActivity's object for a
     * known DSN, and emits them as one list in the SDK's order; no devices give an empty list.
     */
    private Observable<List<LarkDevice>> loadDeviceInfo() {
        // Records each DSN in emission order so the sort below can restore that order.
        final List<String> order_dsn = new ArrayList<>();
        return Observable.fromIterable(LarkDeviceManager.getDevices())
                .doOnNext(new Consumer<AylaDevice>() {
                    @Override
                    public void accept(AylaDevice aylaDevice) throws Exception {
                        order_dsn.add(aylaDevice.getDsn());
                    }
                })
                .map(new Function<AylaDevice, LarkDevice>() {
                    @Override
                    public LarkDevice apply(AylaDevice aylaDevice) throws Exception {
                        LarkDevice tmpResultBean = new LarkDevice(aylaDevice);
                        // A DSN match updates the existing object in place and returns it, so
                        // objects the UI already holds stay current. Before a match, any device
                        // with the same pid lends its icon URL to the new object; that copy only
                        // matters if no DSN match follows.
                        for (LarkDevice item : MainActivity.getAllDevices()) {
                            if (item.getDsn().equals(aylaDevice.getDsn())) {
                                item.update(aylaDevice);
                                tmpResultBean = item;
                                break;
                            }else if(item.getPid().equals(tmpResultBean.getPid())){
                                tmpResultBean.setIcon_url(item.getIcon_url());
                            }
                        }
                        return tmpResultBean;
                    }
                }).sorted(new Comparator<LarkDevice>() {
                    @Override
                    public int compare(LarkDevice o1, LarkDevice o2) {
                        // Orders by position in order_dsn; for example, DSNs emitted as X, Y, Z
                        // get indices 0, 1, 2, so X sorts first.
                        return order_dsn.indexOf(o1.getDsn()) - order_dsn.indexOf(o2.getDsn());
                    }
                }).toList().flatMapObservable(new Function<List<LarkDevice>, ObservableSource<List<LarkDevice>>>() {
                    @Override
                    public ObservableSource<List<LarkDevice>> apply(List<LarkDevice> resultBeans) throws Exception {
                        Log.d(TAG, "apply22222222: "+resultBeans.size());
                        return Observable.just(resultBeans);
                    }
                });
    }

    /**
     * Fetches all groups, skips invalid scenes, loads each remaining group's details and returns
     * them split by type into four lists: scenes, groups, smart lists, device groups.
     */
    private Observable<List[]> loadGroupInfo() {
        return LarkGroupManager.getGroups()
                .flatMap(new Function<AylaGroup[], ObservableSource<AylaGroup>>() {
                    @Override
                    public ObservableSource<AylaGroup> apply(AylaGroup[] getGroupResultBeans) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<AylaGroup>() {
                            @Override
                            public void subscribe(ObservableEmitter<AylaGroup> emitter) throws Exception {
                                for (AylaGroup getGroupResultBean : getGroupResultBeans) {
                                    //排除异常场景
                                    /**
                                     * type 1     场景，类型都是custom，名称是数字的
                                     * type 2     普通群组
                                     * type 3     智能包
                                     * type 4     设备组
                                     */
                                    BaseGroupBean bean = new BaseGroupBean(getGroupResultBean);
                                    // A type 1 group passes only when its whole name is a single
                                    // digit 1 to 4; a name like 12 or 5 is skipped, matching the
                                    // scenes createScene maintains.
                                    if((bean.getType() == 1) && !bean.getName().matches("[1234]")){
                                        continue;
                                    }
                                    emitter.onNext(getGroupResultBean);
                                }
                                emitter.onComplete();
                            }
                        });
                    }
                }).flatMap(new Function<AylaGroup, ObservableSource<AylaGroup>>() {
                    @Override
                    public ObservableSource<AylaGroup> apply(AylaGroup getGroupResultBean) throws Exception {
                        // Each group is fetched again by key for its full details; flatMap runs
                        // these concurrently and may emit out of order, so each list is sorted
                        // afterwards.
                        return LarkGroupManager.getGroup(getGroupResultBean.getKey());
                    }
                }).toList().flatMapObservable(new Function<List<AylaGroup>, ObservableSource<List<AylaGroup>>>() {
                    @Override
                    public ObservableSource<List<AylaGroup>> apply(List<AylaGroup> aylaGroups) throws Exception {
                        return Observable.just(aylaGroups);
                    }
                }).map(new Function<List<AylaGroup>, List[]>() {
                    @Override
                    public List[] apply(List<AylaGroup> aylaGroups) throws Exception {
                        List<SceneBean> sceneBeans = new ArrayList<>();
                        List<BaseGroupBean> groupBeans = new ArrayList<>();
                        List<SmartListBean> smartListBeans = new ArrayList<>();
                        List<DeviceGroupBean> deviceGroupBeans = new ArrayList<>();
                        for (AylaGroup aylaGroup : aylaGroups) {
                            BaseGroupBean baseGroupBean = new BaseGroupBean(aylaGroup);
                            // Groups of any other type are dropped, and device groups with an
                            // empty pid are left out.
                            switch (baseGroupBean.getType()) {
                                case 1:
                                    sceneBeans.add(new SceneBean(aylaGroup));
                                    break;
                                case 2:
                                    groupBeans.add(baseGroupBean);
                                    break;
                                case 3:
                                    smartListBeans.add(new SmartListBean(aylaGroup));
                                    break;
                                case 4:
                                    DeviceGroupBean deviceGroupBean = new DeviceGroupBean(aylaGroup);
                                    if(!TextUtils.isEmpty(deviceGroupBean.getPid())){
                                        deviceGroupBeans.add(deviceGroupBean);
                                    }
                                    break;
                            }
                        }
                        // Carries over the group image MainActivity already holds for a device
                        // group with the same key; the pid lookup in loadData may then replace it.
                        for(DeviceGroupBean item : MainActivity.getDeviceGroups()){
                            for(DeviceGroupBean item2 : deviceGroupBeans){
                                if(item.getGroupResultBean().getKey() == item2.getGroupResultBean().getKey()){
                                    item2.setGroupImage(item.getGroupImage());
                                }
                            }
                        }
                        Comparator<BaseGroupBean> comparator = new Comparator<BaseGroupBean>() {
                            @Override
                            public int compare(BaseGroupBean o1, BaseGroupBean o2) {
                                // Newest first: o2 is compared to o1, so a larger updateTime sorts
                                // earlier.
                                return Long.compare(o2.getUpdateTime(), o1.getUpdateTime());
                            }
                        };

                        Collections.sort(sceneBeans, new Comparator<BaseGroupBean>() {
                            @Override
                            public int compare(BaseGroupBean o1, BaseGroupBean o2) {
                                // Scenes use the fixed order 1, 4, 3, 2 instead of update time;
                                // for example, names 2, 1, 3 sort to 1, 3, 2.
                                List<String> sceneOrder = Arrays.asList("1", "4", "3", "2");
                                return sceneOrder.indexOf(o1.getName()) - sceneOrder.indexOf(o2.getName());
                            }
                        });
                        Collections.sort(groupBeans, comparator);
                        Collections.sort(smartListBeans, comparator);
                        Collections.sort(deviceGroupBeans, comparator);

                        // loadData reads these by index, so the order of the four lists must stay
                        // as it is.
                        return new List[]{sceneBeans, groupBeans, smartListBeans, deviceGroupBeans};
                    }
                });
    }

    /**
     * A failed rule fetch becomes an empty list, so the zip in loadData still goes on with devices
     * and groups.
     */
    private Observable<List<AylaRule>> loadRuleEngineInfo() {
        return LarkRuleEngineManager.getRuleEngines()
                .onErrorReturnItem(new ArrayList<>());
    }
}
