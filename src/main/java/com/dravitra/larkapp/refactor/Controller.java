/*
 * Static helpers over SPUtils preferences persist login credentials, guide and message flags,
 * region and server choices, login kind, per-email avatars and per-name device lists. They also
 * read the device locale into an integer language code and translate that code for the server and
 * for tags. Most values live in the default SPUtils store; avatars use a store named
 * "user_avatar", and each device list uses a store named after its own key. Writes that pass true
 * to put use SPUtils' commit flag. Phone validation reads LarkConfigManager.currentOemConfigBean,
 * so an OEM config must be set before it runs.
 */
package com.dravitra.larkapp.refactor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltebex.larksdkcommon.config.LarkAppConfig;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.dravitra.larkapp.common.Base64Utils;
import com.dravitra.larkapp.region.ChooseCountryActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Controller {
    private final static String SP_USERNAME = "SP_USERNAME";
    private final static String SP_PASSWORD = "SP_PASSWORD";
    private final static String SP_HIDE_GUIDE = "SP_HIDE_GUIDE";
    private final static String SP_LAST_MSG_ID = "SP_LAST_MSG_ID";
    private final static String SP_MSG_HAS_NEW = "SP_MSG_HAS_NEW";
    private final static String SP_REGION_COUNTRY_CODE = "SP_REGION_COUNTRY_CODE";
    private final static String SP_REGION_COUNTRY_PHONE_CODE = "SP_REGION_COUNTRY_PHONE_CODE";
    private final static String SP_REGION_TYPE = "SP_REGION_TYPE";
    private final static String SP_FROM_NOTIFICATION_NEW = "SP_FROM_NOTIFICATION_NEW";

    /**
     * An empty or null name is stored unchanged; any other name is Base64-encoded through
     * Base64Utils before it is stored.
     */
    public static void saveUserName(String userName) {
        if (TextUtils.isEmpty(userName)) {
            SPUtils.getInstance().put(SP_USERNAME, userName);
        } else {
            SPUtils.getInstance().put(SP_USERNAME, Base64Utils.encodeToString(userName));
        }
    }

    /**
     * Same scheme as saveUserName, stored under SP_PASSWORD.
     */
    public static void savePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            SPUtils.getInstance().put(SP_PASSWORD, password);
        } else {
            SPUtils.getInstance().put(SP_PASSWORD, Base64Utils.encodeToString(password));
        }
    }

    /**
     * Reads with a "" default and decodes through Base64Utils, so when nothing is stored the
     * decoder receives "".
     */
    public static String getSavedUserName() {
        String savedUserName = SPUtils.getInstance().getString(SP_USERNAME, "");
        return Base64Utils.decodeToString(savedUserName);

    }

    /**
     * Mirror of getSavedUserName for the password key.
     */
    public static String getSavedPassword() {
        String savedUserName = SPUtils.getInstance().getString(SP_PASSWORD, "");
        return Base64Utils.decodeToString(savedUserName);
    }

    /**
     * value空字符串 没勾选展示引导, true 勾选不展示
     *
     * @return value
     */
    public static String getHideGuide() {
        return SPUtils.getInstance().getString(SP_HIDE_GUIDE, "");
    }

    /**
     * @param hideGuide true 勾选不展示引导, false 没有勾选
     */
    public static void saveHideGuide(String hideGuide) {
        SPUtils.getInstance().put(SP_HIDE_GUIDE, hideGuide);
    }

    public static void saveAvatarUrl(String email, String avatarUrl) {
        // Avatars go in a separate private store named "user_avatar", keyed by the email itself,
        // so each account keeps its own URL.
        SPUtils.getInstance("user_avatar", Context.MODE_PRIVATE).put(email, avatarUrl);
    }

    public static String getAvatarUrl(String email) {
        return SPUtils.getInstance("user_avatar", Context.MODE_PRIVATE).getString(email);
    }

    public static boolean currentIsChinese() {
        int i = getCurrentLanguage();
        // Codes 1 (zh_CN) and 2 (any other Chinese locale) both count as Chinese.
        return i == 1 || i == 2;
    }

    /**
     * 0 en, 1 zh_CN, 2 zh_TW, 3 es, 4 it, 5 de, 6 fr
     */
    public static int getCurrentLanguage() {
        int language = 0;
        // Only the first locale in the system list is examined.
        LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(Utils.getApp().getResources().getConfiguration());
        Locale locale = localeListCompat.get(0);
        // The order matters: zh_CN is matched by prefix before the general "zh" language check, so
        // "zh_CN" gives 1 while "zh_TW" or "zh_HK" reach the next branch and give 2.
        if (locale.toString().startsWith(Locale.SIMPLIFIED_CHINESE.toString())) {
            language = 1;
        } else if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            language = 2;
        } else if (locale.toString().startsWith(Locale.ENGLISH.toString())) {
            language = 0;
        } else if (locale.toString().startsWith(new Locale("es").toString())) {
            language = 3;
        } else if (locale.toString().startsWith(Locale.ITALIAN.toString())) {
            language = 4;
        } else if (locale.toString().startsWith(Locale.GERMAN.toString())) {
            language = 5;
        } else if (locale.toString().startsWith(Locale.FRENCH.toString())) {
            language = 6;
        }
        return language;
    }

    /**
     * Maps the app code to the server's numbering, which orders the languages differently: en 0 to
     * "1", zh_CN 1 to "0", zh_TW 2 to "2", es 3 to "3", it 4 to "6", de 5 to "4", fr 6 to "5".
     */
    public static String transferServerLanguage() {
        String serverLanguage;
        switch (getCurrentLanguage()) {
            case 3:
                serverLanguage = "3";
                break;
            case 5:
                serverLanguage = "4";
                break;
            case 6:
                serverLanguage = "5";
                break;
            case 4:
                serverLanguage = "6";
                break;
            case 0:
                serverLanguage = "1";
                break;
            case 2:
                serverLanguage = "2";
                break;
            // The default label shares case 1, so any code outside 0 to 6 would also map to "0".
            default:
            case 1:
                serverLanguage = "0";
                break;
        }
        return serverLanguage;
    }

    /**
     * Produces a locale tag string rather than a number, and falls back to "en" for any code
     * outside the listed cases.
     */
    public static String transferTagLanguage() {
        String serverLanguage;
        switch (getCurrentLanguage()) {
            case 3:
                serverLanguage = "es";
                break;
            case 5:
                serverLanguage = "de";
                break;
            case 6:
                serverLanguage = "fr";
                break;
            case 4:
                serverLanguage = "it";
                break;
            case 1:
                serverLanguage = "zh_CN";
                break;
            case 2:
                serverLanguage = "zh_TW";
                break;
            default:
            case 0:
                serverLanguage = "en";
                break;
        }
        return serverLanguage;
    }

    /**
     * 选择的国家代码
     */
    public static String currentCountrySelectedCode() {
        return SPUtils.getInstance().getString(SP_REGION_COUNTRY_CODE);
    }

    /**
     * 选择的国家的电话代码
     */
    public static String currentCountrySelectedPhoneCode() {
        String phoneCode = SPUtils.getInstance().getString(SP_REGION_COUNTRY_PHONE_CODE);
        // Strips every "+", so a stored "+86" is returned as "86".
        phoneCode = phoneCode.replace("+", "");
        return phoneCode;
    }

    public static int currentRegionType() {
        // -1 means no region type has been saved yet.
        return SPUtils.getInstance().getInt(SP_REGION_TYPE, -1);
    }

    /**
     * 消息最新一条消息id
     *
     * @return 消息最新一条消息id
     */
    public static String getLastMsgId() {
        // "0" is returned before any message id has been stored.
        return SPUtils.getInstance().getString(SP_LAST_MSG_ID, "0");
    }

    public static void setLastMsgId(String msgId) {
        SPUtils.getInstance().put(SP_LAST_MSG_ID, msgId, true);
    }

    public static boolean isMsgHasNew() {
        return SPUtils.getInstance().getBoolean(SP_MSG_HAS_NEW, false);
    }

    public static void setMsgHasNew(boolean b) {
        SPUtils.getInstance().put(SP_MSG_HAS_NEW, b, true);
    }

    /**
     * Writes the code, the phone code and the type as three separate commits;
     * currentCountrySelectedCode, currentCountrySelectedPhoneCode and currentRegionType read them
     * back.
     */
    public static void saveCountrySelected2(ChooseCountryActivity.CountryBean selected, int type) {
        Log.d("dbg999", "saveCountrySelected: " + selected.getCode());
        SPUtils.getInstance().put(SP_REGION_COUNTRY_CODE, selected.getCode(), true);
        SPUtils.getInstance().put(SP_REGION_COUNTRY_PHONE_CODE, selected.getPhone_code(), true);
        SPUtils.getInstance().put(SP_REGION_TYPE, type, true);
    }

    /**
     * 获取 服务器位置设置
     */
    public static int getCustomServerLocation() {
        // Returns -1 when no location was ever set; the key is a literal shared with
        // setCustomServerLocation.
        return SPUtils.getInstance().getInt("server_location", -1);
    }

    public static void setCustomServerLocation(int location) {
        SPUtils.getInstance().put("server_location", location, true);
    }

    /**
     * 自己写的区域模型
     */
    public static void saveSelfRegionConf(Map<Integer, LarkAppConfig.OemConfigBean> map) {
        Gson gson = new Gson();
        // Gson writes the Integer map keys as JSON strings; the TypeToken in getSelfRegionConf
        // turns them back into Integer.
        String result = gson.toJson(map);
        SPUtils.getInstance().put("SelfRegionConf", result, true);
    }

    public static Map<Integer, LarkAppConfig.OemConfigBean> getSelfRegionConf() {
        String json = SPUtils.getInstance().getString("SelfRegionConf");
        Gson gson = new Gson();
        Map<Integer, LarkAppConfig.OemConfigBean> map = null;
        try {
            // Any parse failure is printed and swallowed; Gson returns null for empty input, so
            // both cases end in an empty HashMap and the method never returns null.
            map = gson.fromJson(json, new TypeToken<Map<Integer, LarkAppConfig.OemConfigBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    public static boolean isOemConfiged() {
        // True only when a current OEM config exists and its OEM id is non-empty.
        return null != LarkConfigManager.currentOemConfigBean && !TextUtils.isEmpty(LarkConfigManager.currentOemConfigBean.getOemId());
    }

    public static void saveDeviceList(String sp, String deviceListJson) {
        // Each sp name gets its own private store, and the same string is also used as the key
        // inside that store.
        SPUtils.getInstance(sp, Context.MODE_PRIVATE).put(sp, deviceListJson);
    }

    public static String getDeviceList(String sp) {
        return SPUtils.getInstance(sp, Context.MODE_PRIVATE).getString(sp);
    }

    public static boolean isNewNotificationFrom() {
        return SPUtils.getInstance().getBoolean(SP_FROM_NOTIFICATION_NEW, false);
    }

    public static void setNewNotificationFrom(boolean yes) {
        SPUtils.getInstance().put(SP_FROM_NOTIFICATION_NEW, yes, true);
    }

    public static boolean isAccountValidate(String userName) {
        boolean validate = true;
        // Emails pass at once; because isSupportPhone returns true, every other input is decided
        // by isMobilePhoneValidate.
        if (RegexUtils.isEmail(userName)) {
            return true;
        } else if (isSupportPhone()) {
            validate = isMobilePhoneValidate(userName);
        } else {
            validate = false;
        }
        return validate;
    }

    public static boolean isSupportPhone() {
        return true;
    }

    private static boolean isMobilePhoneValidate(String userName) {
        boolean verify = true;
        // The service location modulo 10 selects the rule: when it equals CHINA's value the exact
        // mobile regex applies, and any other region accepts any non-blank string. The check reads
        // currentOemConfigBean directly, so an OEM config must already be set (see isOemConfiged).
        if (LarkConfigManager.currentOemConfigBean.getServiceLocation() % 10 == LarkAppConfig.APPServiceLocation.CHINA.getIntegerValue()) {
            verify = RegexUtils.isMobileExact(userName);
        } else if (StringUtils.isTrimEmpty(userName)) {
            verify = false;
        }
        return verify;
    }

    /**
     * Decoded by getLoginType from the strings written by the record methods.
     */
    public static enum LOGIN_TYPE {
        EMAIL,
        PHONE,
        WECHAT
    }

    private final static String SP_LOGIN_TYPE = "SP_LOGIN_TYPE";

    public static void recordEmailSigned() {
        SPUtils.getInstance().put(SP_LOGIN_TYPE, "email");
    }

    public static void recordPhoneSigned() {
        SPUtils.getInstance().put(SP_LOGIN_TYPE, "phone");
    }

    public static void recordWechatSigned() {
        SPUtils.getInstance().put(SP_LOGIN_TYPE, "wechat");
    }

    /**
     * Each branch re-reads the preference, and a missing or unknown value falls back to EMAIL, the
     * same as "email".
     */
    public static LOGIN_TYPE getLoginType() {
        if ("email".equals(SPUtils.getInstance().getString(SP_LOGIN_TYPE))) {
            return LOGIN_TYPE.EMAIL;
        } else if ("wechat".equals(SPUtils.getInstance().getString(SP_LOGIN_TYPE))) {
            return LOGIN_TYPE.WECHAT;
        } else if ("phone".equals(SPUtils.getInstance().getString(SP_LOGIN_TYPE))) {
            return LOGIN_TYPE.PHONE;
        } else {
            return LOGIN_TYPE.EMAIL;
        }
    }
}
