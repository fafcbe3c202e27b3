// Stand-in for the Ayla SDK's AylaProperty (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.change.PropertyChange;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.DateUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A property of a device (its JSON from the device service). Writing a value creates a datapoint;
 * the local value follows and the device's listeners hear a {@link PropertyChange}.
 */
public class AylaProperty<T> {

    @Expose
    @SerializedName("key")
    private Number key;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("base_type")
    private String baseType;
    @Expose
    @SerializedName("value")
    private T value;
    @Expose
    @SerializedName("display_name")
    private String displayName;
    @Expose
    @SerializedName("direction")
    private String direction;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("read_only")
    private boolean readOnly;
    @Expose
    @SerializedName("ack_enabled")
    private boolean ackEnabled;
    @Expose
    @SerializedName("ack_status")
    private int ackStatus;
    @Expose
    @SerializedName("ack_message")
    private int ackMessage;
    @Expose
    @SerializedName("acked_at")
    private Date ackedAt;
    @Expose
    @SerializedName("data_updated_at")
    private Date dataUpdatedAt;
    @Expose
    @SerializedName("metadata")
    private Map<String, String> metadata;

    private transient AylaDevice owner;

    public String getName() {
        return name;
    }

    /** "boolean", "integer", "decimal" or "string". */
    public String getBaseType() {
        return baseType;
    }

    public T getValue() {
        return value;
    }

