/*
 * Holds app-wide constant values: feedback page URLs, service identifiers, a password rule and the
 * path prefix for bundled HTML assets. The password rule needs 8 to 16 characters with at least
 * one digit, one uppercase and one lowercase letter, so "Abcdefg1" passes and "abcdefg1" fails.
 */
package com.dravitra.larkapp.common;

import com.peltebex.larkcore.LarkCoreController;

public class Constants {

    /**
     * 新手引导版本标识号
     */
    public static final int GUIDE_UPDATE_FLAG = 20190916;

    /**
     * Built once when the class is initialised, so whatever getH5ServerUrl returns at that moment
     * stays fixed for both feedback URLs.
     */
    public static final String sFEEDBACK_PAGE_URL = LarkCoreController.getH5ServerUrl() + "/feedback.html#/";

    public static final String sFEEDBACK_REPLY_BOX_PAGE_URL = LarkCoreController.getH5ServerUrl() + "/feedback.html#/reply-box/equip";

    public final static String sGOOGLE_SERVER_CODE = "YOUR_GOOGLE_SERVER_CLIENT_ID";

    // 微信 APP_ID
    public final static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    //  密码的正则验证表达式
    public static final String PASSWORD_PATTERN = "^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{8,16}$";

    // Bugly 的 app Id
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    // h5的资源存放位置，在项目assets目录
    // sH5ResourcePathPrefix + 文件名   显示该文件内容
    public static final String sH5ResourceName = "Html5_Lark_Public";
    /**
     * Ends with a slash, so callers append a bare file name without a leading slash.
     */
    public static final String sH5ResourcePathPrefix = "file:///android_asset/" + sH5ResourceName + "/";

}
