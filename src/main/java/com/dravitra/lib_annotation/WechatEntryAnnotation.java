package com.dravitra.lib_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the WeChat entry activity that WeChat calls back: {@code <packaeName>.wxapi.WXEntryActivity},
 * extending {@code superClass}. The activity is written by hand in that package
 * (com.ChinaUnicom.YanFei.app.wxapi.WXEntryActivity); no processor runs.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface WechatEntryAnnotation {

    /**
     * The application id, the package WeChat looks in.
     */
    String packaeName();

    /**
     * The activity that handles the callback.
     */
    Class<?> superClass();
}
