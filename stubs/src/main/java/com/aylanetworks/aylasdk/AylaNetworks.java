// Stand-in for the Ayla SDK's AylaNetworks (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.google.gson.Gson;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.aylanetworks.aylasdk.util.DateUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import java.util.HashMap;
import java.util.Map;

/** Entry point of the SDK: settings, the Volley queue, the login manager and the sessions. */
public class AylaNetworks {

    private static AylaNetworks sInstance;

    private final AylaSystemSettings systemSettings;
    private final RequestQueue requestQueue;
    private final AylaLoginManager loginManager;
    private final AylaConnectivity connectivity;
    private final Gson gson;
    private final Map<String, AylaSessionManager> sessions = new HashMap<>();

    private AylaNetworks(AylaSystemSettings settings) {
        systemSettings = settings;
        requestQueue = new RequestQueue(new NoCache(), new UrlConnectionNetwork());
        gson = createGson();
        loginManager = new AylaLoginManager(this);
        connectivity = new AylaConnectivity(settings.context);
    }

    /**
     * The SDK's Gson: fields marked {@code @Expose} only, Java names in snake_case on the wire,
     * dates as ISO 8601 in UTC.
     */
    private static Gson createGson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .disableHtmlEscaping()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                    @Override
                    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                        return new JsonPrimitive(DateUtils.getISO8601DateFormat().format(src));
                    }
                })
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                        String s = json.getAsString();
                        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
                            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            try {
                                return format.parse(s);
                            } catch (ParseException ignored) {
                                // next pattern
                            }
                        }
                        throw new JsonParseException("Not a date: " + s);
                    }
                })
                .create();
    }

    /** Sets up the SDK with the given settings; a second call replaces the first. */
    public static synchronized AylaNetworks initialize(AylaSystemSettings settings) {
        if (sInstance != null) {
            sInstance.requestQueue.stop();
        }
        sInstance = new AylaNetworks(settings);
        sInstance.requestQueue.start();
        return sInstance;
    }

    public static AylaNetworks sharedInstance() {
        return sInstance;
    }

    public static boolean isShutDown() {
        return sInstance == null;
    }

    public Context getContext() {
        return systemSettings.context;
    }

    public AylaSystemSettings getSystemSettings() {
        return systemSettings;
    }

    public AylaLoginManager getLoginManager() {
        return loginManager;
    }

    public AylaConnectivity getConnectivity() {
        return connectivity;
    }

    public Gson getGson() {
        return gson;
    }

    /** The full URL of a path on one of the cloud services. */
    public String getServiceUrl(ServiceUrls.CloudService service, String path) {
        String base = ServiceUrls.getBaseServiceURL(service, systemSettings.serviceType,
                systemSettings.serviceLocation, systemSettings.cloudProvider);
        if (path == null) {
            return base;
        }
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    public AylaSessionManager getSessionManager(String sessionName) {
        synchronized (sessions) {
            return sessions.get(sessionName);
        }
    }

    void putSessionManager(String sessionName, AylaSessionManager sessionManager) {
        synchronized (sessions) {
            if (sessionManager == null) {
                sessions.remove(sessionName);
            } else {
                sessions.put(sessionName, sessionManager);
            }
        }
    }

    public <T> AylaAPIRequest<T> sendUserServiceRequest(AylaAPIRequest<T> request) {
        return sendRequest(request);
    }

    /** Queues a request on the SDK's Volley queue. */
    <T> AylaAPIRequest<T> sendRequest(AylaAPIRequest<T> request) {
        requestQueue.add((Request<T>) request);
        return request;
    }
}
