package com.peltebex.larksdkcommon.device;

import android.text.TextUtils;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.google.gson.Gson;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LarkDeviceManager {
    


    /** 移除联动 */
    public static Observable<Object> deleteLinkage(final String dsn, final LinkageSceneBean linkageSceneBean) {
        // Reads the scene_info index, drops the entry whose id (text before the first ':')
        // matches, then writes the trimmed index and clears the scene property in one
        // updateProperties batch.
        return getLinkageInfo(dsn).flatMap(new Function<LinkageInfoBean, ObservableSource<?>>() {

            @Override
            public ObservableSource<?> apply(LinkageInfoBean linkageInfoBean) throws Exception {
                List<String> scene_ids = linkageInfoBean.getScene_ids();
                // An empty or missing index has nothing to delete, so the chain completes with a
                // dummy value and no write.
                if (scene_ids==null || scene_ids.size()==0)return Observable.just(1);
                String deleteScene = "";
                for (int i = 0; i < scene_ids.size(); i++) {
                    String sscene_id = scene_ids.get(i).split(":")[0];
                    if (sscene_id.equals(linkageSceneBean.getScene_id())) {
                        // Removing inside the loop is fine only because the loop breaks at once;
                        // only the first matching entry is removed.
                        scene_ids.remove(i);
                        deleteScene = linkageSceneBean.getScene_id();
                        break;
                    }
                }
                // No entry matched, so neither property is written.
                if (TextUtils.isEmpty(deleteScene)) return Observable.just(1);
                // Version is Unix time in seconds, e.g. 1700000000123 ms gives "1700000000".
                linkageInfoBean.setVersion(String.valueOf(System.currentTimeMillis() / 1000));
                String s = new Gson().toJson(linkageInfoBean);
                Map<String, Object> map = new HashMap<>();
                map.put("dsn", dsn);
                map.put("propertyName", "scene_info");
                map.put("propertyValue", s);

                Map<String, Object> map2 = new HashMap<>();
                map2.put("dsn", dsn);
                // The scene id doubles as the property name, so clearing it with "" wipes that
                // scene's stored details on the device.
                map2.put("propertyName", deleteScene);
                map2.put("propertyValue", "");

                List<Map<String, Object>> list = new ArrayList<>();
                list.add(map);
                list.add(map2);
                return LarkDeviceManager.updateProperties(list);
            }
        });
    }
    /** 获取有效联动 (1、使用getLinkageInfo 获取scene_id，2、获取根据linkage 获取联动详细信息) */
    public static Observable<List<LinkageSceneBean>> getLinkage(final String dsn) {
        // Each entry in scene_ids looks like "id:...", where id names a device property holding
        // one scene's JSON.
        return getLinkageInfo(dsn).flatMap(new Function<LinkageInfoBean, ObservableSource<List<LinkageSceneBean>>>() {

            @Override
            public ObservableSource<List<LinkageSceneBean>> apply(LinkageInfoBean linkageInfoBean) throws Exception {
                List<Observable<LinkageSceneBean>> list = new ArrayList<>();

                final AylaDevice aylaDevice = LarkDeviceManager.getDevice(dsn);
                List<String> scene_ids = linkageInfoBean.getScene_ids();
                if (scene_ids != null) {
                    for (final String sceneId : scene_ids) {
                        // One observable per scene; merge gives no order, so the sorted list below
                        // fixes the order.
                        Observable<LinkageSceneBean> observable = SelfObservable.create(new SelfObservableOnSubscribe<LinkageSceneBean>() {

                            @Override
                            public void subscribe(ObservableEmitter<LinkageSceneBean> emitter) throws Exception {
                                String[] s = sceneId.split(":");
                                // Throws if the device has no property with this id, which fails
                                // the whole merged result.
                                AylaProperty<Object> aylaProperty = aylaDevice.getProperty(s[0]);
                                String value = (String) aylaProperty.getValue();
                                LinkageSceneBean linkageInfoBean;
                                try {
                                    linkageInfoBean = new Gson().fromJson(value, LinkageSceneBean.class);
                                } catch (Exception e) {
                                    linkageInfoBean = null;
                                    e.printStackTrace();
                                }
                                // Unparsable or empty JSON still yields a blank bean, so one bad
                                // scene never drops the list size below the index count.
                                if (linkageInfoBean == null) {
                                    linkageInfoBean = new LinkageSceneBean();
                                }
                                emitter.onNext(linkageInfoBean);
                                emitter.onComplete();
                            }
                        });
                        list.add(observable);
                    }
                }
                // merge of an empty list would complete without a sorted list, so an empty list is
                // emitted directly.
                if (list.size() == 0) return Observable.just(new ArrayList<LinkageSceneBean>());
                return Observable.merge(list).toSortedList(new Comparator<LinkageSceneBean>() {
                    @Override
                    public int compare(LinkageSceneBean linkageSceneBean, LinkageSceneBean t1) {
                        // Arguments are swapped to sort newest version first; versions are
                        // compared as strings, so a null version throws here.
                        return t1.getVersion().compareTo(linkageSceneBean.getVersion());
                    }
                }).flatMapObservable(new Function<List<LinkageSceneBean>, ObservableSource<List<LinkageSceneBean>>>() {
                    @Override
                    public ObservableSource<List<LinkageSceneBean>> apply(List<LinkageSceneBean> linkageSceneBeans) throws Exception {
                        return Observable.just(linkageSceneBeans);
                    }
                });


            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 获取联动 */
    private static Observable<LinkageInfoBean> getLinkageInfo(final String dsn) {
        // Always emits exactly one bean: a blank LinkageInfoBean when scene_info is empty or not
        // valid JSON.
        return SelfObservable.create(new SelfObservableOnSubscribe<LinkageInfoBean>() {

            @Override
            public void subscribe(ObservableEmitter<LinkageInfoBean> emitter) throws Exception {
                final AylaDevice aylaDevice = LarkDeviceManager.getDevice(dsn);

                // Throws if the device lacks a scene_info property; that error goes to the
                // subscriber rather than yielding a blank bean.
                AylaProperty<Object> aylaProperty = aylaDevice.getProperty("scene_info");
                String value = (String) aylaProperty.getValue();
                LinkageInfoBean linkageInfoBean;
                try {
                    linkageInfoBean = new Gson().fromJson(value, LinkageInfoBean.class);
                } catch (Exception e) {
                    linkageInfoBean = null;
                    e.printStackTrace();
                }
                if (linkageInfoBean == null) {
                    linkageInfoBean = new LinkageInfoBean();
                }
                emitter.onNext(linkageInfoBean);
                emitter.onComplete();

            }
        });
    }

    /**
     * 设备添加状态
     */
    public enum DeviceAddState {
        Initialized,
        StarConnect, Connected, ConnectFail,
        StartRegister, Registerd, RegisterFail,
        Success, Error;
    }

    public interface LarkDeviceCallback {

        public void deviceListChanged(ListChange deviceList);   //设备列表变化回调

        public void deviceChanged(AylaDevice device, Change change);    //设备变化回调

        public void deviceError(AylaDevice device, AylaError error);    //设备异常回调

        public void deviceLanStateChanged(AylaDevice device, boolean islanModeActive, AylaError error); //设备局域网络变化

    }

}
