// Stands in for the Baidu location SDK (com.baidu.location), which no registry serves: a
// stand-in device whose position is the system property "lark.location" ("lat,lng"). start() and
// restart() deliver it to the listeners on the main thread (again every scan span when that is
// 1000 ms or more) until stop(); with the property unset or unreadable the answer is a failure.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public void restart() {
        stop();
        start();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private static BDLocation readLocation() {
        String value = System.getProperty("lark.location");
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length == 2) {
                try {
                    double lat = Double.parseDouble(parts[0].trim());
                    double lng = Double.parseDouble(parts[1].trim());
                    return new BDLocation(lat, lng, BDLocation.TypeNetWorkLocation, "NetWork location successful!");
                } catch (NumberFormatException ignored) {
                    // falls through to the failure answer
                }
            }
        }
        return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, BDLocation.TypeCriteriaException,
                "No location available: lark.location is not set");
    }
}
