// Stand-in for the Ayla SDK's AylaDeviceGateway (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/** A gateway device; its nodes are the devices whose gateway_dsn names it. */
public class AylaDeviceGateway extends AylaDevice {

    public List<AylaDeviceNode> getNodes() {
        List<AylaDeviceNode> nodes = new ArrayList<>();
        if (getDeviceManager() != null) {
            for (AylaDevice d : getDeviceManager().getDevices()) {
                if (d instanceof AylaDeviceNode && getDsn().equals(d.gatewayDsn)) {
                    nodes.add((AylaDeviceNode) d);
                }
            }
        }
        return nodes;
    }

    /** Nodes that joined this gateway and wait to be registered; none is a 404 ServerError. */
    public AylaAPIRequest fetchRegistrationCandidates(final Response.Listener<AylaRegistrationCandidate[]> successListener,
                                                      ErrorListener errorListener) {
        String url = getDeviceManager().deviceServiceUrl("apiv1/devices/register.json?regtype=Node&dsn="
                + AylaSessionManager.encode(getDsn()));
        return getDeviceManager().sendDeviceServiceRequest(new AylaAPIRequest<>(Request.Method.GET, url, null,
                JsonArray.class, getDeviceManager().getSessionManager(),
                new Response.Listener<JsonArray>() {
                    @Override
                    public void onResponse(JsonArray response) {
                        AylaRegistrationCandidate[] candidates = new AylaRegistrationCandidate[response == null ? 0 : response.size()];
                        for (int i = 0; i < candidates.length; i++) {
                            candidates[i] = AylaNetworks.sharedInstance().getGson().fromJson(
                                    response.get(i).getAsJsonObject().get("device"), AylaRegistrationCandidate.class);
                        }
                        successListener.onResponse(candidates);
                    }
                }, errorListener));
    }
}
