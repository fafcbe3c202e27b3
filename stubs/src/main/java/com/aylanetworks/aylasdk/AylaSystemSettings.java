// Stand-in for the Ayla SDK's AylaSystemSettings (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import android.content.Context;

/** Settings handed to {@link AylaNetworks#initialize(AylaSystemSettings)}. */
public class AylaSystemSettings {

    public enum ServiceType {Field, Development}

    public enum ServiceLocation {China, USA, Europe}

    public enum CloudProvider {AWS, VPC}

    /** Names the properties of a device that the SDK fetches and polls. */
    public interface DeviceDetailProvider {
        String[] getManagedPropertyNames(AylaDevice device);
    }

    public Context context;
    public String appId;
    public String appSecret;
    public ServiceType serviceType = ServiceType.Field;
    public ServiceLocation serviceLocation = ServiceLocation.USA;
    public CloudProvider cloudProvider = CloudProvider.AWS;
    public DeviceDetailProvider deviceDetailProvider;
    public int defaultNetworkTimeoutMs = 10000;
    public boolean allowDSS = true;
}
