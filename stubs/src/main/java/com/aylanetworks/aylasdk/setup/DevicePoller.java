// Part of the stand-in for the Ayla SDK (com.aylanetworks.aylasdk), which no registry serves: repeated setup requests until an answer or a timeout.
package com.aylanetworks.aylasdk.setup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.aylanetworks.aylasdk.error.TimeoutError;
import com.google.gson.JsonObject;

/** Sends a GET again every interval until it is accepted, the handle is cancelled or time runs out. */
final class DevicePoller<T> {

    interface Accept<T> {
        /** The value to deliver, or null to ask again. */
        T accept(JsonObject answer);
    }

    private static final long INTERVAL_MS = 1000;

    private final SetupDeviceUrls.LocalRequest handle;
    private final String url;
    private final AylaSessionManager session;
    private final long deadline;
    private final Accept<T> accept;
    private final Response.Listener<T> listener;
    private final ErrorListener errorListener;
    private AylaError lastError;

    private DevicePoller(String what, String url, AylaSessionManager session, int timeoutSeconds, Accept<T> accept,
                         Response.Listener<T> listener, ErrorListener errorListener) {
        this.handle = new SetupDeviceUrls.LocalRequest(what);
        this.url = url;
        this.session = session;
        this.deadline = System.currentTimeMillis() + Math.max(1, timeoutSeconds) * 1000L;
        this.accept = accept;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Starts polling url; the returned request is the handle that callers may cancel. */
    static <T> AylaAPIRequest start(String what, String url, AylaSessionManager session, int timeoutSeconds,
                                    Accept<T> accept, Response.Listener<T> listener, ErrorListener errorListener) {
        DevicePoller<T> poller = new DevicePoller<>(what, url, session, timeoutSeconds, accept, listener, errorListener);
        if (url == null) {
            poller.handle.fail(errorListener, new PreconditionError("No address for the setup device"));
        } else {
            poller.ask();
        }
        return poller.handle;
    }

    private void ask() {
        if (handle.isCanceled()) {
            return;
        }
        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(new AylaAPIRequest<>(Request.Method.GET,
                url, null, JsonObject.class, session, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                T value = response == null ? null : accept.accept(response);
                if (value != null) {
                    if (!handle.isCanceled()) {
                        listener.onResponse(value);
                    }
                } else {
                    again();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                lastError = error;
                again();
            }
        }));
    }

    private void again() {
        if (System.currentTimeMillis() + INTERVAL_MS > deadline) {
            handle.fail(errorListener, lastError != null && !(lastError instanceof com.aylanetworks.aylasdk.error.ServerError)
                    ? lastError : new TimeoutError("No answer from " + url + " in time"));
            return;
        }
        handle.post(new Runnable() {
            @Override
            public void run() {
                ask();
            }
        }, INTERVAL_MS);
    }
}
