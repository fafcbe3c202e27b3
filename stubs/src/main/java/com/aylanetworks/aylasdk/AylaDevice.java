// Stand-in for the Ayla SDK's AylaDevice (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import android.os.Handler;
import com.google.gson.annotations.Expose;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.FieldChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A device of the signed-in user (its JSON from the device service) with its properties, and the
 * calls on it: properties, schedules, datum, time zone, location, name, reset, unregister.
 */
public class AylaDevice {

    public enum ConnectionStatus {
        Online("Online"), Offline("Offline");

        private final String value;

        ConnectionStatus(String value) {
            this.value = value;
        }

        public String getStringValue() {
            return value;
        }

        static ConnectionStatus of(String s) {
            return "Online".equalsIgnoreCase(s) ? Online : Offline;
        }
    }

    public enum DataSource {CLOUD, LAN, LOCAL}

    public enum RegistrationType {
        SameLan("Same-LAN"), ButtonPush("Button-Push"), APMode("AP-Mode"), Display("Display"),
        DSN("Dsn"), Node("Node"), None("None");

        private final String value;

        RegistrationType(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }

        static RegistrationType of(String s) {
            for (RegistrationType t : values()) {
                if (t.value.equalsIgnoreCase(s)) {
                    return t;
                }
            }
            return None;
        }
    }

    public enum LocationProvider {
        User("user"), Device("device"), IP("ip");

        private final String value;

        LocationProvider(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    public interface DeviceChangeListener {
        void deviceChanged(AylaDevice device, Change change);

        void deviceError(AylaDevice device, AylaError error);

        void deviceLanStateChanged(AylaDevice device, boolean lanEnabled, AylaError error);
    }

    @Expose
    @SerializedName("key")
    private Number key;
    @Expose
    @SerializedName("product_name")
    private String productName;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("dsn")
    private String dsn;
    @Expose
    @SerializedName("oem")
    private String oem;
    @Expose
    @SerializedName("oem_model")
    private String oemModel;
    @Expose
    @SerializedName("sw_version")
    private String swVersion;
    @Expose
    @SerializedName("template_id")
    private Number templateId;
    @Expose
    @SerializedName("mac")
    private String mac;
    @Expose
    @SerializedName("ip")
    private String ip;
    @Expose
    @SerializedName("lan_ip")
    private String lanIp;
    @Expose
    @SerializedName("ssid")
    private String ssid;
    @Expose
    @SerializedName("connected_at")
    private Date connectedAt;
    @Expose
    @SerializedName("module_updated_at")
    private Date moduleUpdatedAt;
    @Expose
    @SerializedName("lan_enabled")
    private boolean lanEnabled;
    @Expose
    @SerializedName("has_properties")
    private Boolean hasProperties;
    @Expose
    @SerializedName("product_class")
    private String productClass;
    @Expose
    @SerializedName("device_type")
    private String deviceType;
    @Expose
    @SerializedName("lat")
    private String lat;
    @Expose
    @SerializedName("lng")
    private String lng;
    @Expose
    @SerializedName("user_id")
    private Number userID;
    @Expose
    @SerializedName("connection_status")
    private String connectionStatus;
    @Expose
    @SerializedName("registration_type")
    private String registrationType;
    @Expose
    @SerializedName("device_name")
    private String deviceName;
    @Expose
    @SerializedName("gateway_dsn")
    String gatewayDsn;
    @Expose
    @SerializedName("grant")
    private JsonObject grant;

    private transient AylaDeviceManager deviceManager;
    private transient Map<String, AylaProperty> properties;
    private transient List<DeviceChangeListener> listeners;

    private synchronized Map<String, AylaProperty> props() {
        if (properties == null) {
            properties = new LinkedHashMap<>();
        }
        return properties;
    }

    private synchronized List<DeviceChangeListener> listeners() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        return listeners;
    }

    public String getDsn() {
        return dsn;
    }

    public String getProductName() {
        return productName;
    }

    public String getModel() {
        return model;
    }

    public String getOem() {
        return oem;
    }

