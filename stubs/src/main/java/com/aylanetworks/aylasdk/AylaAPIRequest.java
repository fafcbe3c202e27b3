// Stand-in for the Ayla SDK's AylaAPIRequest (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.NetworkError;
import com.aylanetworks.aylasdk.error.ServerError;
import com.aylanetworks.aylasdk.error.TimeoutError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to an Ayla service, sent through Volley. The answer body is parsed with Gson into the
 * given class; errors reach the {@link ErrorListener} as the AylaError subclass that the HTTP
 * status names (401 AuthError, other statuses ServerError with the raw body as message, no
 * connection NetworkError, timeout TimeoutError, bad JSON a JsonError).
 */
public class AylaAPIRequest<T> extends Request<T> {

    /** The answer of calls that return no data. */
    public static class EmptyResponse {
        @Override
        public String toString() {
            return "EmptyResponse";
        }
    }

    private static final String LOG_TAG = "AylaAPIRequest";

    protected long _networkResponseTimestamp;
    protected NetworkResponse _networkResponse;
    protected Map<String, String> _responseHeaders;
    protected boolean _logResponse = true;

    private final Class<T> _clazz;
    private final Map<String, String> _additionalHeaders;
    private final AylaSessionManager _sessionManager;
    private final Response.Listener<T> _successListener;
    private final ErrorListener _errorListener;

    public AylaAPIRequest(int method, String url, Map<String, String> headers, Class<T> clazz,
                          AylaSessionManager sessionManager, Response.Listener<T> successListener,
                          ErrorListener errorListener) {
        super(method, url, null);
        _clazz = clazz;
        _additionalHeaders = headers;
        _sessionManager = sessionManager;
        _successListener = successListener;
        _errorListener = errorListener;
        setShouldCache(false);
        int timeout = 10000;
        AylaNetworks networks = AylaNetworks.sharedInstance();
        if (networks != null && networks.getSystemSettings() != null) {
            timeout = networks.getSystemSettings().defaultNetworkTimeoutMs;
        }
        setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1f));
    }

    protected String getLogTag() {
        return LOG_TAG;
    }

    protected Gson getGson() {
        return AylaNetworks.sharedInstance() != null ? AylaNetworks.sharedInstance().getGson() : new Gson();
    }

    public AylaSessionManager getSessionManager() {
        return _sessionManager;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        if (_sessionManager != null && _sessionManager.getAccessToken() != null) {
            headers.put("Authorization", "auth_token " + _sessionManager.getAccessToken());
        }
        if (_additionalHeaders != null) {
            headers.putAll(_additionalHeaders);
        }
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        _networkResponseTimestamp = System.currentTimeMillis();
        _networkResponse = response;
        _responseHeaders = response.headers;
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        if (_logResponse) {
            AylaLog.d(getLogTag(), "Request: " + this + " response code: " + response.statusCode
                    + " response body: " + json);
        }
        try {
            return Response.success(parse(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            return Response.error(new ParseError(new AylaError(AylaError.ErrorType.JsonError, json, e)));
        }
    }

    @SuppressWarnings("unchecked")
    private T parse(String json) {
        if (_clazz == null || _clazz == Void.class) {
            return null;
        }
        if (_clazz == EmptyResponse.class) {
            return (T) new EmptyResponse();
        }
        if (json.trim().isEmpty()) {
            if (_clazz.isArray()) {
                return (T) Array.newInstance(_clazz.getComponentType(), 0);
            }
            return null;
        }
        return getGson().fromJson(json, _clazz);
    }

    @Override
    protected void deliverResponse(T response) {
        if (_successListener != null) {
            _successListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (_errorListener != null) {
            _errorListener.onErrorResponse(toAylaError(error));
        }
    }

    /** The AylaError that a Volley error stands for. */
    static AylaError toAylaError(VolleyError error) {
        if (error instanceof ParseError && error.getCause() instanceof AylaError) {
            return (AylaError) error.getCause();
        }
        if (error instanceof com.android.volley.TimeoutError) {
            return new TimeoutError("Request timed out");
        }
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            String body = response.data == null ? "" : new String(response.data, java.nio.charset.StandardCharsets.UTF_8);
            if (response.statusCode == 401) {
                return new AuthError(body, error);
            }
            return new ServerError(response.statusCode, response.data, body, error);
        }
        if (error instanceof NoConnectionError || error instanceof com.android.volley.NetworkError) {
            return new NetworkError("No network connection: " + error.getMessage(), error);
        }
        if (error instanceof ParseError) {
            return new AylaError(AylaError.ErrorType.JsonError, error.getMessage(), error);
        }
        return new AylaError(AylaError.ErrorType.AylaError, error.getMessage(), error);
    }
}
