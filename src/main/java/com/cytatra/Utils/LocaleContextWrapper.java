/*
 * Builds a context whose resources resolve in the shared static locale; the API level decides how
 * that locale is applied.
 */
package com.cytatra.Utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    /**
     * Shared by every wrap; set it before calling wrapWithLocale.
     */
    public static Locale locale = Locale.ENGLISH;

    protected LocaleContextWrapper() {
        super(null);
    }

    public static ContextWrapper wrapWithLocale(Context context) {
        Context localizedContext = context;
        Configuration configuration = localizedContext.getResources().getConfiguration();
        // From Android N the default LocaleList is also replaced for the whole process; on KitKat
        // to M only the configuration changes, and below KitKat the context is wrapped unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            localizedContext = localizedContext.createConfigurationContext(configuration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            configuration.setLocale(locale);
            localizedContext = localizedContext.createConfigurationContext(configuration);
        }
        return new ContextWrapper(localizedContext);
    }
}
