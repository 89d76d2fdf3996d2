/*
 * Stores the SDK's chosen language in the SDK preferences and applies it to resources.
 * setNewLocale normalises the language, saves it and updates the application's resources and the
 * given context's resources. setLocale reads the saved value back, so that pages created later get
 * the language when it is applied in attachBaseContext.
 */
package com.allenix.facelib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * SDK多语言：zh、en、km、my，其它按 en。选中的语言保存后，SDK页面在 attachBaseContext 中应用。
 */
public class LocaleManager {
    private static final String KEY = "sdk_locale";
    private static final LocaleManager sInstance = new LocaleManager();

    public static LocaleManager getInstance() {
        return sInstance;
    }

    /**
     * Saves the language and applies it to the context's resources and the application's.
     */
    public Context setNewLocale(Context context, String language) {
        // Any other code, null included, is replaced by "en", so this method only ever stores one
        // of the four supported codes.
        if (!("zh".equals(language) || "en".equals(language) || "km".equals(language) || "my".equals(language))) {
            language = "en";
        }
        SharedPreferencesUtils.setParam(context, KEY, language);
        // Updating the application context as well means resources read through it also use the
        // new language, not only those read through the returned context.
        updateResources(context.getApplicationContext(), language);
        return updateResources(context, language);
    }

    public String getLanguage(Context context) {
        // A stored empty string falls back to "en" in the same way as a missing key.
        String language = (String) SharedPreferencesUtils.getParam(context, KEY, "en");
        return TextUtils.isEmpty(language) ? "en" : language;
    }

    /**
     * For attachBaseContext: the base context with the saved language.
     */
    public Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    private Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // The passed context's resources are changed in place and a separate configuration context
        // is returned. Callers of setLocale pass that returned context on as the base for the
        // language to take effect.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
