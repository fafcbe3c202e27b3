package com.peltebex.larksdkcommon.config;

import java.util.List;

/**
 * The app's app.json (Html5_Lark_Public/app/app.json), parsed with Gson by LarkConfigManager:
 * tab bar, sign-in methods, the app's ids and one OEM entry per service location.
 */
public class LarkAppConfig {

    private String applicationId;
    private String applicationKey;
    /**
     * Third-party sign-in methods shown on the sign-in screen.
     */
    private List<String> appOAuth;
    private TabBarBean tabBar;
    private List<OemConfigBean> oemConfig;

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public List<String> getAppOAuth() {
        return appOAuth;
    }

    public TabBarBean getTabBar() {
        return tabBar;
    }

    public List<OemConfigBean> getOemConfig() {
        return oemConfig;
    }

    /**
     * Service location codes of the OEM entries; a development location is its production code
     * plus 10.
     */
    public enum APPServiceLocation {
        CHINA(1),
        USA(3),
        Europe(4),
        CHINA_DEV(11),
        USA_DEV(13),
        Europe_DEV(14);

        private final int integerValue;

        APPServiceLocation(int integerValue) {
            this.integerValue = integerValue;
        }

        public int getIntegerValue() {
            return integerValue;
        }

        /**
         * Returns null for a code that names no location.
         */
        public static APPServiceLocation getInstance(int integerValue) {
            for (APPServiceLocation location : values()) {
                if (location.integerValue == integerValue) {
                    return location;
                }
            }
            return null;
        }
    }

    public static class TabBarBean {
        private String color;
        private String selectedColor;
        private List<ListBean> list;

        public String getColor() {
            return color;
        }

        public String getSelectedColor() {
            return selectedColor;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One tab: its titles per language, icon paths under Html5_Lark_Public and the page it
         * shows.
         */
        public static class ListBean {
            private List<TitleBean> title;
            private String iconPath;
            private String iconPath_selected;
            private String pagePath;

            public List<TitleBean> getTitle() {
                return title;
            }

            public String getIconPath() {
                return iconPath;
            }

            public String getIconPath_selected() {
                return iconPath_selected;
            }

            public String getPagePath() {
                return pagePath;
            }

            /**
             * A language key (zh_CN, zh_TW, en, es, it, de, fr) and the title in it.
             */
            public static class TitleBean {
                private String key;
                private String value;

                public String getKey() {
                    return key;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }

    /**
     * Ayla OEM credentials for one service location (an APPServiceLocation code).
     */
    public static class OemConfigBean {
        private String oemId;
        private String appId;
        private String appSecret;
        private int serviceLocation;

        public String getOemId() {
            return oemId;
        }

        public void setOemId(String oemId) {
            this.oemId = oemId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public int getServiceLocation() {
            return serviceLocation;
        }

        public void setServiceLocation(int serviceLocation) {
            this.serviceLocation = serviceLocation;
        }
    }
}