    public String getOemModel() {
        return oemModel;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public Number getTemplateId() {
        return templateId;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public String getLanIp() {
        return lanIp;
    }

    public String getSsid() {
        return ssid;
    }

    public Date getConnectedAt() {
        return connectedAt;
    }

    public Date getModuleUpdatedAt() {
        return moduleUpdatedAt;
    }

    public boolean isLanEnabled() {
        return lanEnabled;
    }

    public Boolean getHasProperties() {
        return hasProperties;
    }

    public String getProductClass() {
        return productClass;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public Number getUserID() {
        return userID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ConnectionStatus getConnectionStatus() {
        return ConnectionStatus.of(connectionStatus);
    }

    public RegistrationType getRegistrationType() {
        return registrationType == null ? null : RegistrationType.of(registrationType);
    }

    /** Owned devices come without a "grant" (which marks a device shared with this user). */
    public boolean amOwner() {
        return grant == null;
    }

    String getDeviceType() {
        return deviceType;
    }

    Number key() {
        return key;
    }

    AylaDeviceManager getDeviceManager() {
        return deviceManager;
    }

    void setDeviceManager(AylaDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    // ---- properties

    /** The property of that name, or null if it is not known (yet). */
    public AylaProperty getProperty(String propertyName) {
        synchronized (this) {
            return props().get(propertyName);
        }
    }

    public List<AylaProperty> getProperties() {
        synchronized (this) {
            return new ArrayList<>(props().values());
        }
    }

    /** Takes properties from the cloud: new ones are added, known ones take the new value. */
    void mergeProperties(AylaProperty[] fetched) {
        for (AylaProperty p : fetched) {
            AylaProperty known;
            synchronized (this) {
                known = props().get(p.getName());
                if (known == null) {
                    p.setOwner(this);
                    props().put(p.getName(), p);
                }
            }
            if (known != null) {
                known.updateFrom(p);
            }
        }
    }

    /** Fetches the named properties (all with null) and keeps them in {@link #getProperties()}. */
    public AylaAPIRequest fetchProperties(String[] propertyNames,
                                          final Response.Listener<AylaProperty[]> successListener,
                                          ErrorListener errorListener) {
        StringBuilder url = new StringBuilder(deviceManager.deviceServiceUrl("apiv1/dsns/" + dsn + "/properties.json"));
        if (propertyNames != null && propertyNames.length > 0) {
            // names=a,b (property names hold no commas)
            StringBuilder names = new StringBuilder();
            for (String name : propertyNames) {
                names.append(names.length() == 0 ? "" : ",").append(name);
            }
            url.append("?names=").append(AylaSessionManager.encode(names.toString()));
        }
        return deviceManager.sendDeviceServiceRequest(new AylaAPIRequest<>(Request.Method.GET, url.toString(), null,
                AylaProperty.Wrapper[].class, deviceManager.getSessionManager(),
                new Response.Listener<AylaProperty.Wrapper[]>() {
                    @Override
                    public void onResponse(AylaProperty.Wrapper[] response) {
                        AylaProperty[] fetched = new AylaProperty[response == null ? 0 : response.length];
                        for (int i = 0; i < fetched.length; i++) {
                            fetched[i] = response[i].property;
                        }
                        mergeProperties(fetched);
                        AylaProperty[] result = new AylaProperty[fetched.length];
                        for (int i = 0; i < fetched.length; i++) {
                            result[i] = getProperty(fetched[i].getName());
                        }
                        if (successListener != null) {
                            successListener.onResponse(result);
                        }
                    }
                }, errorListener));
    }

    // ---- listeners

    public void addListener(DeviceChangeListener listener) {
        synchronized (this) {
            if (!listeners().contains(listener)) {
                listeners().add(listener);
            }
        }
    }

    public void removeListener(DeviceChangeListener listener) {
        synchronized (this) {
            listeners().remove(listener);
        }
    }

    /** Tells every listener about a change, on the main thread. */
    public void notifyDeviceChanged(final Change change, DataSource source) {
        final List<DeviceChangeListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners());
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (DeviceChangeListener l : copy) {
                    l.deviceChanged(AylaDevice.this, change);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** Takes the fields of a newer copy from the cloud, telling listeners what changed. */
    void updateFrom(AylaDevice other) {
        Set<String> changed = new HashSet<>();
        if (other.connectionStatus != null && !other.connectionStatus.equals(connectionStatus)) {
            connectionStatus = other.connectionStatus;
            changed.add("connectionStatus");
        }
        if (other.productName != null && !other.productName.equals(productName)) {
            productName = other.productName;
            changed.add("productName");
        }
        if (other.lat != null && !other.lat.equals(lat)) {
            lat = other.lat;
            changed.add("lat");
        }
        if (other.lng != null && !other.lng.equals(lng)) {
            lng = other.lng;
            changed.add("lng");
        }
        connectedAt = other.connectedAt;
        lanIp = other.lanIp;
        ip = other.ip;
        swVersion = other.swVersion;
        gatewayDsn = other.gatewayDsn;
        hasProperties = other.hasProperties;
        if (!changed.isEmpty()) {
            notifyDeviceChanged(new FieldChange(changed), DataSource.CLOUD);
        }
    }

    // ---- device calls

    private String url(String path) {
        return deviceManager.deviceServiceUrl(path);
    }

    private <T> AylaAPIRequest<T> send(AylaAPIRequest<T> request) {
        return deviceManager.sendDeviceServiceRequest(request);
    }

    public AylaAPIRequest factoryReset(Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                       ErrorListener errorListener) {
        return send(new AylaJsonRequest<>(Request.Method.PUT, url("apiv1/devices/" + key + "/cmds/factory_reset.json"),
                "{}", null, AylaAPIRequest.EmptyResponse.class, deviceManager.getSessionManager(),
                successListener, errorListener));
    }

    /** Unregisters the device; it leaves the device list at once. */
    public AylaAPIRequest unregister(final Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                     ErrorListener errorListener) {
        return send(new AylaAPIRequest<>(Request.Method.DELETE, url("apiv1/devices/" + key + ".json"), null,
                AylaAPIRequest.EmptyResponse.class, deviceManager.getSessionManager(),
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        deviceManager.removeDevice(AylaDevice.this);
                        successListener.onResponse(response);
                    }
                }, errorListener));
    }

    public AylaAPIRequest updateTimeZone(String tzId, final Response.Listener<AylaTimeZone> successListener,
                                         ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.addProperty("tz_id", tzId);
        return send(new AylaJsonRequest<>(Request.Method.PUT, url("apiv1/devices/" + key + "/time_zones.json"),
                body.toString(), null, AylaTimeZone.Wrapper.class, deviceManager.getSessionManager(),
                new Response.Listener<AylaTimeZone.Wrapper>() {
                    @Override
                    public void onResponse(AylaTimeZone.Wrapper response) {
                        successListener.onResponse(response.timeZone);
                    }
                }, errorListener));
    }

    public AylaAPIRequest updateLocation(final String lat, final String lng, LocationProvider provider,
                                         final Response.Listener<AylaDevice> successListener,
                                         ErrorListener errorListener) {
        JsonObject device = new JsonObject();
        device.addProperty("lat", lat);
        device.addProperty("lng", lng);
        device.addProperty("location_provider", provider == null ? null : provider.stringValue());
        JsonObject body = new JsonObject();
        body.add("device", device);
        return send(new AylaJsonRequest<>(Request.Method.PUT, url("apiv1/devices/" + key + ".json"), body.toString(),
                null, AylaAPIRequest.EmptyResponse.class, deviceManager.getSessionManager(),
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        AylaDevice.this.lat = lat;
                        AylaDevice.this.lng = lng;
                        successListener.onResponse(AylaDevice.this);
                    }
                }, errorListener));
    }

    /** Renames the device at the cloud; the local name follows on success. */
    public AylaAPIRequest updateProductName(final String productName,
                                            final Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                            ErrorListener errorListener) {
        JsonObject device = new JsonObject();
        device.addProperty("product_name", productName);
        JsonObject body = new JsonObject();
        body.add("device", device);
        return send(new AylaJsonRequest<>(Request.Method.PUT, url("apiv1/devices/" + key + ".json"), body.toString(),
                null, AylaAPIRequest.EmptyResponse.class, deviceManager.getSessionManager(),
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        AylaDevice.this.productName = productName;
                        successListener.onResponse(response);
                    }
                }, errorListener));
    }

