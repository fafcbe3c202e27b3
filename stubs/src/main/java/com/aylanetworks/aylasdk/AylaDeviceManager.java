// Stand-in for the Ayla SDK's AylaDeviceManager (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistration;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The devices of a session. Fetches the device list when the session starts (gateways and nodes
 * become {@link AylaDeviceGateway} and {@link AylaDeviceNode}), then polls the list and the managed
 * properties, telling listeners about added/removed devices and changed fields and properties.
 */
public class AylaDeviceManager {

    public enum DeviceManagerState {
        Uninitialized, FetchingDeviceList, FetchingProperties, Ready, Error, Paused, ShutDown
    }

    public interface DeviceManagerListener {
        void deviceManagerInitComplete(Map<String, AylaError> deviceFailures);

        void deviceManagerInitFailure(AylaError error, DeviceManagerState failureState);

        void deviceListChanged(ListChange change);

        void deviceManagerError(AylaError error);

        void deviceManagerStateChanged(DeviceManagerState oldState, DeviceManagerState newState);
    }

    /** How often the device list and the managed properties are fetched again. */
    static final long POLL_INTERVAL_MS = 5000;

    private final AylaSessionManager sessionManager;
    private final Map<String, AylaDevice> devices = new LinkedHashMap<>();
    private final List<DeviceManagerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AylaRegistration registration;
    private DeviceManagerState state = DeviceManagerState.Uninitialized;
    private boolean fetchInFlight;
    /** A fetch was asked for while one was in flight: its answer may predate the change, so fetch again. */
    private boolean fetchAgain;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (state == DeviceManagerState.ShutDown) {
                return;
            }
            fetchDevices();
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    AylaDeviceManager(AylaSessionManager sessionManager) {
        this.sessionManager = sessionManager;
        registration = new AylaRegistration(this);
    }

    public AylaSessionManager getSessionManager() {
        return sessionManager;
    }

    public AylaRegistration getAylaRegistration() {
        return registration;
    }

    public DeviceManagerState getState() {
        return state;
    }

    private void setState(DeviceManagerState newState) {
        DeviceManagerState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        for (DeviceManagerListener l : listenersCopy()) {
            l.deviceManagerStateChanged(old, newState);
        }
    }

