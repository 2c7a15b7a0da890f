/*
 * Opens film and series details the way the catalogue does, by building VodCatalogActivity and
 * clicking a title, then follows the intents through MediaDetailsActivity, EpisodeListActivity and
 * PlayerActivity. A TestPanel is logged in before each test and closed after. The panel's answers
 * fill the lists, and tests replace or remove answers to reach the empty and failing paths. The
 * last test works on TmdbManager and the Room cache directly, running the database calls on the IO
 * dispatcher.
 */
package com.example.iptvplayerpro

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.data.AppDatabase
import com.example.iptvplayerpro.data.TmdbCacheEntity
import com.example.iptvplayerpro.utils.TmdbManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Details of a film or a series as the catalogue opens them, the episode list, and TMDB's cache. */
@RunWith(RobolectricTestRunner::class)
class MediaDetailsTest {
    private lateinit var panel: TestPanel
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() { panel = TestPanel(); panel.login() }

    @After fun tearDown() = panel.close()

    /**
     * The activity class is read from the intent's component, so any intent a click produced can
     * be launched as is; the cast to T is unchecked.
     */
    private fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /**
     * Lists only child views that are currently attached, in layout order.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
    private fun texts(rv: RecyclerView, id: Int) = rows(rv).map { it.findViewById<TextView>(id).text.toString() }

    /** Opens the catalogue of [type] and clicks [title] in its first category row: the details intent. */
    private fun detailsIntentFromCatalogue(type: String, title: String): Intent {
        val catalogue = start<VodCatalogActivity>(Intent(app, VodCatalogActivity::class.java).putExtra("CONTENT_TYPE", type))
        val sections = catalogue.findViewById<RecyclerView>(R.id.rvSections)
        assertTrue(settleUntil(10000) { sections.childCount > 0 })
        // Looks only in the first section's first category row.
        val items = sections.getChildAt(0).findViewById<RecyclerView>(R.id.rvCategoryMovies)
        assertTrue(settleUntil(10000) { rows(items).any { it.findViewById<TextView>(R.id.tvTitle).text == title } })
        // Clicks the first row whose title matches, and the resulting intent must target
        // MediaDetailsActivity.
        rows(items).first { it.findViewById<TextView>(R.id.tvTitle).text == title }.performClick()
        return shadowOf(catalogue).nextStartedActivity.also { assertEquals(MediaDetailsActivity::class.java.name, it.component!!.className) }
    }

    @Test
    fun filmDetailsPlayTheFilmsUrl() {
        val details = start<MediaDetailsActivity>(detailsIntentFromCatalogue("vod", "Film Two"))
        details.findViewById<View>(R.id.btnPlay).performClick()
        val play = shadowOf(details).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals("${panel.url}/movie/user/pass/502.mkv", play.getStringExtra("STREAM_URL"))
        assertEquals(502, play.getIntExtra("STREAM_ID", -1))
    }

    @Test
    fun seriesOpensItsSeasonsAndEpisodesFromThePanel() {
        val details = start<MediaDetailsActivity>(detailsIntentFromCatalogue("series", "Show One"))
        details.findViewById<View>(R.id.btnPlay).performClick()
        val episodesIntent = shadowOf(details).nextStartedActivity
        assertEquals(EpisodeListActivity::class.java.name, episodesIntent.component!!.className)
        // The series id from the catalogue is passed on to the episode list.
        assertEquals(701, episodesIntent.getIntExtra("SERIES_ID", -1))

        val list = start<EpisodeListActivity>(episodesIntent)
        val seasons = list.findViewById<RecyclerView>(R.id.rvSeasons)
        val episodes = list.findViewById<RecyclerView>(R.id.rvEpisodes)
        assertTrue(settleUntil(10000) { seasons.childCount == 2 && episodes.childCount == 2 })
        // The list is read under its own lock because requests may still be recorded while it is
        // read.
        assertTrue(synchronized(panel.requests) { panel.requests.any {
            it.requestUrl!!.queryParameter("action") == "get_series_info" && it.requestUrl!!.queryParameter("series_id") == "701" } })
        // Season labels are upper-case "SAISON n", and episode lines read "Saison s - Épisode e".
        assertEquals(listOf("SAISON 1", "SAISON 2"), texts(seasons, R.id.tvSeasonName))
        assertEquals(listOf("Pilot", "Second"), texts(episodes, R.id.tvEpisodeTitle))
        assertEquals("Saison 1 - Épisode 2", texts(episodes, R.id.tvSeasonEpisode)[1])

        seasons.getChildAt(1).performClick()
        // Clicking season 2 replaces the episode list with that season's single episode.
        assertTrue(settleUntil { texts(episodes, R.id.tvEpisodeTitle) == listOf("Return") })
        episodes.getChildAt(0).performClick()
        val play = shadowOf(list).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        val url = "${panel.url}/series/user/pass/9003.mp4"
        assertEquals(url, play.getStringExtra("STREAM_URL"))
        // The playlist holds only the clicked episode's URL, at index 0.
        assertEquals(arrayListOf(url), play.getStringArrayListExtra("PLAYLIST_URLS"))
        assertEquals(0, play.getIntExtra("CURRENT_INDEX", -1))
    }

    @Test
    fun seriesWithoutEpisodesOrAFailingPanelSaysSo() {
        val intent = Intent(app, EpisodeListActivity::class.java).putExtra("SERIES_ID", 701).putExtra("SERIES_NAME", "Show One")
        // An empty episodes array must end in a toast rather than an empty screen.
        panel.answers["get_series_info"] = """{"info":{"name":"Show One"},"episodes":[]}"""
        var list = start<EpisodeListActivity>(intent)
        assertTrue(settleUntil(10000) { ShadowToast.getTextOfLatestToast() == "Aucun épisode trouvé" })
        // The loading overlay is hidden on both the empty and the failing outcome.
        assertEquals(View.GONE, list.findViewById<View>(R.id.loadingOverlay).visibility)

        // Without an answer the panel replies HTTP 404, which the screen puts into its error
        // toast.
        panel.answers.remove("get_series_info")
        list = start(intent)
        assertTrue(settleUntil(10000) { ShadowToast.getTextOfLatestToast()?.startsWith("Erreur: HTTP 404") == true })
        assertEquals(View.GONE, list.findViewById<View>(R.id.loadingOverlay).visibility)
    }

    @Test
    fun tmdbCacheReturnsTheStoredPosterAndRatingForATitle() = runBlocking(Dispatchers.IO) {
        val raw = "Film.One.2010.1080p.mkv"
        // The cache is keyed by the cleaned title, so entries stored under this key must be found
        // for the raw name.
        val key = TmdbManager.cleanTitle(raw)
        val dao = AppDatabase.getDatabase(app).tmdbDao()
        val now = System.currentTimeMillis()
        dao.insertCache(TmdbCacheEntity(key, "http://img.test/old.jpg", "5.0", now))
        // Both rows share the key, so only the second should remain for the lookup to return.
        dao.insertCache(TmdbCacheEntity(key, "http://img.test/p.jpg", "8.1", now)) // replaces the row
        // getMediaInfo with false must return the newer poster and rating from the cache for the
        // raw title.
        assertEquals(TmdbManager.TmdbMediaInfo("http://img.test/p.jpg", "8.1"), TmdbManager.getMediaInfo(app, raw, false))
    }
}
