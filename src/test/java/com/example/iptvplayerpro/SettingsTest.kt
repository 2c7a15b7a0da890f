/*
 * Exercises SettingsActivity after setUp logs in to the panel and stores French as the language
 * and mobile as the device type. Each test works through the activity's views and then checks
 * PrefManager, the latest toast, dialogs, or the next started activity. The tests cover storage of
 * every switch, the parental PIN rules, restarting in a chosen language, and clearing the EPG
 * cache and Glide's memory and disk caches.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Settings with a panel profile logged in, in the French the app starts in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var panel: TestPanel

    @Before
    fun setUp() {
        panel = TestPanel()
        panel.login()
        // The language is set before any screen opens, so strings are resolved in French until the
        // language test switches to English.
        PrefManager.appLanguage = "fr"
        PrefManager.deviceType = "mobile"
    }

    @After
    fun tearDown() = panel.close()

    private fun open(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java, Intent()).setup().get()

    @Test
    fun eachSwitchIsStored() {
        val a = open()
        // Each switch id maps to a getter for its stored value. The loop checks that every switch
        // starts matching its pref and that one click flips the stored value.
        val prefs = mapOf<Int, () -> Boolean>(
            R.id.switchTimeFormat to { PrefManager.use24HourFormat },
            R.id.switchAutoLiveTv to { PrefManager.autoStartLiveTv },
            R.id.switchResumeLastChannel to { PrefManager.autoResumeLastChannel },
            R.id.switchAdis to { PrefManager.adisEnabled },
            R.id.switchHwDecoder to { PrefManager.useHardwareDecoder },
            R.id.switchDeinterlace to { PrefManager.useDeinterlace },
            R.id.switchRgbBorder to { PrefManager.rgbBorderEnabled })
        for ((id, stored) in prefs) {
            val sw = a.findViewById<SwitchMaterial>(id)
            val before = stored()
            assertEquals(before, sw.isChecked)
            sw.performClick()
            // The failure message names the switch's resource entry, so a failing switch can be
            // identified.
            assertEquals("switch ${a.resources.getResourceEntryName(id)}", !before, stored())
        }
        // The auto-start switch shows or hides its resume row; the decoder row toggles its switch.
        assertEquals(if (PrefManager.autoStartLiveTv) View.VISIBLE else View.GONE, a.findViewById<View>(R.id.llResumeLast).visibility)
        val hw = PrefManager.useHardwareDecoder
        // A click on the whole decoder row flips the stored value just as the switch does.
        a.findViewById<View>(R.id.llHwDecoder).performClick()
        assertEquals(!hw, PrefManager.useHardwareDecoder)
        // A new screen shows what was stored.
        val b = open()
        // A second instance must read every flipped value back from storage.
        for ((id, stored) in prefs) assertEquals(stored(), b.findViewById<SwitchMaterial>(id).isChecked)
    }

    @Test
    fun parentalPinTooShortIsRefusedAndEmptyClearsIt() {
        val a = open()
        val label = a.findViewById<TextView>(R.id.tvPinText)
        // Each call opens the PIN dialog anew, fills and saves it, and returns that dialog for
        // checks.
        fun enter(pin: String): android.app.Dialog {
            a.findViewById<View>(R.id.llSetPin).performClick()
            val d = ShadowDialog.getLatestDialog()
            d.findViewById<EditText>(R.id.etPinInput).setText(pin)
            d.findViewById<View>(R.id.btnPinSave).performClick()
            return d
        }
        // Three digits are refused: no PIN is stored and the dialog stays open, so the test
        // dismisses it itself.
        val short = enter("123")
        assertEquals(a.getString(R.string.pin_too_short), ShadowToast.getTextOfLatestToast())
        assertNull(PrefManager.parentalPin)
        assertTrue(short.isShowing)
        short.dismiss()

        // Four digits are accepted, the dialog closes, and the label changes to modify_pin.
        assertFalse(enter("1234").isShowing)
        assertEquals("1234", PrefManager.parentalPin)
        assertEquals(a.getString(R.string.modify_pin), label.text.toString())

        // Saving empty input clears the PIN and returns the label to configure_pin.
        enter("")
        assertNull(PrefManager.parentalPin)
        assertEquals(a.getString(R.string.parental_pin_disabled), ShadowToast.getTextOfLatestToast())
        assertEquals(a.getString(R.string.configure_pin), label.text.toString())
    }

    @Test
    fun languageChoiceRestartsInThatLanguage() {
        val a = open()
        assertEquals("Changer de langue", a.getString(R.string.setting_change_lang))
        a.findViewById<View>(R.id.llLanguage).performClick()
        val options = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.llOptionsContainer)
        // In the options list, the second child is the English option.
        options.getChildAt(1).performClick() // English
        assertEquals("en", PrefManager.appLanguage)
        assertTrue(a.isFinishing)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component?.className)
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Building a new activity from the started intent shows whether the English resources are
        // now in use.
        val restarted = Robolectric.buildActivity(SettingsActivity::class.java, next).setup().get()
        val texts = screenTexts(restarted)
        assertTrue(texts.toString(), "Change language" in texts)
        assertTrue(texts.toString(), "English" in texts)
    }

    @Test
    fun clearCachesEmptyEpgAndImageCaches() {
        Glide.tearDown() // Glide is a singleton: let it start from this test's app and its cache folder
        val a = open()
        // The EPG for stream 101 is fetched from the panel first, so there is a cached entry to
        // clear.
        runBlocking { StreamRepository.getShortEpgForStream(a, 101) }
        assertNotNull(StreamRepository.getCachedEpg(101))
        a.findViewById<View>(R.id.llClearCacheEpg).performClick()
        assertNull(StreamRepository.getCachedEpg(101))
        assertEquals(a.getString(R.string.epg_cache_cleared), ShadowToast.getTextOfLatestToast())

        // A bitmap in Glide's pool and an image in its disk cache folder are gone after the clear.
        val pool = Glide.get(a).bitmapPool as LruBitmapPool
        // An 8 by 8 bitmap is put in the pool so that its size is above zero before the clear.
        pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        assertTrue(pool.currentSize > 0)
        // A file is written into Glide's disk cache folder under cacheDir to stand for a cached
        // image.
        val cached = File(a.cacheDir, "image_manager_disk_cache/poster.0").apply { parentFile!!.mkdirs(); writeText("img") }
        a.findViewById<View>(R.id.llClearCacheImages).performClick()
        assertEquals(a.getString(R.string.image_cache_cleared), ShadowToast.getTextOfLatestToast())
        // The memory pool must be empty right after the click. The disk file is only waited for,
        // since its removal may finish later.
        assertEquals(0L, pool.currentSize)
        assertTrue(settleUntil { !cached.exists() })
    }
}
