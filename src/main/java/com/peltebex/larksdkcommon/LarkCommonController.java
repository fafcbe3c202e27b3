/*
 * Sets up the shared layer from an app JSON string and starts JavaScript notifications. It can
 * also override one cloud service base URL in the private URL table of the Ayla SDK's ServiceUrls.
 */
package com.peltebex.larksdkcommon;

import com.aylanetworks.aylasdk.AylaSystemSettings.CloudProvider;
import com.aylanetworks.aylasdk.AylaSystemSettings.ServiceLocation;
import com.aylanetworks.aylasdk.AylaSystemSettings.ServiceType;
import com.aylanetworks.aylasdk.util.ServiceUrls;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.h5.LarkJavaScriptNotificationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class LarkCommonController {
  private static final String TAG = "LarkCommonController";

  public static void init(String jsonString) {
    LarkConfigManager.loadAppJson(jsonString);
    LarkJavaScriptNotificationManager.beginNotify();
  }

  public static void loadCustomBaseUrl(ServiceType serviceType, ServiceUrls.CloudService service,
                                       String baseUrl) {
    // Reflection opens the private static key method and URL map of ServiceUrls. Any lookup,
    // access or cast failure is printed and leaves the map unchanged.
    try {
      Method key = ServiceUrls.class.
        getDeclaredMethod("key",
          CloudProvider.class,
          ServiceLocation.class,
          ServiceType.class,
          ServiceUrls.CloudService.class);
      key.setAccessible(true);
      Field __sCloudServiceURLProvider = ServiceUrls.class.getDeclaredField("__sCloudServiceURLProvider");
      __sCloudServiceURLProvider.setAccessible(true);
      Map __sCloudServiceURLProviderVal = (Map) __sCloudServiceURLProvider.get(null);
      // The key is always built for the VPC provider in China, so only the service type and
      // service vary. The put replaces any earlier URL under that key.
      String targetKey = (String) key.invoke(null, CloudProvider.VPC,
        ServiceLocation.China, serviceType, service);
      __sCloudServiceURLProviderVal.put(targetKey, baseUrl);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
