package com.ralrobex.champions.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's language. The code is a language tag as UIUtil.getLangCode gives it ("de",
 * "zh-TW"); the caller stores it under "languageCode" and restarts the screen.
 */
public class LocaleHelper {

    public static void setLocale(Context context, String language) {
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
