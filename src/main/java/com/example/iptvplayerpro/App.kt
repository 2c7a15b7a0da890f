/*
 * Sets up process-wide state when the application starts. The preference, favorites, activation
 * and playlist-sync helpers are initialized with the application context. Night mode is then
 * forced, and the saved language becomes the app locale. PrefManager must be initialized first
 * because the final step reads PrefManager.appLanguage.
 */
package com.example.iptvplayerpro

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.example.iptvplayerpro.utils.ActivationManager
import com.example.iptvplayerpro.utils.FavoritesManager
import com.example.iptvplayerpro.utils.PlaylistSyncManager
import com.example.iptvplayerpro.utils.PrefManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Initialize app-wide preferences
        PrefManager.init(this)
        // Initialize favorites manager
        FavoritesManager.init(this)
        
        // Initialize activation manager
        ActivationManager.init(this)
        
        // Initialize playlist synchronization
        PlaylistSyncManager.init(this)
        
        // Enforce dark mode globally
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

        // Apply global locale
        val lang = PrefManager.appLanguage ?: "fr"
        // With no saved language, the "fr" tag is used. The stored string is passed to
        // forLanguageTags exactly as saved.
        val locales = LocaleListCompat.forLanguageTags(lang)
        AppCompatDelegate.setApplicationLocales(locales)
    }
}
