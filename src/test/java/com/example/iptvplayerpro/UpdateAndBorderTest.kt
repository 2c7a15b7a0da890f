/*
 * Checks that a visible RgbBorderOverlay sits on top of an activity's decor view while
 * PrefManager.rgbBorderEnabled is set. Also drives UpdateChecker against a MockWebServer that
 * serves /version.json and a 300,000-byte /app.apk. setUp points UpdateChecker.checkUrl at that
 * server before any check, and tearDown sets it back to null. Each update test publishes JSON
 * through published, or clears version to make the server fail. It then waits on Robolectric's
 * latest dialog or toast. The install test pauses and resumes the activity to follow the path from
 * the permission screen back to the installer.
 */
package com.example.iptvplayerpro

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.UpdateChecker
import com.example.iptvplayerpro.views.RgbBorderOverlay
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The RGB border over every screen and the update check. */
@RunWith(RobolectricTestRunner::class)
class UpdateAndBorderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /** What the update server publishes at /version.json. */
    private var version: String? = null

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // /version.json gives 500 while version is null. The APK body is indexes 0 to 299,999,
            // each truncated to a byte, so its full length can be checked on disk.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/version.json" -> version?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(500)
                "/app.apk" -> MockResponse().setBody(Buffer().write(ByteArray(300_000) { it.toByte() }))
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // Set before any check, so UpdateChecker asks this server rather than its usual address.
        UpdateChecker.checkUrl = server.url("/version.json").toString()
    }

    @After
    fun tearDown() {
        UpdateChecker.checkUrl = null
        server.shutdown()
    }

    private fun published(code: Int) {
        // The APK URL points back at this server, so the download stays local. versionName is
        // 2.<code>, for example published(2) gives 2.2.
        version = """{"versionCode":$code,"versionName":"2.$code","apkUrl":"${server.url("/app.apk")}","notes":"Faster zapping"}"""
    }

    /**
     * Only direct children of the decor view count. singleOrNull gives null when no overlay is
     * visible, and also when more than one is.
     */
    private fun border(a: Activity): RgbBorderOverlay? {
        val decor = a.window.decorView as ViewGroup
        return (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<RgbBorderOverlay>()
            .singleOrNull { it.visibility == View.VISIBLE }
    }

    @Test
    fun borderShowsOverScreensWhileEnabled() {
        // The border is off by default, so the first screen shows none.
        assertNull(border(Robolectric.buildActivity(AboutActivity::class.java).setup().get()))
        PrefManager.rgbBorderEnabled = true
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val decor = about.window.decorView as ViewGroup
        // Identity with the last child means the border is the topmost view.
        assertTrue(border(about) === decor.getChildAt(decor.childCount - 1)) // on top

        // The dashboard's RGB button turns it off and on again.
        val panel = TestPanel()
        try {
            panel.login()
            app.getSharedPreferences("iptv_guide_prefs", Context.MODE_PRIVATE).edit().putBoolean("guide_shown", true).commit()
            val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
            val button = main.findViewById<View>(R.id.ivRgbToggle)
            assertTrue(border(main) != null)
            button.performClick()
            // The button writes the preference as well as hiding the overlay.
            assertEquals(false, PrefManager.rgbBorderEnabled)
            assertNull(border(main))
            button.performClick()
            assertTrue(border(main) != null)
        } finally {
            panel.close()
        }
    }

    @Test
    fun manualCheckShowsNewerVersionOrSaysUpToDate() {
        val a = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // 2 is above the installed code, so a dialog is expected rather than a toast.
        published(2)
        UpdateChecker.checkForUpdates(a, true)
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        // The title is the string resource formatted with versionName, here 2.2.
        assertEquals(a.getString(R.string.update_available_title, "2.2"), dialog.findViewById<TextView>(R.id.tvUpdateTitle).text.toString())
        assertEquals("Faster zapping", dialog.findViewById<TextView>(R.id.tvUpdateNotes).text.toString())
        dialog.findViewById<View>(R.id.btnUpdateLater).performClick()

        published(1) // the installed versionCode
        UpdateChecker.checkForUpdates(a, true)
        // An equal code counts as up to date and only gives a toast.
        assertTrue(settleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.update_up_to_date) })

        version = null // the server fails
        UpdateChecker.checkForUpdates(a, true)
        assertTrue(settleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.update_check_failed) })
        // The latest dialog is still the one closed by Later, so the failed check left no dialog
        // showing.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun updateNowDownloadsAndInstallsOnceInstallsAreAllowed() {
        // The controller is kept so the activity can be paused and resumed later.
        val c = Robolectric.buildActivity(AboutActivity::class.java).setup()
        val a = c.get()
        published(2)
        UpdateChecker.checkForUpdates(a, true)
        assertTrue(settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnUpdateNow).performClick()

        // Installs not yet allowed: the system screen for it opens and the APK waits.
        var started: Intent? = null
        // The download finishes off the main thread, so the wait polls until the activity starts
        // something and captures that intent.
        assertTrue(settleUntil(10_000) { shadowOf(a).nextStartedActivity?.also { started = it } != null })
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started!!.action)
        // After the download, the bar shows 100 and all 300,000 bytes are stored under
        // filesDir/updates.
        assertEquals(100, dialog.findViewById<ProgressBar>(R.id.pbUpdateDownload).progress)
        assertEquals(300_000L, java.io.File(a.filesDir, "updates/update.apk").length())

        // Back with the permission granted, the resume hands the APK to the installer, once.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        c.pause().resume()
        val install = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed over through a content URI of the app's own authority, not through a
        // file path.
        assertEquals("content://com.example.iptvplayerpro.updates/updates/update.apk", install.data.toString())
        c.pause().resume()
        // A second resume starts nothing: the first resume used up the pending install.
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
