// Stand-in for the Ayla SDK's AylaJsonRequest (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** An {@link AylaAPIRequest} that sends a JSON body. */
public class AylaJsonRequest<T> extends AylaAPIRequest<T> {

    private final String _bodyJson;

    public AylaJsonRequest(int method, String url, String bodyJson, Map<String, String> headers,
                           Class<T> clazz, AylaSessionManager sessionManager,
                           Response.Listener<T> successListener, ErrorListener errorListener) {
        super(method, url, headers, clazz, sessionManager, successListener, errorListener);
        _bodyJson = bodyJson;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return _bodyJson == null ? null : _bodyJson.getBytes(StandardCharsets.UTF_8);
    }
}
