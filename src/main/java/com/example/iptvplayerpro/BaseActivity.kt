/*
 * Base activity that keeps resource locales matched to PrefManager.appLanguage, or to
 * LocaleHelper's selection when none is saved. It re-applies the locale at attach, onCreate,
 * setContentView, getResources and onResume. It also draws content edge to edge, padding it by the
 * system bar insets. On every resume it shows, restyles or hides an optional RgbBorderOverlay laid
 * over the window. A flag that is cleared on resume drops repeated navigation requests.
 */
package com.example.iptvplayerpro

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.example.iptvplayerpro.utils.LocaleHelper
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.UpdateChecker
import com.example.iptvplayerpro.views.RgbBorderOverlay

open class BaseActivity : AppCompatActivity() {
    /**
     * Set by safeStartActivity and cleared in onResume, so any launches requested between one
     * start and this activity's next resume are dropped.
     */
    private var isNavigating = false
    /**
     * Created on the first resume where the border is enabled, then reused. When the border is
     * disabled it is hidden, not removed. The insets listener also feeds it the bar sizes.
     */
    private var rgbBorderView: RgbBorderOverlay? = null
    /**
     * Starts null, so the first getResources call always applies the locale, even when the
     * configuration already shows the chosen language.
     */
    private var lastAppliedLanguage: String? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    /**
     * Runs on every resource lookup but only re-applies when something differs. For example, with
     * a configuration locale of "en" and appLang "fr", it applies "fr" once and records it. Later
     * calls see both values match and skip the work.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        try {
            val appLang = PrefManager.appLanguage ?: LocaleHelper.getSelectedLanguageCode(this)
            val currentLocale = res.configuration.locales[0]
            // Re-apply configuration if language changed or if it's out of sync
            if (currentLocale?.language != appLang || lastAppliedLanguage != appLang) {
                lastAppliedLanguage = appLang
                LocaleHelper.applyLocaleToResources(res, appLang)
            }
        } catch (e: Exception) { }
        return res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enforce locale immediately before super.onCreate
        val lang = PrefManager.appLanguage ?: LocaleHelper.getSelectedLanguageCode(this)
        // Calls super.getResources() so the override's lastAppliedLanguage bookkeeping is
        // bypassed. The application context's resources get the same locale, so strings loaded
        // through either context agree.
        LocaleHelper.applyLocaleToResources(super.getResources(), lang)
        applicationContext?.resources?.let { LocaleHelper.applyLocaleToResources(it, lang) }
        
        super.onCreate(savedInstanceState)
    }

    /**
     * Covers only the layout-id overload. The locale is applied before inflation so inflated
     * strings use it. Insets are wired afterwards, once android.R.id.content holds the layout.
     */
    override fun setContentView(layoutResId: Int) {
        val lang = PrefManager.appLanguage ?: LocaleHelper.getSelectedLanguageCode(this)
        // Enforce locale right before inflation
        LocaleHelper.applyLocaleToResources(super.getResources(), lang)
        super.setContentView(layoutResId)
        applySystemWindowInsets()
    }

    private fun applySystemWindowInsets() {
        // Lets content draw behind the system bars. The listener then pads the content view by
        // each bar's size; for example, a 24px status bar gives 24px of top padding. Returning
        // CONSUMED stops child views from receiving the same insets and padding themselves again.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val contentView = findViewById<ViewGroup>(android.R.id.content) ?: return
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(
                left = systemBars.left,
                top = systemBars.top,
                right = systemBars.right,
                bottom = systemBars.bottom
            )
            // Also pass insets to the RgbBorderOverlay for accurate border positioning
            rgbBorderView?.setInsets(
                systemBars.left, systemBars.top,
                systemBars.right, systemBars.bottom
            )
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Starts the activity unless a navigation is already in progress;
     * repeated requests are ignored until the activity resumes.
     */
    protected fun safeStartActivity(intent: Intent) {
        if (isNavigating) return
        isNavigating = true
        startActivity(intent)
    }

    override fun onResume() {
        val lang = PrefManager.appLanguage ?: LocaleHelper.getSelectedLanguageCode(this)
        // Re-apply locale when activity resumes
        LocaleHelper.applyLocaleToResources(super.getResources(), lang)
        // The locale is applied before super.onResume so views refreshed during resume pick it up.
        super.onResume()
        isNavigating = false
        setupRgbBorder()
        // Install a pending APK if any
        UpdateChecker.checkAndInstallPendingApk(this)
    }

    private fun setupRgbBorder() {
        // If the decor view is not a FrameLayout, the border step is skipped entirely.
        val decorView = window.decorView as? FrameLayout ?: return
        val enabled = PrefManager.rgbBorderEnabled

        if (enabled) {
            // Create view lazily if needed
            if (rgbBorderView == null) {
                rgbBorderView = RgbBorderOverlay(this).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.FILL
                    )
                    isClickable = false
                    isFocusable = false
                }
                // Adding it to the decor view makes it cover the whole window, bar areas included,
                // above the content. Because it is neither clickable nor focusable, touches and
                // focus reach the content underneath.
                decorView.addView(rgbBorderView)
            }

            // Style, speed and thickness are re-read from PrefManager on every call, so changed
            // settings take effect. bringToFront keeps the overlay above views added to the decor
            // view later.
            rgbBorderView?.apply {
                setStyle(PrefManager.rgbBorderStyle)
                setSpeed(PrefManager.rgbBorderSpeed)
                setThickness(PrefManager.rgbBorderThickness)
                visibility = View.VISIBLE
                bringToFront()
            }
        } else {
            // GONE keeps the view attached so a later enable can reuse it.
            rgbBorderView?.visibility = View.GONE
        }
    }

    /**
     * Lets callers apply border preferences immediately instead of waiting for the next onResume.
     */
    fun refreshRgbBorder() {
        setupRgbBorder()
    }
}