    private List<DeviceManagerListener> listenersCopy() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /** A listener added after the initial fetch hears deviceManagerInitComplete at once (posted). */
    public void addListener(final DeviceManagerListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        }
        if (state == DeviceManagerState.Ready) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.deviceManagerInitComplete(new HashMap<String, AylaError>());
                }
            });
        }
    }

    public void removeListener(DeviceManagerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public List<AylaDevice> getDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices.values());
        }
    }

    public AylaDevice deviceWithDSN(String dsn) {
        synchronized (devices) {
            return devices.get(dsn);
        }
    }

    public String deviceServiceUrl(String path) {
        return sessionManager.getNetworks().getServiceUrl(ServiceUrls.CloudService.Device, path);
    }

    public <T> AylaAPIRequest<T> sendDeviceServiceRequest(AylaAPIRequest<T> request) {
        return sessionManager.getNetworks().sendRequest(request);
    }

    /** Starts the initial fetch; polling follows once it is done. */
    void start() {
        setState(DeviceManagerState.FetchingDeviceList);
        fetchDeviceList(true);
    }

    void shutDown() {
        handler.removeCallbacks(poll);
        setState(DeviceManagerState.ShutDown);
    }

    /** Fetches the device list again now (and the managed properties of every device). */
    public void fetchDevices() {
        if (state == DeviceManagerState.ShutDown) {
            return;
        }
        fetchDeviceList(false);
    }

    private void fetchDeviceList(final boolean initial) {
        synchronized (this) {
            if (fetchInFlight && !initial) {
                fetchAgain = true;
                return;
            }
            fetchInFlight = true;
        }
        sendDeviceServiceRequest(new AylaAPIRequest<>(Request.Method.GET, deviceServiceUrl("apiv1/devices.json"), null,
                JsonArray.class, sessionManager, new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray response) {
                boolean again;
                synchronized (AylaDeviceManager.this) {
                    fetchInFlight = false;
                    again = fetchAgain;
                    fetchAgain = false;
                }
                if (state == DeviceManagerState.ShutDown) {
                    return;
                }
                mergeDeviceList(response, initial);
                if (again) {
                    fetchDevices();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                synchronized (AylaDeviceManager.this) {
                    fetchInFlight = false;
                }
                if (initial) {
                    setState(DeviceManagerState.Error);
                    for (DeviceManagerListener l : listenersCopy()) {
                        l.deviceManagerInitFailure(error, DeviceManagerState.FetchingDeviceList);
                    }
                    handler.postDelayed(poll, POLL_INTERVAL_MS);
                } else {
                    for (DeviceManagerListener l : listenersCopy()) {
                        l.deviceManagerError(error);
                    }
                }
            }
        }));
    }

    /** A device object of the class that its device_type names. */
    AylaDevice deviceFromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        JsonElement type = o.get("device_type");
        Class<? extends AylaDevice> cls = AylaDevice.class;
        if (type != null && !type.isJsonNull()) {
            if ("Gateway".equalsIgnoreCase(type.getAsString())) {
                cls = AylaDeviceGateway.class;
            } else if ("Node".equalsIgnoreCase(type.getAsString())) {
                cls = AylaDeviceNode.class;
            }
        }
        AylaDevice device = sessionManager.getNetworks().getGson().fromJson(o, cls);
        device.setDeviceManager(this);
        return device;
    }

    private void mergeDeviceList(JsonArray list, boolean initial) {
        List<AylaDevice> added = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Set<String> removed = new HashSet<>();
        for (JsonElement e : list) {
            JsonElement deviceJson = e.getAsJsonObject().has("device") ? e.getAsJsonObject().get("device") : e;
            AylaDevice fetched = deviceFromJson(deviceJson);
            if (fetched.getDsn() == null) {
                continue;
            }
            seen.add(fetched.getDsn());
            AylaDevice known = deviceWithDSN(fetched.getDsn());
            if (known == null) {
                synchronized (devices) {
                    devices.put(fetched.getDsn(), fetched);
                }
                added.add(fetched);
            } else {
                known.updateFrom(fetched);
            }
        }
        synchronized (devices) {
            for (String dsn : new ArrayList<>(devices.keySet())) {
                if (!seen.contains(dsn)) {
                    devices.remove(dsn);
                    removed.add(dsn);
                }
            }
        }
        if (initial) {
            setState(DeviceManagerState.FetchingProperties);
            final Map<String, AylaError> failures = new HashMap<>();
            fetchAllProperties(getDevices(), failures, new Runnable() {
                @Override
                public void run() {
                    setState(DeviceManagerState.Ready);
                    for (DeviceManagerListener l : listenersCopy()) {
                        l.deviceManagerInitComplete(failures);
                    }
                    handler.postDelayed(poll, POLL_INTERVAL_MS);
                }
            });
            return;
        }
        if (!added.isEmpty() || !removed.isEmpty()) {
            final ListChange change = new ListChange(added, removed);
            fetchAllProperties(added, null, new Runnable() {
                @Override
                public void run() {
                    fireListChange(change);
                }
            });
        }
        List<AylaDevice> old = getDevices();
        old.removeAll(added);
        fetchAllProperties(old, null, null);
    }

    /** Fetches the managed properties of each device (failures by DSN), then runs done (on the main thread). */
    private void fetchAllProperties(List<AylaDevice> list, final Map<String, AylaError> failures, final Runnable done) {
        if (list.isEmpty()) {
            if (done != null) {
                done.run();
            }
            return;
        }
        final int[] left = {list.size()};
        for (final AylaDevice device : list) {
            String[] names = managedPropertyNames(device);
            Response.Listener<AylaProperty[]> ok = new Response.Listener<AylaProperty[]>() {
                @Override
                public void onResponse(AylaProperty[] response) {
                    if (--left[0] == 0 && done != null) {
                        done.run();
                    }
                }
            };
            device.fetchProperties(names, ok, new ErrorListener() {
                @Override
                public void onErrorResponse(AylaError error) {
                    if (failures != null) {
                        failures.put(device.getDsn(), error);
                    }
                    if (--left[0] == 0 && done != null) {
                        done.run();
                    }
                }
            });
        }
    }

    private String[] managedPropertyNames(AylaDevice device) {
        AylaSystemSettings.DeviceDetailProvider provider = sessionManager.getNetworks().getSystemSettings().deviceDetailProvider;
        String[] names = provider == null ? null : provider.getManagedPropertyNames(device);
        return names == null || names.length == 0 ? null : names;
    }

    private void fireListChange(ListChange change) {
        for (DeviceManagerListener l : listenersCopy()) {
            l.deviceListChanged(change);
        }
    }

    /** Takes a device out of the list (after unregister) and tells the listeners. */
    public void removeDevice(AylaDevice device) {
        boolean gone;
        synchronized (devices) {
            gone = devices.remove(device.getDsn()) != null;
        }
        if (gone) {
            Set<String> removed = new HashSet<>();
            removed.add(device.getDsn());
            fireListChange(new ListChange(new ArrayList<AylaDevice>(), removed));
        }
    }

    /** Adds a newly registered device (JSON of the device service) and tells the listeners. */
    public AylaDevice addDevice(JsonElement deviceJson) {
        final AylaDevice device = deviceFromJson(deviceJson);
        AylaDevice known = deviceWithDSN(device.getDsn());
        if (known != null) {
            known.updateFrom(device);
            return known;
        }
        synchronized (devices) {
            devices.put(device.getDsn(), device);
        }
        final List<AylaDevice> added = new ArrayList<>();
        added.add(device);
        fetchAllProperties(added, null, new Runnable() {
            @Override
            public void run() {
                fireListChange(new ListChange(added, new HashSet<String>()));
            }
        });
        return device;
    }

    /** Writes several datapoints in one request; each property takes its new value. */
    public AylaAPIRequest createDatapointBatch(AylaDatapointBatchRequest[] requests,
                                               final Response.Listener<AylaDatapointBatchResponse[]> successListener,
                                               ErrorListener errorListener) {
        JsonArray entries = new JsonArray();
        for (AylaDatapointBatchRequest r : requests) {
            AylaProperty property = r.getProperty();
            JsonObject datapoint = new JsonObject();
            datapoint.add("value", property.valueJson(r.getDatapointValue()));
            JsonObject entry = new JsonObject();
            entry.addProperty("dsn", property.getOwner().getDsn());
            entry.addProperty("name", property.getName());
            entry.add("datapoint", datapoint);
            entries.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("batch_datapoints", entries);
        return sendDeviceServiceRequest(new AylaJsonRequest<>(Request.Method.POST,
                deviceServiceUrl("apiv1/batch_datapoints.json"), body.toString(), null,
                AylaDatapointBatchResponse[].class, sessionManager,
                new Response.Listener<AylaDatapointBatchResponse[]>() {
                    @Override
                    public void onResponse(AylaDatapointBatchResponse[] response) {
                        for (AylaDatapointBatchResponse r : response) {
                            AylaDevice device = deviceWithDSN(r.getDeviceDsn());
                            AylaProperty property = device == null ? null : device.getProperty(r.getPropertyName());
                            if (property != null && r.getDatapoint() != null) {
                                property.takeDatapoint(r.getDatapoint());
                            }
                        }
                        successListener.onResponse(response);
                    }
                }, errorListener));
    }
}
