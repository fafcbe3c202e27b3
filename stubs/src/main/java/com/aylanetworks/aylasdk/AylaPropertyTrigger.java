// Stand-in for the Ayla SDK's AylaPropertyTrigger (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/** A condition on a property's value (e.g. compare_absolute == 1) that fires its apps. */
public class AylaPropertyTrigger {

    @Expose
    @SerializedName("key")
    private Number key;
    @Expose
    @SerializedName("trigger_type")
    private String triggerType;
    @Expose
    @SerializedName("compare_type")
    private String compareType;
    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("active")
    private boolean active;
    @Expose
    @SerializedName("property_nickname")
    private String propertyNickname;

    private transient AylaProperty owner;

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    void setOwner(AylaProperty owner) {
        this.owner = owner;
    }

    private AylaDeviceManager deviceManager() {
        return owner.getOwner().getDeviceManager();
    }

    private String appsUrl() {
        return deviceManager().deviceServiceUrl("apiv1/triggers/" + key + "/trigger_apps.json");
    }

    public AylaAPIRequest fetchApps(final Response.Listener<AylaPropertyTriggerApp[]> successListener,
                                    ErrorListener errorListener) {
        AylaAPIRequest<AylaPropertyTriggerApp.Wrapper[]> request = new AylaAPIRequest<>(Request.Method.GET, appsUrl(),
                null, AylaPropertyTriggerApp.Wrapper[].class, deviceManager().getSessionManager(),
                new Response.Listener<AylaPropertyTriggerApp.Wrapper[]>() {
                    @Override
                    public void onResponse(AylaPropertyTriggerApp.Wrapper[] response) {
                        AylaPropertyTriggerApp[] apps = new AylaPropertyTriggerApp[response == null ? 0 : response.length];
                        for (int i = 0; i < apps.length; i++) {
                            apps[i] = response[i].triggerApp;
                        }
                        successListener.onResponse(apps);
                    }
                }, errorListener);
        return deviceManager().sendDeviceServiceRequest(request);
    }

    public AylaAPIRequest createApp(AylaPropertyTriggerApp app,
                                    final Response.Listener<AylaPropertyTriggerApp> successListener,
                                    ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.add("trigger_app", AylaNetworks.sharedInstance().getGson().toJsonTree(app));
        AylaJsonRequest<AylaPropertyTriggerApp.Wrapper> request = new AylaJsonRequest<>(Request.Method.POST, appsUrl(),
                body.toString(), null, AylaPropertyTriggerApp.Wrapper.class, deviceManager().getSessionManager(),
                new Response.Listener<AylaPropertyTriggerApp.Wrapper>() {
                    @Override
                    public void onResponse(AylaPropertyTriggerApp.Wrapper response) {
                        successListener.onResponse(response.triggerApp);
                    }
                }, errorListener);
        return deviceManager().sendDeviceServiceRequest(request);
    }

    public AylaAPIRequest deleteApp(AylaPropertyTriggerApp app,
                                    Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                    ErrorListener errorListener) {
        AylaAPIRequest<AylaAPIRequest.EmptyResponse> request = new AylaAPIRequest<>(Request.Method.DELETE,
                deviceManager().deviceServiceUrl("apiv1/trigger_apps/" + app.key() + ".json"), null,
                AylaAPIRequest.EmptyResponse.class, deviceManager().getSessionManager(), successListener, errorListener);
        return deviceManager().sendDeviceServiceRequest(request);
    }

    static class Wrapper {
        @Expose
        AylaPropertyTrigger trigger;
    }
}
