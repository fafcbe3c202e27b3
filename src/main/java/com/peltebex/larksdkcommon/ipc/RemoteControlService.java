/*
 * Runs a bound Android service that lets callers in other apps set and read properties of Ayla
 * devices listed by LarkDeviceManager. Each Binder call first checks the token against a fixed
 * list. It then checks that the Ayla SDK is running and has a session manager, and returns a
 * negative RemoteController code if either check fails. requestControl parses a JSON array of
 * product, property and value entries and maps each entry to exactly one device. It then blocks
 * until the batch update finishes. queryProperty fills a map with a code and, on success, the
 * property value taken from the first device of the named product.
 */
package com.peltebex.larksdkcommon.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaDatapointBatchResponse;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaProperty;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.session.LarkSessionManager;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlService extends Service {
    /**
     * Uses the simple name of the runtime class.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * checkToken accepts a caller only if its token equals one of these entries exactly, including
     * case.
     */
    private final String[] enable_tokens = {
            "YOUR_REMOTE_CONTROL_TOKEN"
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: ");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: ");
        return super.onUnbind(intent);
    }

    /**
     * For a caller in another process these methods run on a Binder pool thread. A same-process
     * caller gets this object directly from asInterface and runs them on its own thread, which
     * also blocks in handleRequestControl.
     */
    private Binder mBinder = new RemoteController.Stub() {
        @Override
        public int requestControl(String token, String propertyInfoJson) throws RemoteException {
            // The token is checked before the login state, so a bad token gets -1 even when the
            // SDK is shut down.
            if (!checkToken(token)) {
                return RemoteController.CODE_AUTH_TOKEN_ERROR;
            }
            if (!checkAylaAvaliable()) return RemoteController.CODE_LOGIN_STATE_ERROR;
            return handleRequestControl(propertyInfoJson);
        }

        @Override
        public Map queryProperty(String token, String productName, String propertyName) throws RemoteException {
            // A raw Map so that Parcel.writeMap can send it. It holds "code" and, on success,
            // "value".
            Map result = new HashMap();
            if (!checkToken(token)) {
                result.put("code", RemoteController.CODE_AUTH_TOKEN_ERROR);
                return result;
            }
            if (!checkAylaAvaliable()) {
                result.put("code", RemoteController.CODE_LOGIN_STATE_ERROR);
                return result;
            }
            handleQueryProperty(result, productName, propertyName);
            return result;
        }
    };

    /**
     * A null token returns false, because String.equals(null) is false for every entry.
     */
    private boolean checkToken(String token) {
        String[] tokens = this.enable_tokens;
        int count = tokens.length;

        for (int index = 0; index < count; ++index) {
            String item = tokens[index];
            if (item.equals(token)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns -2 for malformed, oversized, empty or ambiguous input, 1 if the batch update emitted
     * a result, and 0 if it failed or the wait was interrupted.
     */
    private int handleRequestControl(String propertyInfoJson) {
        Log.d(TAG, "handleRequestControl: " + Thread.currentThread());
        List<HashMap<String, String>> requestProperties = new ArrayList();
        Map<String, Set<String>> propertiesFilter = new HashMap<>();
        try {
            JSONArray jsonArray = new JSONArray(propertyInfoJson);
            // Arrays of 10 or more entries are rejected, so a call can carry at most 9 properties.
            if (jsonArray.length() >= 10) {
                return RemoteController.CODE_PARAMS_ERROR;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A missing key makes getString throw JSONException, which the catch below turns
                // into -2.
                String productName = jsonObject.getString("product_name");
                String propertyName = jsonObject.getString("property_name");
                String propertyValue = jsonObject.getString("property_value");
                HashMap<String, String> item = new HashMap<>();
                item.put("product_name", productName);
                item.put("property_name", propertyName);
                item.put("property_value", propertyValue);
                requestProperties.add(item);

                // Tracks property names per product so that a repeated pair is rejected. For
                // example, two entries for product A and property "power" return -2.
                Set<String> set = propertiesFilter.get(productName);
                if (set == null) {
                    set = new HashSet<>();
                    propertiesFilter.put(productName, set);
                }
                if (set.contains(propertyName)) {
                    return RemoteController.CODE_PARAMS_ERROR;
                } else {
                    set.add(propertyName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return RemoteController.CODE_PARAMS_ERROR;
        }
        // Reached for the input "[]", since the loop above adds nothing.
        if (requestProperties.size() == 0) {
            return RemoteController.CODE_PARAMS_ERROR;
        }
        List<Map<String, Object>> updateParams = new ArrayList<>();
        Set<HashMap<String, String>> matchedItems = new HashSet<>();
        // Pairs every device with every request entry whose product name matches and whose
        // property the device has. Each pair becomes one update keyed by the device's dsn.
        List<AylaDevice> devices = LarkDeviceManager.getDevices();
        for (AylaDevice dev : devices) {
            String productName = ((AylaDevice) dev).getProductName();
            for (HashMap<String, String> item : requestProperties) {
                String itemProductName = item.get("product_name");
                String itemPropertyName = item.get("property_name");
                String itemPropertyValue = item.get("property_value");
                if (productName.equals(itemProductName) && dev.getProperty(itemPropertyName) != null) {
                    // The HashMaps compare by content, and request pairs are already unique. So a
                    // second add fails only when another device of the same product also has the
                    // property, and an entry matching two devices returns -2.
                    if (!matchedItems.add(item)) return RemoteController.CODE_PARAMS_ERROR;
                    Map updateParam = new HashMap();
                    updateParam.put("dsn", ((AylaDevice) dev).getDsn());
                    updateParam.put("propertyName", itemPropertyName);
                    updateParam.put("propertyValue", itemPropertyValue);
                    updateParams.add(updateParam);
                }
            }
        }
        // Every entry must match exactly one device. For example, with 2 entries where one product
        // has no device, there is 1 update against 2 entries, so -2 is returned.
        if (updateParams.size() != requestProperties.size()) return RemoteController.CODE_PARAMS_ERROR;

        // doFinally counts down after either success or error, so the await below always gets
        // released once the update ends.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // A one-element array lets the anonymous consumer set the flag. It stays false if only the
        // error consumer runs.
        final boolean[] result = {false};
        LarkDeviceManager.updateProperties(updateParams)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                countDownLatch.countDown();
            }
        }).subscribe(new Consumer<AylaDatapointBatchResponse[]>() {
            @Override
            public void accept(AylaDatapointBatchResponse[] aylaDatapointBatchResponses) throws Exception {
                result[0] = true;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
        try {
            // Waits with no timeout until the update completes or fails.
            countDownLatch.await();
            return result[0] ? RemoteController.CODE_EXECUTE_SUCCESS : RemoteController.CODE_RUNTIME_ERROR;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only when the wait was interrupted.
        return RemoteController.CODE_RUNTIME_ERROR;
    }

    /**
     * Both the SDK and a session manager are required; if either is missing, the calls return -3.
     */
    private boolean checkAylaAvaliable() {
        if (AylaNetworks.isShutDown()) {
            return false;
        } else if (LarkSessionManager.getAylaSessionManager() == null) {
            return false;
        }
        return true;
    }

    /**
     * Sets "code" to -2 when a name is null or empty, when no device has the product, or when the
     * first matching device lacks the property. String.valueOf turns a null value into "null".
     */
    private void handleQueryProperty(Map result, String productName, String propertyName) {
        if (!TextUtils.isEmpty(productName) && !TextUtils.isEmpty(propertyName)) {
            List<AylaDevice> devices = LarkDeviceManager.getDevices();
            for (AylaDevice device : devices) {
                if (productName.equals(device.getProductName())) {
                    AylaProperty<Object> property = device.getProperty(propertyName);
                    if (property != null) {
                        Object value = property.getValue();
                        result.put("code", RemoteController.CODE_EXECUTE_SUCCESS);
                        result.put("value", String.valueOf(value));
                        return;
                    }
                    // only the first device of the product is consulted
                    break;
                }
            }
        }
        result.put("code", RemoteController.CODE_PARAMS_ERROR);
    }
}