    /** A share of this device with the user of that e-mail, to hand to createShare. */
    public AylaShare shareWithEmail(String email, String operation, String role, String startDate, String endDate) {
        return new AylaShare(email, operation, dsn, "device", role, startDate, endDate);
    }

    // ---- device datum

    public AylaAPIRequest createDatum(String key, String value, Response.Listener<AylaDatum> successListener,
                                      ErrorListener errorListener) {
        return DatumCalls.create(deviceManager.getSessionManager(), url("apiv1/dsns/" + dsn + "/data.json"), key, value,
                successListener, errorListener, false);
    }

    public AylaAPIRequest updateDatum(String key, String value, Response.Listener<AylaDatum> successListener,
                                      ErrorListener errorListener) {
        return DatumCalls.update(deviceManager.getSessionManager(),
                url("apiv1/dsns/" + dsn + "/data/" + AylaSessionManager.encode(key) + ".json"), key, value,
                successListener, errorListener, false);
    }

    public AylaAPIRequest fetchAylaDatum(String key, Response.Listener<AylaDatum> successListener,
                                         ErrorListener errorListener) {
        return DatumCalls.fetch(deviceManager.getSessionManager(),
                url("apiv1/dsns/" + dsn + "/data/" + AylaSessionManager.encode(key) + ".json"),
                successListener, errorListener, false);
    }

