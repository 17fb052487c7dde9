package com.tencent.mtt.external.celltick.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.mtt.MttApplication;

import java.util.Locale;

/**
 * The app's display language. The user's choice ("lang_REGION", e.g. "en_US") is kept in the
 * "locale_settings" preferences and applied to each context's resources; without a choice the
 * device's locale is used.
 */
public class LocaleManager {
    private static final String PREFS = "locale_settings";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    private static LocaleManager sInstance;

    /** The device's locale, read before the app changed the default. */
    private final Locale systemLocale;

    private LocaleManager() {
        systemLocale = Locale.getDefault();
    }

    public static synchronized LocaleManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocaleManager();
        }
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        return MttApplication.sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The chosen locale, or the device's when none was chosen. */
    private Locale getChosenLocale() {
        if (MttApplication.sContext == null) {
            return systemLocale;
        }
        SharedPreferences prefs = getPrefs();
        String language = prefs.getString(KEY_LANGUAGE, null);
        if (TextUtils.isEmpty(language)) {
            return systemLocale;
        }
        return new Locale(language, prefs.getString(KEY_COUNTRY, ""));
    }

    private static String toCode(Locale locale) {
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    /** Makes the chosen locale the default and the locale of the context's resources. */
    public void applyLocale(Context context) {
        if (context == null) {
            return;
        }
        Locale locale = getChosenLocale();
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        if (!locale.equals(config.locale)) {
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /** Stores the user's choice; it takes effect at the next applyLocale (the app restarts). */
    public void setLocale(String language, String country) {
        getPrefs().edit().putString(KEY_LANGUAGE, language).putString(KEY_COUNTRY, country).commit();
    }

    /** The device's locale as "lang_REGION". */
    public String getSystemLocale() {
        return toCode(systemLocale);
    }

    /** The locale in use as "lang_REGION". */
    public String getCurrentLocale() {
        return toCode(getChosenLocale());
    }

    /** The language part of the locale in use, e.g. "en". */
    public String getLanguageCode() {
        return getChosenLocale().getLanguage();
    }
}
