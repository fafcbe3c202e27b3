// Part of the stand-in for the Ayla SDK (com.aylanetworks.aylasdk), which no registry serves: the datum calls that users and devices share.
package com.aylanetworks.aylasdk;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.google.gson.JsonObject;

/** Datum create/update/fetch/delete; the JSON shape is {"datum":{"key":..,"value":..}}. */
final class DatumCalls {

    private DatumCalls() {
    }

    private static String body(String key, String value) {
        JsonObject datum = new JsonObject();
        datum.addProperty("key", key);
        datum.addProperty("value", value);
        JsonObject body = new JsonObject();
        body.add("datum", datum);
        return body.toString();
    }

    private static Response.Listener<AylaDatum.Wrapper> unwrap(final Response.Listener<AylaDatum> listener) {
        return new Response.Listener<AylaDatum.Wrapper>() {
            @Override
            public void onResponse(AylaDatum.Wrapper response) {
                listener.onResponse(response == null ? null : response.datum);
            }
        };
    }

    private static <T> AylaAPIRequest<T> send(AylaSessionManager session, AylaAPIRequest<T> request, boolean user) {
        return user ? session.sendUserServiceRequest(request) : session.getDeviceManager().sendDeviceServiceRequest(request);
    }

    static AylaAPIRequest create(AylaSessionManager session, String url, String key, String value,
                                 Response.Listener<AylaDatum> listener, ErrorListener errorListener, boolean user) {
        return send(session, new AylaJsonRequest<>(Request.Method.POST, url, body(key, value), null,
                AylaDatum.Wrapper.class, session, unwrap(listener), errorListener), user);
    }

    static AylaAPIRequest update(AylaSessionManager session, String url, String key, String value,
                                 Response.Listener<AylaDatum> listener, ErrorListener errorListener, boolean user) {
        return send(session, new AylaJsonRequest<>(Request.Method.PUT, url, body(key, value), null,
                AylaDatum.Wrapper.class, session, unwrap(listener), errorListener), user);
    }

    static AylaAPIRequest fetch(AylaSessionManager session, String url, Response.Listener<AylaDatum> listener,
                                ErrorListener errorListener, boolean user) {
        return send(session, new AylaAPIRequest<>(Request.Method.GET, url, null, AylaDatum.Wrapper.class, session,
                unwrap(listener), errorListener), user);
    }

    static AylaAPIRequest delete(AylaSessionManager session, String url,
                                 Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                 ErrorListener errorListener, boolean user) {
        return send(session, new AylaAPIRequest<>(Request.Method.DELETE, url, null,
                AylaAPIRequest.EmptyResponse.class, session, listener, errorListener), user);
    }
}
