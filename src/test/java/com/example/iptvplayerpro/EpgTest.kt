/*
 * Drives the three EPG screens under Robolectric against a TestPanel that setUp logs into and
 * tearDown closes. Each test builds its activity through open, which adds a stream id and name
 * unless told not to. It then waits with settleUntil for the panel's answers to reach the views
 * before it reads their texts. The guide test reads the private mini player by reflection: a first
 * click on a channel should preview it, and a second click should hand it to PlayerActivity. The
 * other tests change or remove panel answers first, so those edits must come before open.
 */
package com.example.iptvplayerpro

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.videolan.libvlc.MediaPlayer
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Locale

/** The EPG screens: the dashboard's guide, a channel's list and its day grid. */
@RunWith(RobolectricTestRunner::class)
class EpgTest {
    private val app = RuntimeEnvironment.getApplication()
    private val panel = TestPanel()

    @Before
    fun setUp() { panel.login() }

    @After
    fun tearDown() = panel.close()

    /**
     * Passing null for streamId leaves out both extras, which is how the guide is started and how
     * EpgActivity's invalid-id path is reached; any other id also sets STREAM_NAME to "News One".
     */
    private fun <T : Activity> open(cls: Class<T>, streamId: Int? = 101): T =
        Robolectric.buildActivity(cls, Intent(app, cls).apply { streamId?.let { putExtra("STREAM_ID", it); putExtra("STREAM_NAME", "News One") } }).setup().get()

    /**
     * Only direct TextView children are read, in on-screen order; mapNotNull drops nested groups
     * and other views.
     */
    private fun texts(g: ViewGroup) = (0 until g.childCount).mapNotNull { (g.getChildAt(it) as? TextView)?.text?.toString() }

    @Test
    fun guideShowsChannelsTimesPreviewAndPlaysOnClicks() {
        // MainActivity's EPG card starts the guide with no extras.
        val a = open(EpgGuideActivity::class.java, null)
        val channels = a.findViewById<RecyclerView>(R.id.rvEpgChannels)
        // Exactly two rows means only the opening category's channels are bound.
        assertTrue(settleUntil(15_000) { channels.childCount == 2 })
        // It opens on the first category: News.
        assertTrue(screenTexts(a).containsAll(listOf("News One", "News Two")))
        assertFalse(screenTexts(a).contains("Sport Arena"))
        val times = texts(a.findViewById(R.id.flTimeHeader))
        // isNotEmpty is needed because all is true on an empty list; each label must look like
        // "09:30", two digits, a colon and two digits.
        assertTrue(times.isNotEmpty() && times.all { Regex("\\d\\d:\\d\\d").matches(it) })
        // The first channel's preview gets its current programme once its EPG arrives.
        val title = a.findViewById<TextView>(R.id.tvEpgPreviewTitle)
        assertTrue(settleUntil(15_000) { title.text.toString() == "Morning News" })

        // miniVlcPlayer is private, so it is read by reflection; renaming that field breaks this
        // test.
        val mini = EpgGuideActivity::class.java.getDeclaredField("miniVlcPlayer").apply { isAccessible = true }.get(a) as MediaPlayer
        channels.getChildAt(0).performClick()
        // The first click on row 0 only previews: the mini player gets the live URL built from the
        // panel URL, the credentials and id 101, and no activity starts yet.
        assertEquals("${panel.url}/live/user/pass/101", mini.media?.uri?.toString())
        assertTrue(mini.isPlaying)
        // A second click on the same row opens the full player with that same id and URL.
        channels.getChildAt(0).performClick()
        val sent = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, sent.component?.className)
        assertEquals(101, sent.getIntExtra("STREAM_ID", -1))
        assertEquals("${panel.url}/live/user/pass/101", sent.getStringExtra("STREAM_URL"))
        // Handing the channel to the full player stops the preview.
        assertFalse(mini.isPlaying)
    }

    @Test
    fun channelEpgListsDecodedProgrammes() {
        val a = open(EpgActivity::class.java)
        assertTrue(settleUntil(15_000) { screenTexts(a).containsAll(listOf("Morning News", "Evening Show")) })
        // The programme request must carry stream_id 101, the id that open adds by default.
        assertTrue(panel.requests.any { it.requestUrl?.queryParameter("stream_id") == "101" })
    }

    @Test
    fun gridPutsStringTimedListingsUnderTheirDay() {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // Gives a day at 10:00 so that an entry lasting one hour stays inside that day; day(1) is
        // tomorrow 10:00, and its entry ends at 11:00.
        val day = { plus: Int -> Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, plus); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }.time }
        val b64 = { s: String -> Base64.getEncoder().encodeToString(s.toByteArray()) }
        // Title and description are Base64 encoded, and start and end are strings in fmt's
        // pattern, 3600_000 ms apart; the grid must decode both kinds to show them.
        val entry = { t: String, d: java.util.Date -> """{"id":"$t","title":"${b64(t)}","description":"${b64("About $t")}","start":"${fmt.format(d)}","end":"${fmt.format(java.util.Date(d.time + 3600_000))}"}""" }
        // Set before open, because the grid asks for this action as it starts.
        panel.answers["get_simple_data_table"] = """{"epg_listings":[${entry("Today Show", day(0))},${entry("Tomorrow Film", day(1))}]}"""

        val a = open(EpgGridActivity::class.java)
        val tabs = a.findViewById<ViewGroup>(R.id.llDayTabs)
        assertTrue(settleUntil(15_000) { tabs.childCount > 0 })
        // Tab 0 is labelled Aujourd'hui, and tab 1 shows tomorrow in French "EEE dd/MM" form, so
        // only days that have listings get a tab.
        assertEquals(listOf("Aujourd'hui", SimpleDateFormat("EEE dd/MM", Locale.FRENCH).format(day(1))), texts(tabs))
        // Gives the selected day's list time to bind before its texts are read.
        settle(300)
        assertTrue(screenTexts(a).containsAll(listOf("Today Show", "About Today Show")))
        assertFalse(screenTexts(a).contains("Tomorrow Film"))
        // Clicking tab 1 replaces today's listings with tomorrow's only.
        tabs.getChildAt(1).performClick()
        settle(300)
        assertTrue(screenTexts(a).contains("Tomorrow Film"))
        assertFalse(screenTexts(a).contains("Today Show"))
    }

    @Test
    fun epgScreensReportAFailingPanel() {
        // With both answers gone, the panel fails these calls, and each screen must show its own
        // error: an empty-view text for the guide and the grid, and a toast for EpgActivity.
        panel.answers.remove("get_live_categories")
        panel.answers.remove("get_simple_data_table")
        val guide = open(EpgGuideActivity::class.java, null)
        val empty = guide.findViewById<TextView>(R.id.tvEpgEmpty)
        assertTrue(settleUntil(15_000) { empty.text.startsWith("Erreur de chargement") })

        val grid = open(EpgGridActivity::class.java)
        assertTrue(settleUntil(15_000) { grid.findViewById<TextView>(R.id.tvEpgGridEmpty).text.startsWith("Erreur de chargement") })

        ShadowToast.reset()
        open(EpgActivity::class.java)
        assertTrue(settleUntil(15_000) { ShadowToast.getTextOfLatestToast()?.startsWith("Erreur") == true })
        // Without a channel id nothing is asked.
        val asked = panel.requests.size
        open(EpgActivity::class.java, null)
        assertEquals("Identifiant de chaîne invalide", ShadowToast.getTextOfLatestToast())
        settle(300)
        assertEquals(asked, panel.requests.size)
    }
}
