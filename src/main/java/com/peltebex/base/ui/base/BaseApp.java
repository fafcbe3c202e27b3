package com.peltebex.base.ui.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Base application: keeps the language that the user chose and applies it to a context.
 */
public class BaseApp extends Application {

    private static final String PREFS = "base_app";
    private static final String KEY_LANGUAGE = "language";

    /**
     * Stores the language the user chose (a locale tag such as "zh-CN" or "en"); applyLanguage
     * applies it.
     */
    public void setLanguage(String tag) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, tag).apply();
    }

    /**
     * Applies the chosen language (a locale tag) to the context's resources; with none chosen the
     * system's language stays.
     */
    @SuppressWarnings("deprecation")
    public void applyLanguage(Context context) {
        String tag = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        if (tag == null) {
            return;
        }
        Locale locale = Locale.forLanguageTag(tag);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
