package com.dravitra.larkapp.refactor;

import com.dravitra.phoneservice.PhoneServerManager;
import com.peltebex.larkcore.LarkCoreController;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;

/**
 * Restores the servers at start: the OEM config of the saved region (a custom one from
 * CustomOemConfigActivity first, else the app's default for the region chosen in
 * ChooseCountry4RegionActivity), then the core and phone servers of that location (of China
 * while no region is chosen).
 */
public class LarkCoreAndLarkCommonLoader {

    public void applyServerLocation() {
        LarkAppConfig.OemConfigBean custom = Controller.getSelfRegionConf().get(Controller.getCustomServerLocation());
        if (custom != null) {
            LarkConfigManager.applyOemInfo(custom);
        } else if (Controller.currentRegionType() != -1) {
            LarkConfigManager.applyDefaultOemConfig(LarkAppConfig.APPServiceLocation.getInstance(Controller.currentRegionType()));
        }
        // Before any region is chosen (first run) the servers of the default location serve the
        // screens that need them, e.g. the version check of the sign-in screen.
        int location = LarkConfigManager.currentOemConfigBean == null
                ? LarkAppConfig.APPServiceLocation.CHINA.getIntegerValue()
                : LarkConfigManager.currentOemConfigBean.getServiceLocation();
        ServiceUrls.ServiceLocation serviceLocation;
        if (location == LarkAppConfig.APPServiceLocation.USA.getIntegerValue()
                || location == LarkAppConfig.APPServiceLocation.USA_DEV.getIntegerValue()) {
            serviceLocation = ServiceUrls.ServiceLocation.US;
        } else if (location == LarkAppConfig.APPServiceLocation.Europe.getIntegerValue()
                || location == LarkAppConfig.APPServiceLocation.Europe_DEV.getIntegerValue()) {
            serviceLocation = ServiceUrls.ServiceLocation.EUR;
        } else {
            serviceLocation = ServiceUrls.ServiceLocation.CHINA;
        }
        String key = ServiceUrls.key(serviceLocation, ServiceUrls.ServiceType.MASS);
        LarkCoreController.init(ServiceUrls.sCloudUrls.get(key), ServiceUrls.sPushUrls.get(key), ServiceUrls.sH5Urls.get(key), false);
        PhoneServerManager.getInstance().setBaseUrl(ServiceUrls.sPhoneUrls.get(key));
    }
}
