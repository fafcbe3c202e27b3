/*
 * PushInfoBean itself declares no fields, so only the nested ChannelBean carries data. ChannelBean
 * has setters only: it is built up field by field and never read back through getters.
 */
package com.peltebex.larkcore.api;

/**
 * Answer of the push registration (app_info); {@link ChannelBean} is the body sent.
 */
public class PushInfoBean {

    /**
     * All ten fields are strings, status and the system type included, so numbers or flags must be
     * passed as text.
     */
    public static class ChannelBean {
        private String appId;
        private String appSecret;
        private String oemId;
        private String appLang;
        private String applicationId;
        private String userUuid;
        private String channelId;
        private String equipmentSystemType;
        private String userEmail;
        /**
         * Any field that is never set stays null.
         */
        private String status;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public void setOemId(String oemId) {
            this.oemId = oemId;
        }

        public void setAppLang(String appLang) {
            this.appLang = appLang;
        }

        public void setApplicationId(String applicationId) {
            this.applicationId = applicationId;
        }

        public void setUserUuid(String userUuid) {
            this.userUuid = userUuid;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setEquipmentSystemType(String equipmentSystemType) {
            this.equipmentSystemType = equipmentSystemType;
        }

        public void setUserEmail(String userEmail) {
            this.userEmail = userEmail;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
