// Stand-in for the Ayla SDK's AylaRegistration (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.setup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.google.gson.JsonObject;

/** Registers a candidate device to the signed-in user; the new device joins the device list. */
public class AylaRegistration {

    private final AylaDeviceManager deviceManager;

    public AylaRegistration(AylaDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public AylaAPIRequest registerCandidate(AylaRegistrationCandidate candidate,
                                            final Response.Listener<AylaDevice> successListener,
                                            ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.add("device", AylaNetworks.sharedInstance().getGson().toJsonTree(candidate));
        return deviceManager.sendDeviceServiceRequest(new AylaJsonRequest<>(Request.Method.POST,
                deviceManager.deviceServiceUrl("apiv1/devices.json"), body.toString(), null, JsonObject.class,
                deviceManager.getSessionManager(), new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        successListener.onResponse(deviceManager.addDevice(
                                response.has("device") ? response.get("device") : response));
                    }
                }, errorListener));
    }
}
