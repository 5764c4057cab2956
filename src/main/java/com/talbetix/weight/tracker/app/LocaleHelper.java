package com.talbetix.weight.tracker.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language code ("en", "de", ...) to a context.
 */
public class LocaleHelper {

    /**
     * The given context's resources are updated in place, so callers that drop the result still
     * see the language. The returned context is configured for it, for attachBaseContext.
     */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context.createConfigurationContext(configuration);
    }
}
