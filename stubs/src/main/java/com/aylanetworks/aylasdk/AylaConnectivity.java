// Stand-in for the Ayla SDK's AylaConnectivity (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Tells listeners when the phone's Wi-Fi or cellular connection changes. */
public class AylaConnectivity {

    public interface AylaConnectivityListener {
        void connectivityChanged(boolean wifiEnabled, boolean cellularEnabled);
    }

    private final Context context;
    private final List<AylaConnectivityListener> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;

    AylaConnectivity(Context context) {
        this.context = context;
    }

    public synchronized void registerListener(AylaConnectivityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (receiver == null && context != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    notifyListeners();
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }

    public synchronized void unregisterListener(AylaConnectivityListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void notifyListeners() {
        boolean wifi = false;
        boolean cell = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
            cell = info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        List<AylaConnectivityListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AylaConnectivityListener l : copy) {
            l.connectivityChanged(wifi, cell);
        }
    }
}
