/*
 * Holds process-wide configuration for the Ayla SDK in static fields. loadAppJson parses the app
 * JSON into larkAppConfig. An OEM entry then becomes currentOemConfigBean, either passed in
 * directly through applyOemInfo or found by service location in applyDefaultOemConfig. Choosing an
 * entry immediately builds AylaSystemSettings from it and reinitializes AylaNetworks.
 * applyDefaultOemConfig therefore needs loadAppJson to have run first.
 */
package com.peltebex.larksdkcommon.config;

import android.util.Log;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;

public class LarkConfigManager {

    private static String TAG = LarkConfigManager.class.getSimpleName();

    /**
     * Read by createSystemSettings, so it must be non-null whenever settings are built; it is null
     * until one of the apply methods sets it.
     */
    public static LarkAppConfig.OemConfigBean currentOemConfigBean;
    public static LarkAppConfig larkAppConfig;

    public static void loadAppJson(String json) {

        larkAppConfig = GsonUtils.fromJson(json, LarkAppConfig.class);
    }


    /**
     * Passing null clears the current entry without reinitializing the SDK, so the last settings
     * given to AylaNetworks stay in effect.
     */
    public static void applyOemInfo(LarkAppConfig.OemConfigBean oemConfigBean) {
        Log.d(TAG, "applyOemInfo: " + oemConfigBean);
        currentOemConfigBean = oemConfigBean;
        if (oemConfigBean != null) {
            AylaSystemSettings aylaSystemSettings = createSystemSettings();
            updateAylaNetworks(aylaSystemSettings);
        }
    }


    /**
     * A null location clears the current entry. Otherwise the first entry whose service location
     * equals the location's integer value is chosen. If no entry matches, or no config has been
     * loaded, the current entry and SDK settings stay as they were.
     */
    public static void applyDefaultOemConfig(LarkAppConfig.APPServiceLocation appServiceLocation) {
        Log.d(TAG, "applyDefaultOemConfig: " + appServiceLocation);
        if(appServiceLocation==null){
            currentOemConfigBean = null;
            return;
        }
        if (larkAppConfig == null) return;
        if (larkAppConfig.getOemConfig() == null) return;
        for (LarkAppConfig.OemConfigBean oemConfigBean : larkAppConfig.getOemConfig()) {
            if (oemConfigBean.getServiceLocation() == appServiceLocation.getIntegerValue()) {
                currentOemConfigBean = oemConfigBean;
                AylaSystemSettings aylaSystemSettings = createSystemSettings();
                updateAylaNetworks(aylaSystemSettings);
                return;
            }
        }
    }


    private static void updateAylaNetworks(AylaSystemSettings systemSettings) {
        AylaNetworks.initialize(systemSettings);
    }


    /**
     * Precondition: currentOemConfigBean is non-null. Both callers set it first.
     */
    private static AylaSystemSettings createSystemSettings() {
        Log.d(TAG, "createSystemSettings: "+currentOemConfigBean);
        AylaSystemSettings settings = new AylaSystemSettings();
        settings.context = Utils.getApp();
        settings.appId = currentOemConfigBean.getAppId();
        settings.appSecret = currentOemConfigBean.getAppSecret();

        // These defaults apply only when the entry's service location matches none of the six
        // known values, giving Field, China and AWS. The CHINA branch itself uses VPC instead.
        AylaSystemSettings.ServiceType serviceType = AylaSystemSettings.ServiceType.Field;
        AylaSystemSettings.ServiceLocation serviceLocation = AylaSystemSettings.ServiceLocation.China;
        AylaSystemSettings.CloudProvider cloudProvider = AylaSystemSettings.CloudProvider.AWS;

        // Release locations map to the Field service type and each _DEV location maps to
        // Development, each with the same region. China uses the VPC provider and the others use
        // AWS. Example: an entry whose location equals USA_DEV's integer value gives Development,
        // USA and AWS.
        if (currentOemConfigBean.getServiceLocation() == LarkAppConfig.APPServiceLocation.CHINA.getIntegerValue()) {
            serviceType = AylaSystemSettings.ServiceType.Field;
            serviceLocation = AylaSystemSettings.ServiceLocation.China;
            cloudProvider = AylaSystemSettings.CloudProvider.VPC;
        } else if (currentOemConfigBean.getServiceLocation() == LarkAppConfig.APPServiceLocation.USA.getIntegerValue()) {
            serviceType = AylaSystemSettings.ServiceType.Field;
            serviceLocation = AylaSystemSettings.ServiceLocation.USA;
            cloudProvider = AylaSystemSettings.CloudProvider.AWS;
        } else if (currentOemConfigBean.getServiceLocation() == LarkAppConfig.APPServiceLocation.Europe.getIntegerValue()) {
            serviceType = AylaSystemSettings.ServiceType.Field;
            serviceLocation = AylaSystemSettings.ServiceLocation.Europe;
            cloudProvider = AylaSystemSettings.CloudProvider.AWS;
        } else if (currentOemConfigBean.getServiceLocation() == LarkAppConfig.APPServiceLocation.CHINA_DEV.getIntegerValue()) {
            serviceType = AylaSystemSettings.ServiceType.Development;
            serviceLocation = AylaSystemSettings.ServiceLocation.China;
            cloudProvider = AylaSystemSettings.CloudProvider.VPC;
        } else if (currentOemConfigBean.getServiceLocation() == LarkAppConfig.APPServiceLocation.USA_DEV.getIntegerValue()) {
            serviceType = AylaSystemSettings.ServiceType.Development;
            serviceLocation = AylaSystemSettings.ServiceLocation.USA;
            cloudProvider = AylaSystemSettings.CloudProvider.AWS;
        } else if (currentOemConfigBean.getServiceLocation() == LarkAppConfig.APPServiceLocation.Europe_DEV.getIntegerValue()) {
            serviceType = AylaSystemSettings.ServiceType.Development;
            serviceLocation = AylaSystemSettings.ServiceLocation.Europe;
            cloudProvider = AylaSystemSettings.CloudProvider.AWS;
        }

        settings.serviceType = serviceType;
        settings.serviceLocation = serviceLocation;
        settings.cloudProvider = cloudProvider;
        // Marks every property the device currently has as managed. The array has one name per
        // property in list order, and a device with no properties gives an empty array.
        settings.deviceDetailProvider = new AylaSystemSettings.DeviceDetailProvider() {
            @Override
            public String[] getManagedPropertyNames(AylaDevice aylaDevice) {
                String[] managedPropertyNames = new String[aylaDevice.getProperties().size()];
                for (int i = 0; i < aylaDevice.getProperties().size(); i++) {
                    managedPropertyNames[i] = aylaDevice.getProperties().get(i).getName();
                }
                return managedPropertyNames;
            }
        };
        // 10000 ms, ten seconds.
        settings.defaultNetworkTimeoutMs = 10000;
        settings.allowDSS = true;
        return settings;
    }

}
