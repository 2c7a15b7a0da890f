/*
 * Picks the app language and pushes it into Resources configurations. The language comes from a
 * saved preference, or else from a supported system default. wrap is the full path: it sets the
 * process-wide Locale and LocaleList defaults, updates the given context's resources and the
 * application resources, and returns a wrapper over a configuration context.
 * applyLocaleToResources applies the same update to a single Resources object with an explicit
 * code.
 */
package com.example.iptvplayerpro.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import java.util.Locale

object LocaleHelper {
    fun getSelectedLanguageCode(context: Context): String {
        val prefs = context.getSharedPreferences("IPTVPlayerProPrefs", Context.MODE_PRIVATE)
        val saved = prefs.getString("app_language", null)
        // A saved code is returned without validation. Only the system default is limited to the
        // five listed codes, so a device set to "it" gets "fr".
        if (saved != null && saved.isNotBlank()) return saved
        
        val defaultLang = Locale.getDefault().language
        return if (defaultLang in listOf("fr", "en", "es", "pt", "de")) defaultLang else "fr"
    }

    /**
     * Applique la locale directement aux Resources passées en paramètre.
     */
    fun applyLocaleToResources(res: Resources, languageCode: String) {
        val loc = Locale(languageCode)
        // Changes the defaults for the whole process, not only for res.
        Locale.setDefault(loc)
        val cfg = Configuration(res.configuration)
        cfg.setLocale(loc)
        val localeList = LocaleList(loc)
        LocaleList.setDefault(localeList)
        cfg.setLocales(localeList)
        @Suppress("DEPRECATION")
        res.updateConfiguration(cfg, res.displayMetrics)
    }

    fun wrap(context: Context): ContextWrapper {
        val langCode = getSelectedLanguageCode(context)
        val locale = Locale(langCode)
        Locale.setDefault(locale)

        val res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        val localeList = LocaleList(locale)
        LocaleList.setDefault(localeList)
        config.setLocales(localeList)
        @Suppress("DEPRECATION")
        res.updateConfiguration(config, res.displayMetrics)

        // The application resources are updated as well, so code that loads strings through the
        // application context sees the same language.
        context.applicationContext?.resources?.let { appRes ->
            @Suppress("DEPRECATION")
            appRes.updateConfiguration(config, appRes.displayMetrics)
        }

        // The returned wrapper sits on a new configuration context built from the same config,
        // independent of the in-place updates above.
        return ContextWrapper(context.createConfigurationContext(config))
    }
}