    public Number getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDirection() {
        return direction;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isAckEnabled() {
        return ackEnabled;
    }

    public int getAckStatus() {
        return ackStatus;
    }

    public int getAckMessage() {
        return ackMessage;
    }

    public Date getAckedAt() {
        return ackedAt;
    }

    public Date getDataUpdatedAt() {
        return dataUpdatedAt;
    }

    public AylaDevice getOwner() {
        return owner;
    }

    void setOwner(AylaDevice owner) {
        this.owner = owner;
        value = convert(value);
    }

    /** Gson reads every JSON value as Object; the value's class follows the base type. */
    @SuppressWarnings("unchecked")
    T convert(Object raw) {
        if (raw == null || baseType == null) {
            return (T) raw;
        }
        switch (baseType) {
            case "boolean":
                if (raw instanceof Boolean) {
                    return (T) Integer.valueOf((Boolean) raw ? 1 : 0);
                }
                return (T) Integer.valueOf((int) Math.round(Double.parseDouble(raw.toString())));
            case "integer":
                return (T) Integer.valueOf((int) Math.round(Double.parseDouble(raw.toString())));
            case "decimal":
            case "float":
                return (T) Double.valueOf(raw.toString());
            default:
                return (T) raw.toString();
        }
    }

    /** Takes a newer value and time from the cloud; true if something changed. */
    boolean updateFrom(AylaProperty<?> other) {
        Set<String> changed = new HashSet<>();
        Object newValue = convert(other.value);
        if (newValue == null ? value != null : !newValue.equals(value)) {
            changed.add("value");
        }
        if (other.dataUpdatedAt != null && !other.dataUpdatedAt.equals(dataUpdatedAt)) {
            changed.add("dataUpdatedAt");
        }
        if (other.displayName != null && !other.displayName.equals(displayName)) {
            changed.add("displayName");
        }
        if (changed.isEmpty()) {
            return false;
        }
        value = (T) newValue;
        dataUpdatedAt = other.dataUpdatedAt;
        displayName = other.displayName;
        ackStatus = other.ackStatus;
        ackMessage = other.ackMessage;
        ackedAt = other.ackedAt;
        if (owner != null) {
            owner.notifyDeviceChanged(new PropertyChange<>(name, changed, value), AylaDevice.DataSource.CLOUD);
        }
        return true;
    }

    private String createDatapointEndpoint() {
        return "apiv1/dsns/" + owner.getDsn() + "/properties/" + name + "/datapoints.json";
    }

    private String triggersEndpoint() {
        return "apiv1/dsns/" + owner.getDsn() + "/properties/" + name + "/triggers.json";
    }

    private AylaDeviceManager deviceManager() {
        return owner.getDeviceManager();
    }

    /** JSON of a value for the cloud: booleans as 0/1. */
    JsonElement valueJson(Object v) {
        return AylaNetworks.sharedInstance().getGson().toJsonTree(convert(v));
    }

    public AylaAPIRequest createDatapoint(final T value, Map<String, String> metadata,
                                          final Response.Listener<AylaDatapoint<T>> successListener,
                                          ErrorListener errorListener) {
        JsonObject datapoint = new JsonObject();
        datapoint.add("value", valueJson(value));
        if (metadata != null) {
            datapoint.add("metadata", AylaNetworks.sharedInstance().getGson().toJsonTree(metadata));
        }
        JsonObject body = new JsonObject();
        body.add("datapoint", datapoint);
        AylaJsonRequest<AylaDatapoint.Wrapper> request = new AylaJsonRequest<>(Request.Method.POST,
                deviceManager().deviceServiceUrl(createDatapointEndpoint()), body.toString(), null,
                AylaDatapoint.Wrapper.class, deviceManager().getSessionManager(),
                new Response.Listener<AylaDatapoint.Wrapper>() {
                    @Override
                    public void onResponse(AylaDatapoint.Wrapper response) {
                        AylaDatapoint<T> dp = response.datapoint;
                        dp.setValue(convert(dp.getValue()));
                        takeDatapoint(dp);
                        successListener.onResponse(dp);
                    }
                }, errorListener);
        return deviceManager().sendDeviceServiceRequest(request);
    }

    /** A datapoint written by this app becomes the local value at once. */
    void takeDatapoint(AylaDatapoint<?> dp) {
        Set<String> changed = new HashSet<>();
        changed.add("value");
        value = convert(dp.getValue());
        dataUpdatedAt = dp.getUpdatedAt() != null ? dp.getUpdatedAt() : dp.getCreatedAt();
        if (owner != null) {
            owner.notifyDeviceChanged(new PropertyChange<>(name, changed, value), AylaDevice.DataSource.CLOUD);
        }
    }

    /** Up to {@code count} datapoints between the dates (to may be null), newest first. */
    public AylaAPIRequest fetchDatapoints(int count, Date from, Date to,
                                          final Response.Listener<AylaDatapoint[]> successListener,
                                          ErrorListener errorListener) {
        StringBuilder url = new StringBuilder(deviceManager().deviceServiceUrl(createDatapointEndpoint()));
        url.append("?limit=").append(count);
        if (from != null) {
            url.append("&filter[created_at_since_date]=").append(AylaSessionManager.encode(DateUtils.getISO8601DateFormat().format(from)));
        }
        if (to != null) {
            url.append("&filter[created_at_end_date]=").append(AylaSessionManager.encode(DateUtils.getISO8601DateFormat().format(to)));
        }
        AylaAPIRequest<AylaDatapoint.Wrapper[]> request = new AylaAPIRequest<>(Request.Method.GET, url.toString(),
                null, AylaDatapoint.Wrapper[].class, deviceManager().getSessionManager(),
                new Response.Listener<AylaDatapoint.Wrapper[]>() {
                    @Override
                    public void onResponse(AylaDatapoint.Wrapper[] response) {
                        AylaDatapoint[] datapoints = AylaDatapoint.Wrapper.unwrap(response);
                        for (AylaDatapoint dp : datapoints) {
                            dp.setValue(convert(dp.getValue()));
                        }
                        successListener.onResponse(datapoints);
                    }
                }, errorListener);
        return deviceManager().sendDeviceServiceRequest(request);
    }

    public AylaAPIRequest fetchTriggers(final Response.Listener<AylaPropertyTrigger[]> successListener,
                                        ErrorListener errorListener) {
        AylaAPIRequest<AylaPropertyTrigger.Wrapper[]> request = new AylaAPIRequest<>(Request.Method.GET,
                deviceManager().deviceServiceUrl(triggersEndpoint()), null, AylaPropertyTrigger.Wrapper[].class,
                deviceManager().getSessionManager(), new Response.Listener<AylaPropertyTrigger.Wrapper[]>() {
            @Override
            public void onResponse(AylaPropertyTrigger.Wrapper[] response) {
                AylaPropertyTrigger[] triggers = new AylaPropertyTrigger[response == null ? 0 : response.length];
                for (int i = 0; i < triggers.length; i++) {
                    triggers[i] = response[i].trigger;
                    triggers[i].setOwner(AylaProperty.this);
                }
                successListener.onResponse(triggers);
            }
        }, errorListener);
        return deviceManager().sendDeviceServiceRequest(request);
    }

    public AylaAPIRequest createTrigger(AylaPropertyTrigger trigger,
                                        final Response.Listener<AylaPropertyTrigger> successListener,
                                        ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.add("trigger", AylaNetworks.sharedInstance().getGson().toJsonTree(trigger));
        AylaJsonRequest<AylaPropertyTrigger.Wrapper> request = new AylaJsonRequest<>(Request.Method.POST,
                deviceManager().deviceServiceUrl(triggersEndpoint()), body.toString(), null,
                AylaPropertyTrigger.Wrapper.class, deviceManager().getSessionManager(),
                new Response.Listener<AylaPropertyTrigger.Wrapper>() {
                    @Override
                    public void onResponse(AylaPropertyTrigger.Wrapper response) {
                        response.trigger.setOwner(AylaProperty.this);
                        successListener.onResponse(response.trigger);
                    }
                }, errorListener);
        return deviceManager().sendDeviceServiceRequest(request);
    }

    @Override
    public String toString() {
        return "AylaProperty " + name + "=" + value;
    }

    static class Wrapper {
        @Expose
        AylaProperty property;
    }
}
