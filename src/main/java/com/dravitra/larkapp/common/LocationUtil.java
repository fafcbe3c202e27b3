/*
 * Runs a single location request through the Baidu LocationClient and reports the outcome once to
 * a callback; it also checks the system location providers and opens their settings screen.
 * getLocation registers a listener, sets up a one-shot low-power request and starts the client.
 * The returned Holder lets the caller stop the client before a result arrives, while the listener
 * stops it itself on the first result.
 */
package com.dravitra.larkapp.common;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {

    private static final String TAG = LocationUtil.class.getSimpleName();

    public static Holder getLocation(Context context, LocationCallback callback) {
        // With no callback nothing is started and null is returned, so callers must null-check the
        // Holder.
        if (callback == null) {
            return null;
        }
        // Built on the application context, so the client does not hold the caller's context.
        LocationClient mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Stopping on the first callback keeps this to a single fix even if the SDK would
                // deliver more.
                mLocationClient.stop();
                Log.d(TAG, "onReceiveLocation: " + bdLocation.getLatitude() + "  " + bdLocation.getLocType());
                // A longitude within 1e-7 of zero counts as no fix.
                if (Math.abs(bdLocation.getLongitude()) < 0.0000001d) {
                    // Only longitude is tested; on failure the SDK's description of the location
                    // type is passed as the message.
                    callback.onFailed(bdLocation.getLocTypeDescription());
                } else {
                    // Longitude comes first, then latitude, in the same order as
                    // LocationCallback.onSuccess.
                    callback.onSuccess(bdLocation.getLongitude(), bdLocation.getLatitude());
                }
            }
        });
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // A scan span of 0 asks for one location rather than periodic updates.
        option.setScanSpan(0);
        option.setNeedDeviceDirect(false);
        mLocationClient.setLocOption(option);
        // The listener and options are set before the client restarts, so the first result goes to
        // the listener above.
        mLocationClient.restart();
        return new Holder(mLocationClient);
    }

    public interface LocationCallback {
        void onSuccess(double lon, double lat);

        void onFailed(String errMsg);
    }

    public static class Holder {
        private LocationClient client;

        Holder(LocationClient client) {
            this.client = client;
        }

        public void stop() {
            if (client != null) {
                client.stop();
            }
        }
    }


    /**
     * 描述：判断定位（网络或gps）是否可用.
     *
     * @return true 可用, false 不可用
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 描述：判断gps是否可用.
     *
     * @return true 可用, false 不可用
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开位置信息设置界面
     */
    public static void openGpsSettings(Context context) {
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
