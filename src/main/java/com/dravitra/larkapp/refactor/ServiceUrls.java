/*
 * Builds four lookup tables that map a location-and-environment key to the base URL of one backend
 * service each: cloud, push, H5 and phone. Every key comes from key(), so callers look up a URL
 * with the same key, for example sCloudUrls.get(key(US, MASS)). The static initializer fills all
 * nine location and type pairs in each table. If the system property lark.server is set, it then
 * overwrites every entry with that one host plus a per-service path. The maps are public, static
 * and mutable, so any later put is seen by every reader.
 */
package com.dravitra.larkapp.refactor;

import java.util.HashMap;
import java.util.Map;

public class ServiceUrls {
    /**
     * The override loop walks only this map's key set to rewrite all four maps, so a key present
     * in another map but not here would keep its original URL.
     */
    public static Map<String, String> sCloudUrls = new HashMap<>();
    public static Map<String, String> sPushUrls = new HashMap<>();
    public static Map<String, String> sH5Urls = new HashMap<>();
    public static Map<String, String> sPhoneUrls = new HashMap<>();

    static {
        // dev
        sCloudUrls.put(key(ServiceLocation.CHINA, ServiceType.DEV), "https://backend-east.example");
        // The CHINA entries are the same public hosts for DEV, TEST and MASS. Only US and EUR vary
        // by environment.
        sCloudUrls.put(key(ServiceLocation.US, ServiceType.DEV), "http://172.31.17.183:9991");
        sCloudUrls.put(key(ServiceLocation.EUR, ServiceType.DEV), "http://172.31.17.183:9991");

        // Each service in a location gets its own host or port, so the four maps are filled
        // separately rather than derived from one another.
        sPushUrls.put(key(ServiceLocation.CHINA, ServiceType.DEV), "https://notify-east.example");
        sPushUrls.put(key(ServiceLocation.US, ServiceType.DEV), "http://172.31.17.183:9997");
        sPushUrls.put(key(ServiceLocation.EUR, ServiceType.DEV), "http://172.31.17.183:9997");

        sH5Urls.put(key(ServiceLocation.CHINA, ServiceType.DEV), "https://web-east.example");
        sH5Urls.put(key(ServiceLocation.US, ServiceType.DEV), "http://172.31.17.183:8085");
        sH5Urls.put(key(ServiceLocation.EUR, ServiceType.DEV), "http://172.31.17.183:8085");

        // Phone URLs end with a slash, unlike the other three services, and the override below
        // keeps that shape.
        sPhoneUrls.put(key(ServiceLocation.CHINA, ServiceType.DEV), "https://account-east.example/");
        sPhoneUrls.put(key(ServiceLocation.US, ServiceType.DEV), "https://account-west.example/");
        sPhoneUrls.put(key(ServiceLocation.EUR, ServiceType.DEV), "https://account-north.example/");

        // test
        sCloudUrls.put(key(ServiceLocation.CHINA, ServiceType.TEST), "https://backend-east.example");
        // Same nine-key layout as DEV, with ServiceType.TEST in the key.
        sCloudUrls.put(key(ServiceLocation.US, ServiceType.TEST), "http://172.31.17.75:9991");
        sCloudUrls.put(key(ServiceLocation.EUR, ServiceType.TEST), "http://172.31.17.75:9991");

        sPushUrls.put(key(ServiceLocation.CHINA, ServiceType.TEST), "https://notify-east.example");
        sPushUrls.put(key(ServiceLocation.US, ServiceType.TEST), "http://172.31.17.75:9997");
        sPushUrls.put(key(ServiceLocation.EUR, ServiceType.TEST), "http://172.31.17.75:9997");

        sH5Urls.put(key(ServiceLocation.CHINA, ServiceType.TEST), "https://web-east.example");
        sH5Urls.put(key(ServiceLocation.US, ServiceType.TEST), "http://172.31.17.75:8085");
        sH5Urls.put(key(ServiceLocation.EUR, ServiceType.TEST), "http://172.31.17.75:8085");

        sPhoneUrls.put(key(ServiceLocation.CHINA, ServiceType.TEST), "https://account-east.example/");
        sPhoneUrls.put(key(ServiceLocation.US, ServiceType.TEST), "https://account-west.example/");
        sPhoneUrls.put(key(ServiceLocation.EUR, ServiceType.TEST), "https://account-north.example/");

        // mass
        sCloudUrls.put(key(ServiceLocation.CHINA, ServiceType.MASS), "https://backend-east.example");
        // In MASS every location has its own host for each service, so no two locations share an
        // entry.
        sCloudUrls.put(key(ServiceLocation.US, ServiceType.MASS), "https://backend-west.example");
        sCloudUrls.put(key(ServiceLocation.EUR, ServiceType.MASS), "https://backend-north.example");

        sPushUrls.put(key(ServiceLocation.CHINA, ServiceType.MASS), "https://notify-east.example");
        sPushUrls.put(key(ServiceLocation.US, ServiceType.MASS), "https://notify-west.example");
        sPushUrls.put(key(ServiceLocation.EUR, ServiceType.MASS), "https://notify-north.example");

        sH5Urls.put(key(ServiceLocation.CHINA, ServiceType.MASS), "https://web-east.example");
        sH5Urls.put(key(ServiceLocation.US, ServiceType.MASS), "https://web-west.example");
        sH5Urls.put(key(ServiceLocation.EUR, ServiceType.MASS), "https://web-north.example");

        sPhoneUrls.put(key(ServiceLocation.CHINA, ServiceType.MASS), "https://account-east.example/");
        sPhoneUrls.put(key(ServiceLocation.US, ServiceType.MASS), "https://account-west.example/");
        sPhoneUrls.put(key(ServiceLocation.EUR, ServiceType.MASS), "https://account-north.example/");

        // The setting "lark.server" points every service at one host (the stand-in cloud on this
        // machine), each under its own path.
        String server = System.getProperty("lark.server");
        // This runs once, when the class loads, so setting lark.server after ServiceUrls is first
        // used has no effect. When the property is absent, the defaults above stay.
        if (server != null) {
            // Replacing the value of a key that already exists is not a structural change, so
            // putting into sCloudUrls while iterating its key set is allowed here.
            for (String k : sCloudUrls.keySet()) {
                sCloudUrls.put(k, server + "/cloud");
                sPushUrls.put(k, server + "/push");
                sH5Urls.put(k, server + "/h5");
                sPhoneUrls.put(k, server + "/phone/");
            }
        }
    }

    public enum ServiceLocation {
        CHINA, US, EUR
    }

    public enum ServiceType {
        DEV, TEST, MASS
    }

    /**
     * The key is built from the enum constant names, so key(EUR, TEST) gives "EUR.TEST". Renaming
     * a constant changes every key built from it.
     */
    public static String key(ServiceLocation serviceLocation, ServiceType serviceType) {
        return String.format("%s.%s", serviceLocation.name(), serviceType.name());
    }
}
