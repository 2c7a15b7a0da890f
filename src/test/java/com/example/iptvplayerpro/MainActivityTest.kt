/*
 * Checks the dashboard with a TestPanel profile logged in: the status label, the navigation cards,
 * auto-start, voice search, the account refresh and the content counts. setUp marks the guide as
 * shown and points UpdateChecker at a refused address, so no extra activity or prompt gets in the
 * way of what tests read from nextStartedActivity. tearDown restores the URL, resets the speech
 * shadow and closes the panel. Tests build MainActivity through dashboard and inspect started
 * intents, views and PrefManager values, sometimes pausing and resuming so the screen repaints
 * from stored values.
 */
package com.example.iptvplayerpro

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.iptvplayerpro.utils.ActivationManager
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.UpdateChecker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The dashboard (MainActivity) with a panel profile logged in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var panel: TestPanel

    @Before
    fun setUp() {
        panel = TestPanel()
        panel.login()
        // Not the first launch: the one-time jump to the profile list stays out of the way.
        app.getSharedPreferences("iptv_guide_prefs", Context.MODE_PRIVATE).edit().putBoolean("guide_shown", true).commit()
        // Port 1 on localhost refuses the connection, so the check fails at once.
        UpdateChecker.checkUrl = "http://127.0.0.1:1/version.json" // refused: the silent start check stays quiet
    }

    @After
    fun tearDown() {
        UpdateChecker.checkUrl = null
        ShadowSpeechRecognizer.reset()
        panel.close()
    }

    /**
     * Returns the controller rather than the activity, so tests can pause, resume or recreate it.
     */
    private fun dashboard(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun trialLabelAndEachCardOpensItsScreen() {
        val c = dashboard()
        val a = c.get()
        // A fresh install is in trial: the label joins the trial status with the days-left string
        // for 10.
        assertEquals(a.getString(R.string.app_status_trial) + a.getString(R.string.trial_days_left, 10), a.text(R.id.tvAppStatus))

        val cards = listOf(
            R.id.cardLiveTv to Pair(CategoryListActivity::class.java, "live"),
            R.id.cardMovies to Pair(VodCatalogActivity::class.java, "vod"),
            R.id.cardSeries to Pair(VodCatalogActivity::class.java, "series"),
            R.id.cardEpg to Pair(EpgGuideActivity::class.java, null),
            R.id.cardFavorites to Pair(StreamListActivity::class.java, "favorites"),
            R.id.ivSettings to Pair(SettingsActivity::class.java, null))
        // nextStartedActivity removes the intent it returns, so each pass reads only its own
        // card's intent; a null second value means that card adds no CONTENT_TYPE.
        for ((id, target) in cards) {
            a.findViewById<View>(id).performClick()
            val started = shadowOf(a).nextStartedActivity
            assertEquals(target.first.name, started.component!!.className)
            assertEquals(target.second, started.getStringExtra("CONTENT_TYPE"))
            // Puts the activity back into the resumed state before the next click.
            c.pause().resume() // back on the dashboard
        }

        a.findViewById<View>(R.id.llManagePlaylist).performClick()
        val qr = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.ivQrCode)
        // A bitmap of non-zero width shows that a QR code was drawn into the dialog.
        assertTrue((qr.drawable as BitmapDrawable).bitmap.width > 0)

        // Past the 10-day trial the label says so.
        ActivationManager.setFirstLaunchTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11))
        assertEquals(a.getString(R.string.activation_status_expired), dashboard().get().text(R.id.tvAppStatus))
    }

    @Test
    fun autoStartOpensTheLastChannelOrElseTheLiveList() {
        PrefManager.autoStartLiveTv = true
        PrefManager.autoResumeLastChannel = true
        PrefManager.lastPlayedStreamId = 201
        PrefManager.lastPlayedStreamUrl = panel.url + "/live/user/pass/201.ts"
        PrefManager.lastPlayedStreamName = "Sport Arena"
        PrefManager.lastPlayedCategoryId = "2"
        // With both auto flags on and a stored stream id, creation jumps straight to the player
        // with the stored id, URL and category.
        val player = shadowOf(dashboard().get()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals(201, player.getIntExtra("STREAM_ID", -1))
        assertEquals(panel.url + "/live/user/pass/201.ts", player.getStringExtra("STREAM_URL"))
        assertEquals("2", player.getStringExtra("CATEGORY_ID"))

        // A recreation (saved state) does not jump again.
        val again = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java))
            .setup(Bundle()).get()
        assertNull(shadowOf(again).nextStartedActivity)

        // Without a last channel to resume, auto-start opens the live categories.
        PrefManager.lastPlayedStreamId = -1
        val live = shadowOf(dashboard().get()).nextStartedActivity
        assertEquals(CategoryListActivity::class.java.name, live.component!!.className)
        assertEquals("live", live.getStringExtra("CONTENT_TYPE"))
    }

    @Test
    fun voiceSearchOpensThePlayerWithTheRecognisedText() {
        // Granting the permission and registering a service for
        // RecognitionService.SERVICE_INTERFACE let the dashboard create and start a recogniser.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val recogniser = ComponentName(app, "test.Recogniser")
        shadowOf(app.packageManager).addServiceIfNotPresent(recogniser)
        shadowOf(app.packageManager).addIntentFilterForService(recogniser, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        PrefManager.appLanguage = "en"
        val controller = dashboard()
        val a = controller.get()
        a.findViewById<View>(R.id.ivVoiceSearch).performClick()
        // Runs the work posted by the click, so the recogniser is started before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val sr = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // The recogniser is asked to use the app's language setting.
        assertEquals("en", sr.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        fun hear(text: String) {
            sr.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })
            // Advancing one second lets delayed result handling run before asserting.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        }

        hear("programme ce soir") // answered in the dialog itself, aloud
        assertNull(shadowOf(a).nextStartedActivity)
        // Answering aloud must leave the music stream unmuted.
        assertFalse(a.getSystemService(AudioManager::class.java).isStreamMute(AudioManager.STREAM_MUSIC))

        hear("Sport Arena")
        val started = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        assertEquals("Sport Arena", started.getStringExtra("VOICE_SEARCH_QUERY"))
        // Any other phrase is sent to the player as a live search query.
        assertEquals("live", started.getStringExtra("CONTENT_TYPE"))

        // The screen turns while the dialog shows: re-created without its caller, it closes.
        a.findViewById<View>(R.id.ivVoiceSearch).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate rebuilds the activity, and the fragment manager brings the dialog back without
        // its caller; the dialog must then dismiss itself, leaving no fragment under the tag.
        val turned = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(turned.supportFragmentManager.findFragmentByTag("VoiceSearchDialog"))
    }

    @Test
    fun accountRefreshStoresThePanelAnswerForTheNextResume() {
        // Last refreshed two days ago: the start refreshes by itself.
        PrefManager.lastRefreshDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)
        // The answer to the action-less call carries the account fields; maxConnections becoming
        // "4" shows that the answer was stored.
        panel.answers[""] = """{"user_info":{"auth":1,"status":"Active","exp_date":"1924992000","max_connections":"4"},"server_info":{}}"""
        val c = dashboard()
        val a = c.get()
        assertTrue(settleUntil { PrefManager.maxConnections == "4" })
        assertEquals("1924992000", PrefManager.expDateTimestamp)

        // The refresh button stores the new answer; the next resume paints it.
        panel.answers[""] = """{"user_info":{"auth":1,"status":"Disabled","exp_date":"1956528000","max_connections":"5"},"server_info":{}}"""
        // The refresh button asks the panel again and stores the new values.
        a.findViewById<View>(R.id.ivRefresh).performClick()
        assertTrue(settleUntil { PrefManager.maxConnections == "5" })
        // The views are painted from stored values on resume, not when the answer arrives; status
        // Disabled shows as inactive.
        c.pause().resume()
        assertEquals(a.getString(R.string.inactive), a.text(R.id.tvAccountStatus))
        // exp_date is in seconds, so the expected Date uses it times 1000.
        assertEquals(SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(Date(1956528000000L)), a.text(R.id.tvExpDate))
        assertEquals(a.getString(R.string.screens_format, "5"), a.text(R.id.tvMaxConn))
    }

    @Test
    fun missingCountsAreFetchedFromThePanelAndShown() {
        val a = dashboard().get()
        // The expected counts match the panel's lists of 3 live streams, 2 films and 1 series.
        val counts = listOf(R.id.tvTotalLiveCount to a.getString(R.string.channels_count, "3"),
            R.id.tvTotalMoviesCount to a.getString(R.string.movies_count, "2"),
            R.id.tvTotalSeriesCount to a.getString(R.string.series_count, "1"))
        // A count must be both visible and correct to pass.
        assertTrue(settleUntil { counts.all { (id, t) -> a.findViewById<View>(id).visibility == View.VISIBLE && a.text(id) == t } })
        assertTrue(panel.actions().containsAll(listOf("get_live_streams", "get_vod_streams", "get_series")))

        // Now cached: a new dashboard shows them at once without asking the panel again.
        val asked = panel.actions().size
        val b = dashboard().get()
        counts.forEach { (id, t) -> assertEquals(t, b.text(id)) }
        settle(500)
        assertEquals(asked, panel.actions().size)
    }
}
