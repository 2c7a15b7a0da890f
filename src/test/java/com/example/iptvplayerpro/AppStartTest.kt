/*
 * Follows the start routing from the manifest's launch intent. splashNext builds SplashActivity
 * with that intent, settles for 2000 ms and returns the intent it started. Each test sets
 * PrefManager, ActivationManager or Firestore state beforehand and checks which screen comes next.
 * tearDown deletes the device's Firestore document so a trial start stored there does not leak
 * into later tests.
 */
package com.example.iptvplayerpro

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import com.example.iptvplayerpro.models.Profile
import com.example.iptvplayerpro.utils.ActivationManager
import com.example.iptvplayerpro.utils.PrefManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/**
 * The app's start: the launcher activity named by the manifest, on this install, followed through
 * its routing. Run alone (see README) it prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24L * 3600 * 1000

    private fun start(): android.app.Activity {
        // The !! fails the test when the manifest declares no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = followRouting(launcher)
        println("Screen: ${screen.javaClass.name}")
        screenTexts(screen).forEach { println("  $it") }
        return screen
    }

    /** Starts SplashActivity as the launcher does and returns the screen it hands on to. */
    private fun splashNext(): Intent {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        settle(2000)
        // Returns null if the splash has not started anything by then, and the callers' !! then
        // fails.
        return shadowOf(splash).nextStartedActivity
    }

    /**
     * Resolves a string for one locale through a configuration context, leaving the app's own
     * locale unchanged.
     */
    private fun text(lang: String, id: Int): String =
        app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(Locale(lang)) }).getString(id)

    /**
     * The document keyed by this install's device id, which tests both write and delete.
     */
    private fun deviceDoc() = FirebaseFirestore.getInstance().collection("devices").document(ActivationManager.getDeviceId())

    @After
    fun tearDown() {
        settle(300)
        deviceDoc().delete()
    }

    @Test
    fun freshInstallLandsOnLanguageSelection() {
        // With no stored choices, the first screen is language selection.
        assertEquals(LanguageSelectionActivity::class.java, start().javaClass)
    }

    @Test
    fun storedChoicesRouteOnward() {
        // With only a language stored, the next step is choosing the device type.
        PrefManager.appLanguage = "en"
        assertEquals(DeviceTypeActivity::class.java.name, splashNext().component!!.className)

        PrefManager.deviceType = "tv"
        PrefManager.isDeviceTypeSet = true
        // An auto-login id that matches no stored profile leads to profile selection, not to the
        // main screen.
        PrefManager.autoLoginProfileId = "deleted-profile"
        assertEquals(ProfileSelectionActivity::class.java.name, splashNext().component!!.className)

        val profile = Profile(name = "Home", serverUrl = "http://127.0.0.1:1", username = "u", password = "p",
            accountStatus = "Active", expDateTimestamp = "", maxConnections = "1", lastRefreshDate = 0L, createdAtTimestamp = "")
        PrefManager.addProfile(profile)
        // An id that matches a stored profile goes straight to the main screen and makes that
        // profile current.
        PrefManager.autoLoginProfileId = profile.id
        assertEquals(MainActivity::class.java.name, splashNext().component!!.className)
        assertEquals(profile.id, PrefManager.currentProfileId)
    }

    @Test
    fun trialOverWithoutActivationLocksOnActivation() {
        PrefManager.appLanguage = "en"
        PrefManager.isDeviceTypeSet = true
        // With the first launch 11 days ago and no activation, the splash routes to activation.
        ActivationManager.setFirstLaunchTime(System.currentTimeMillis() - 11 * day)
        val next = splashNext()
        assertEquals(ActivationActivity::class.java.name, next.component!!.className)

        val activation = Robolectric.buildActivity(ActivationActivity::class.java, next).setup().get()
        settle()
        // The trial button is hidden; back only shows a toast, and the screen does not finish.
        assertEquals(View.GONE, activation.findViewById<View>(R.id.btnContinueTrial).visibility)
        assertTrue(activation.findViewById<TextView>(R.id.tvSubtitle).text.contains(activation.getString(R.string.activation_status_expired)))
        @Suppress("DEPRECATION") activation.onBackPressed()
        assertEquals(activation.getString(R.string.please_activate_app), ShadowToast.getTextOfLatestToast())
        assertFalse(activation.isFinishing)
    }

    @Test
    fun deviceRecordOfAnEarlierInstallKeepsItsTrialStart() {
        PrefManager.appLanguage = "en"
        PrefManager.isDeviceTypeSet = true
        // The local first launch is recent, but the device document's first-seen time of 11 days
        // ago must still send the splash to activation.
        deviceDoc().set(mapOf("firstSeenTimestamp" to System.currentTimeMillis() - 11 * day), SetOptions.merge())
        assertEquals(ActivationActivity::class.java.name, splashNext().component!!.className)
    }

    @Test
    fun languageThenDeviceTypeLeadsToProfilesInTheChosenLanguage() {
        // Opens language selection, clicks one language button, and builds the device-type screen
        // from the intent that was started.
        fun choose(button: Int): DeviceTypeActivity {
            val languages = Robolectric.buildActivity(LanguageSelectionActivity::class.java).setup().get()
            settle(500)
            languages.findViewById<View>(button).performClick()
            return Robolectric.buildActivity(DeviceTypeActivity::class.java, shadowOf(languages).nextStartedActivity).setup().get()
        }
        val german = text("de", R.string.label_device_title)
        val english = text("en", R.string.label_device_title)
        // If both translations were equal, the text checks below could not tell the languages
        // apart.
        assertNotEquals(german, english)

        var screen = choose(R.id.btnGerman)
        assertTrue(screenTexts(screen).contains(german))
        // Back from device type returns to language selection.
        screen.findViewById<View>(R.id.btnBack).performClick()
        assertEquals(LanguageSelectionActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        screen = choose(R.id.btnEnglish)
        assertTrue(screenTexts(screen).contains(english))
        // Choosing TV stores "tv" as the device type and goes on to profiles, with English still
        // stored as the language.
        screen.findViewById<View>(R.id.cardTv).performClick()
        assertEquals(ProfileSelectionActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals("tv", PrefManager.deviceType)
        assertEquals("en", PrefManager.appLanguage)
    }
}
