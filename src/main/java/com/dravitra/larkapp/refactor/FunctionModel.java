/*
 * Rx helpers load device groups, rename them and push one property value to every group member
 * through LarkGroupManager. getGroupBean and updateGroupValue wrap the returned AylaGroup in a
 * caller-chosen BaseGroupBean subclass by reflection. That subclass therefore needs a public
 * constructor taking a single AylaGroup. updateGroupProperty builds a device-key to property-key
 * to value map for each member that has the named property and sends them all as one batch.
 * getGroupBean and updateGroupProperty subscribe on the io scheduler and deliver on the Android
 * main thread.
 */
package com.dravitra.larkapp.refactor;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.group.beans.AylaGroup;
import com.peltebex.larksdkcommon.utils.AylaSDKCompatUtil;
import com.dravitra.larkapp.refactor.beans.BaseGroupBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionModel {

    public static <T extends BaseGroupBean> Observable<T> getGroupBean(int id, Class<T> beanClass){
        return LarkGroupManager.getGroup(id)
                .map(new Function<AylaGroup, T>() {
                    @Override
                    public T apply(AylaGroup aylaGroup) throws Exception {
                        // getConstructor finds only public constructors; if none matches it throws
                        // NoSuchMethodException, which map delivers as onError.
                        return beanClass.getConstructor(AylaGroup.class).newInstance(aylaGroup);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable updateGroupProperty(BaseGroupBean groupBean, String targetPropertyName, String targetPropertyValue){
        // The mapper reads the captured groupBean rather than its argument t; here both are the
        // same object.
        return Observable.just(groupBean)
                .map(new Function<BaseGroupBean, List<Map<Integer, Map<Integer, String>>>>() {
                    @Override
                    public List<Map<Integer, Map<Integer, String>>> apply(BaseGroupBean t) throws Exception {
                        List<Map<Integer, Map<Integer, String>>> list = new ArrayList<>();

                        List<AylaGroup.Device> devices = groupBean.getGroupResultBean().getDevices();
                        for (AylaGroup.Device device : devices) {

                            // Each member is looked up by DSN in LarkDeviceManager; a member whose
                            // device lacks the property is skipped, so a group where none has it
                            // sends an empty list.
                            AylaDevice aylaDevice = LarkDeviceManager.getDevice(device.getDsn());
                            AylaProperty targetProperty = aylaDevice.getProperty(targetPropertyName);
                            if (targetProperty != null) {
                                Map<Integer, Map<Integer, String>> deviceMap = new HashMap<>();
                                Map<Integer, String> propertyMap = new HashMap<>();
                                // For example, setting "1" on a property with key 5 on a device
                                // with key 12 adds the entry {12: {5: "1"}}.
                                propertyMap.put(targetProperty.getKey().intValue(), targetPropertyValue);
                                deviceMap.put(AylaSDKCompatUtil.getDeviceKey(aylaDevice).intValue(), propertyMap);

                                list.add(deviceMap);
                            }


                        }

                        return list;
                    }
                })
                .flatMap(new Function<List<Map<Integer, Map<Integer, String>>>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(List<Map<Integer, Map<Integer, String>>> mapList) throws Exception {
                        // flatMap passes the whole list to a single batch update under the group's
                        // key and emits whatever that call emits.
                        return LarkGroupManager.batchDatapointsUpdate(groupBean.getGroupResultBean().getKey(), mapList);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T extends BaseGroupBean> Observable<T> updateGroupValue(T group, Class<T> beanClass){
        // Sends the group's key and storage name. Unlike the other two methods it sets no
        // subscribeOn or observeOn, so threading is left to the caller and to updateGroup.
        return LarkGroupManager.updateGroup(group.getGroupResultBean().getKey(), group.getStorageName())
                .map(new Function<AylaGroup, T>() {
                    @Override
                    public T apply(AylaGroup aylaGroup) throws Exception {
                        return beanClass.getConstructor(AylaGroup.class).newInstance(aylaGroup);
                    }
                });
    }

}
