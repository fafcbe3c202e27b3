// Stand-in for the Ayla SDK's ServiceUrls (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.util;

import com.aylanetworks.aylasdk.AylaSystemSettings.CloudProvider;
import com.aylanetworks.aylasdk.AylaSystemSettings.ServiceLocation;
import com.aylanetworks.aylasdk.AylaSystemSettings.ServiceType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base URLs of the Ayla cloud services, per cloud provider, location, service type and service.
 * The map is private and mutable: the app puts its own base URLs in it by reflection
 * (LarkCommonController.loadCustomBaseUrl). When the system property {@code lark.server} is set,
 * the user, device and rules services live at {@code <lark.server>/ayla/user/}, {@code /ayla/device/}
 * and {@code /ayla/rules/} instead.
 */
public class ServiceUrls {

    public enum CloudService {User, Log, Metrics, Device, Datastream, mdssSubscription, Rules}

    private static final Map<String, String> __sCloudServiceURLProvider = new HashMap<>();

    static {
        for (CloudProvider provider : CloudProvider.values()) {
            for (ServiceLocation location : ServiceLocation.values()) {
                for (ServiceType type : ServiceType.values()) {
                    for (CloudService service : CloudService.values()) {
                        // placeholder hosts: the app registers the base URLs it uses
                        __sCloudServiceURLProvider.put(key(provider, location, type, service),
                                String.format(Locale.US, "https://%s-%s.%s-%s.ayla.example/",
                                        service.name().toLowerCase(Locale.US), type.name().toLowerCase(Locale.US),
                                        provider.name().toLowerCase(Locale.US), location.name().toLowerCase(Locale.US)));
                    }
                }
            }
        }
    }

    private static String key(CloudProvider provider, ServiceLocation location, ServiceType type,
                              CloudService service) {
        return provider + "/" + location + "/" + type + "/" + service;
    }

    /** The base URL (ending in "/") of a service for the given settings. */
    public static String getBaseServiceURL(CloudService service, ServiceType type,
                                           ServiceLocation location, CloudProvider provider) {
        String server = System.getProperty("lark.server");
        if (server != null && !server.isEmpty()) {
            String prefix = null;
            switch (service) {
                case User:
                    prefix = "/ayla/user/";
                    break;
                case Device:
                    prefix = "/ayla/device/";
                    break;
                case Rules:
                    prefix = "/ayla/rules/";
                    break;
                default:
                    break;
            }
            if (prefix != null) {
                return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + prefix;
            }
        }
        String url = __sCloudServiceURLProvider.get(key(provider, location, type, service));
        return url == null || url.endsWith("/") ? url : url + "/";
    }
}