    public AylaAPIRequest deleteDatum(String key, Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                      ErrorListener errorListener) {
        return DatumCalls.delete(deviceManager.getSessionManager(),
                url("apiv1/dsns/" + dsn + "/data/" + AylaSessionManager.encode(key) + ".json"),
                successListener, errorListener, false);
    }

    // ---- schedules

    private String schedulesUrl() {
        return url("apiv1/devices/" + key + "/schedules.json");
    }

    private Response.Listener<AylaSchedule.Wrapper> bind(final Response.Listener<AylaSchedule> listener) {
        return new Response.Listener<AylaSchedule.Wrapper>() {
            @Override
            public void onResponse(AylaSchedule.Wrapper response) {
                response.schedule.setDevice(AylaDevice.this);
                listener.onResponse(response.schedule);
            }
        };
    }

    public AylaAPIRequest fetchSchedules(final Response.Listener<AylaSchedule[]> successListener,
                                         ErrorListener errorListener) {
        return send(new AylaAPIRequest<>(Request.Method.GET, schedulesUrl(), null, AylaSchedule.Wrapper[].class,
                deviceManager.getSessionManager(), new Response.Listener<AylaSchedule.Wrapper[]>() {
            @Override
            public void onResponse(AylaSchedule.Wrapper[] response) {
                AylaSchedule[] schedules = new AylaSchedule[response == null ? 0 : response.length];
                for (int i = 0; i < schedules.length; i++) {
                    schedules[i] = response[i].schedule;
                    schedules[i].setDevice(AylaDevice.this);
                }
                successListener.onResponse(schedules);
            }
        }, errorListener));
    }

    private String scheduleBody(AylaSchedule schedule) {
        JsonObject body = new JsonObject();
        body.add("schedule", AylaNetworks.sharedInstance().getGson().toJsonTree(schedule));
        return body.toString();
    }

    public AylaAPIRequest createSchedule(AylaSchedule schedule, Response.Listener<AylaSchedule> successListener,
                                         ErrorListener errorListener) {
        return send(new AylaJsonRequest<>(Request.Method.POST, schedulesUrl(), scheduleBody(schedule), null,
                AylaSchedule.Wrapper.class, deviceManager.getSessionManager(), bind(successListener), errorListener));
    }

    public AylaAPIRequest updateSchedule(AylaSchedule schedule, Response.Listener<AylaSchedule> successListener,
                                         ErrorListener errorListener) {
        if (schedule.getKey() == null) {
            errorListener.onErrorResponse(new com.aylanetworks.aylasdk.error.PreconditionError("Schedule has no key"));
            return null;
        }
        return send(new AylaJsonRequest<>(Request.Method.PUT, url("apiv1/schedules/" + schedule.getKey() + ".json"),
                scheduleBody(schedule), null, AylaSchedule.Wrapper.class, deviceManager.getSessionManager(),
                bind(successListener), errorListener));
    }

    public AylaAPIRequest enableSchedule(AylaSchedule schedule, Response.Listener<AylaSchedule> successListener,
                                         ErrorListener errorListener) {
        schedule.setActive(true);
        return updateSchedule(schedule, successListener, errorListener);
    }

    public AylaAPIRequest disableSchedule(AylaSchedule schedule, Response.Listener<AylaSchedule> successListener,
                                          ErrorListener errorListener) {
        schedule.setActive(false);
        return updateSchedule(schedule, successListener, errorListener);
    }

    public AylaAPIRequest deleteSchedule(AylaSchedule schedule,
                                         Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                         ErrorListener errorListener) {
        return send(new AylaAPIRequest<>(Request.Method.DELETE, url("apiv1/schedules/" + schedule.getKey() + ".json"),
                null, AylaAPIRequest.EmptyResponse.class, deviceManager.getSessionManager(), successListener,
                errorListener));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + dsn + " (" + productName + ") " + connectionStatus;
    }

    static class Wrapper {
        @Expose
        JsonObject device;
    }
}
