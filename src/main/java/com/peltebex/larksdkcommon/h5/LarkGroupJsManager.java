/*
 * Carries out group-wide property writes requested by the web page. Each handler reads groupId and
 * the property names and values from the request parameters and turns whole-number doubles into
 * longs. It then converts every value to a string and calls
 * LarkGroupManager.batchDatapointsUpdateSimple. The outcome is answered through
 * LarkJavaScriptNotificationManager.replyLarkJS as a true or false result tied to the request's JS
 * callback. The returned Disposable lets the caller cancel the pending write.
 */
package com.peltebex.larksdkcommon.h5;

import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.group.LarkGroupManager;
import com.peltebex.larksdkcommon.h5.param.LarkBridgeResponseOutputParam;
import com.peltebex.larksdkcommon.h5.param.LarkJavaScriptMode;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class LarkGroupJsManager {

    public static Disposable updateGroupAllDeviceProperty(final LarkJavaScriptMode larkJavaScriptMode) {
        int groupId = larkJavaScriptMode.intValueFromParams("groupId");
        String propertyName = larkJavaScriptMode.stringValueFromParams("propertyName");
        // The single value is normalized and then stringified, so the group update always receives
        // text whatever JSON type the page sent.
        Object propertyValue = wholeNumber(larkJavaScriptMode.objectValueFromParams("propertyValue"));
        return LarkGroupManager.batchDatapointsUpdateSimple(groupId, propertyName,String.valueOf(propertyValue))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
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

    public static Disposable updateGroupAllDeviceProperties(final LarkJavaScriptMode larkJavaScriptMode) {
        int groupId = larkJavaScriptMode.intValueFromParams("groupId");
        // Expects a list of maps, each with "propertyName" and "propertyValue"; names and values
        // are appended in step so the i-th name pairs with the i-th value in the batch call.
        List<Map> properties = (List<Map>) larkJavaScriptMode.objectValueFromParams("properties");
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for(Map pro: properties){
            String name = (String) pro.get("propertyName");
            Object value = wholeNumber(pro.get("propertyValue"));
            names.add(name);
            values.add(String.valueOf(value));
        }
        return LarkGroupManager.batchDatapointsUpdateSimple(groupId, names.toArray(new String[0]),values.toArray(new String[0]))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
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
     * Whole-number doubles are sent without a fractional part: e.g. 1.0 becomes 1 and is sent as
     * "1"; 1.5 is sent unchanged as "1.5".
     */
    private static Object wholeNumber(Object value) {
        // Only Double is handled, so other numeric types pass through untouched; NaN and
        // infinities fail the comparison and also pass through unchanged.
        if (value instanceof Double) {
            Double doubleValue = (Double) value;
            if (doubleValue.doubleValue() == doubleValue.longValue()) {
                return doubleValue.longValue();
            }
        }
        return value;
    }
}
