/*
 * Drives VodCatalogActivity against a TestPanel that offers two film categories. The screen shows
 * one section row per category, each with its own horizontal film list, and a search box that
 * swaps the sections for a filtered grid. Several tests slow chosen responses with panel.respond,
 * then type, rebind or reuse views. They check that late results land only where they still
 * belong: the last query, the row's current category, the card's current film. The last test
 * leaves the screen while poster lookups are pending and collects uncaught exceptions from the
 * test thread instead of letting them fail at once.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.data.AppDatabase
import com.example.iptvplayerpro.data.TmdbCacheEntity
import com.example.iptvplayerpro.models.LiveCategory
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.TmdbManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The films catalogue as the dashboard's movies card opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // both category rows on screen
class VodCatalogTest {
    private lateinit var panel: TestPanel

    @Before fun setUp() {
        panel = TestPanel()
        // The default get_vod_streams answer puts both films in category 10, so Comedy gets none
        // from the whole list.
        panel.answers["get_vod_categories"] = """[{"category_id":"10","category_name":"Action","parent_id":0},{"category_id":"11","category_name":"Comedy","parent_id":0}]"""
        panel.login()
    }

    @After fun tearDown() = panel.close()

    /**
     * Reads tvTitle from the cards that are laid out, in screen order.
     */
    private fun titles(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }

    /**
     * Returns the controller rather than the activity, so a test can pause, stop and destroy it.
     */
    private fun start() = Robolectric.buildActivity(VodCatalogActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), VodCatalogActivity::class.java).putExtra("CONTENT_TYPE", "vod")).setup()

    /** Binds the card at [from] again for the film at [to], as a recycled card is bound. */
    private fun rebind(rv: RecyclerView, from: Int, to: Int): RecyclerView.ViewHolder {
        // !! fails when no holder is laid out at from. The adapter is then called directly on a
        // holder that still shows another film, as RecyclerView does when it recycles, without
        // moving anything.
        val holder = rv.findViewHolderForAdapterPosition(from)!!
        @Suppress("UNCHECKED_CAST")
        (rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, to)
        return holder
    }

    @Test
    fun rowPerCategorySeeAllAndSearch() {
        val activity = start().get()
        val sections = activity.findViewById<RecyclerView>(R.id.rvSections)
        assertTrue(settleUntil(10000) { sections.childCount == 2 })
        val action = sections.getChildAt(0)
        // Counts come from the whole film list: two in Action, none in Comedy.
        assertEquals("Action (2)", action.findViewById<TextView>(R.id.tvSectionTitle).text.toString())
        // A category with no films shows its bare name, with no count.
        assertEquals("Comedy", sections.getChildAt(1).findViewById<TextView>(R.id.tvSectionTitle).text.toString())
        val films = action.findViewById<RecyclerView>(R.id.rvCategoryMovies)
        assertTrue(settleUntil(10000) { films.childCount == 2 })
        // The row lists the films in reverse of the panel's order.
        assertEquals(listOf("Film Two", "Film One"), titles(films))

        action.findViewById<View>(R.id.btnSeeAll).performClick()
        val seeAll = shadowOf(activity).nextStartedActivity
        assertEquals(StreamListActivity::class.java.name, seeAll.component!!.className)
        assertEquals("10", seeAll.getStringExtra("CATEGORY_ID"))
        // See all opens the plain stream list for that single category, with the same vod content
        // type.
        assertEquals("vod", seeAll.getStringExtra("CONTENT_TYPE"))

        val search = activity.findViewById<EditText>(R.id.etSearch)
        val grid = activity.findViewById<RecyclerView>(R.id.rvFilteredGrid)
        val empty = activity.findViewById<TextView>(R.id.tvEmptyState)
        // The match ignores case: "one" finds only Film One.
        search.setText("one")
        assertTrue(settleUntil { grid.childCount == 1 })
        assertEquals(View.GONE, sections.visibility)
        assertEquals(listOf("Film One"), titles(grid))
        search.setText("zzz")
        assertTrue(settleUntil { empty.visibility == View.VISIBLE })
        assertEquals("Aucun résultat pour \"zzz\"", empty.text.toString())
        // Clearing the query restores the sections at once, with no wait, unlike a non-empty
        // query.
        search.setText("")
        assertEquals(View.VISIBLE, sections.visibility)
        assertEquals(View.GONE, empty.visibility)
    }

    @Test
    fun queriesTypedDuringTheFirstCatalogueLoadShowOnlyTheLastOnesResults() {
        // The whole catalogue answers slowly.
        panel.respond = { r -> if (r.requestUrl!!.queryParameter("action") == "get_vod_streams" && r.requestUrl!!.queryParameter("category_id") == null)
            MockResponse().setBody(panel.answers["get_vod_streams"]!!).setBodyDelay(1, TimeUnit.SECONDS) else null }
        val activity = start().get()
        val search = activity.findViewById<EditText>(R.id.etSearch)
        search.setText("zzz")
        // Both queries are typed before the catalogue arrives. When it does, only the last one may
        // decide the grid.
        search.setText("film")
        settle(3000)
        // If the filtering for zzz had run last, the grid would be empty and the empty state
        // shown.
        assertEquals(listOf("Film Two", "Film One"), titles(activity.findViewById(R.id.rvFilteredGrid)))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvEmptyState).visibility)
    }

    @Test
    fun aFilmFoundBySearchAsksThePinOfItsOwnAdultCategory() {
        panel.answers["get_vod_categories"] = """[{"category_id":"10","category_name":"Action","parent_id":0},{"category_id":"12","category_name":"XXX Adult","parent_id":0}]"""
        // The only film is in category 12, the adult one, so search is its only way in.
        panel.answers["get_vod_streams"] = """[{"num":1,"name":"Late Film","stream_type":"movie","stream_id":601,"category_id":"12"}]"""
        PrefManager.parentalPin = "1234"
        val activity = start().get()
        assertTrue(settleUntil(10000) { activity.findViewById<RecyclerView>(R.id.rvSections).childCount == 2 })
        activity.findViewById<EditText>(R.id.etSearch).setText("late")
        val grid = activity.findViewById<RecyclerView>(R.id.rvFilteredGrid)
        assertTrue(settleUntil { grid.childCount == 1 })
        // The click goes to cardPoster inside the card, not to the card's root view.
        grid.getChildAt(0).findViewById<View>(R.id.cardPoster).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // Nothing started and a dialog showing: the click stopped at the PIN prompt.
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun aRowReusedForAnotherCategoryKeepsThatCategorysFilms() {
        // Action's films answer slowly; Comedy has a film of its own.
        panel.respond = { r -> when (r.requestUrl!!.queryParameter("category_id")) {
            "10" -> MockResponse().setBody(panel.answers["get_vod_streams"]!!).setBodyDelay(2, TimeUnit.SECONDS)
            "11" -> MockResponse().setBody("""[{"num":3,"name":"Laugh One","stream_type":"movie","stream_id":503,"category_id":"11"}]""")
            else -> null
        } }
        val sections = start().get().findViewById<RecyclerView>(R.id.rvSections)
        // Waits until Comedy's own request has filled the second row.
        assertTrue(settleUntil(10000) { sections.childCount == 2 && titles(sections.getChildAt(1).findViewById(R.id.rvCategoryMovies)) == listOf("Laugh One") })

        // Action's row, still loading, is bound again for Comedy.
        (sections.adapter as VodSectionAdapter).updateCategories(listOf(LiveCategory("11", "Comedy", 0)))
        // 3 s outlasts Action's 2 s delay, so Action's late answer has arrived before the checks.
        settle(3000)
        val row = sections.getChildAt(0)
        assertEquals("Comedy", row.findViewById<TextView>(R.id.tvSectionTitle).text.toString())
        // Action's late films must not replace Laugh One in the reused row.
        assertEquals(listOf("Laugh One"), titles(row.findViewById(R.id.rvCategoryMovies)))
    }

    @Test
    fun aReusedCardKeepsItsPlaceholderWhenThePreviousFilmsCoverArrives() {
        val cover = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")
        // Film One's cover URL points back at the panel with action=cover, so respond can catch
        // it. Film Two has no cover.
        panel.answers["get_vod_streams"] = """[{"num":1,"name":"Film One","stream_type":"movie","stream_id":501,"category_id":"10","stream_icon":"${panel.url}/c.png?action=cover"},{"num":2,"name":"Film Two","stream_type":"movie","stream_id":502,"category_id":"10"}]"""
        // The cover arrives 2 s late, after the cards have been rebound.
        panel.respond = { r -> if (r.requestUrl!!.queryParameter("action") == "cover") MockResponse().setBody(Buffer().write(cover)).setBodyDelay(2, TimeUnit.SECONDS) else null }
        val activity = start().get()
        val films = activity.findViewById<RecyclerView>(R.id.rvSections).let { s ->
            settleUntil(10000) { s.childCount == 2 }; s.getChildAt(0).findViewById<RecyclerView>(R.id.rvCategoryMovies) }
        assertTrue(settleUntil { films.childCount == 2 })
        activity.findViewById<EditText>(R.id.etSearch).setText("film")
        val grid = activity.findViewById<RecyclerView>(R.id.rvFilteredGrid)
        assertTrue(settleUntil { grid.childCount == 2 })

        // Film One's cards (second in each list) are bound for Film Two, which has no cover.
        val posters = listOf(films, grid).map { rebind(it, 1, 0).itemView.findViewById<ImageView>(R.id.ivPoster) }
        // The drawables are read right after the rebind, before the delayed cover can arrive.
        val placeholders = posters.map { it.drawable }
        settle(3000)
        // Equal drawables after 3 s mean the cover that arrived for Film One was not set on a card
        // now showing Film Two.
        assertEquals(placeholders, posters.map { it.drawable })
    }

    @Test
    fun leavingTheScreenEndsItsPendingPosterLookups() {
        // A TMDB poster is cached for a film without a cover of its own.
        panel.answers["get_vod_streams"] = """[{"num":1,"name":"Poster Film","stream_type":"movie","stream_id":601,"category_id":"10"}]"""
        // The cache row is written on the IO dispatcher before the activity starts. Its key is
        // cleanTitle of the film's name, so the app's lookup finds it.
        runBlocking(Dispatchers.IO) {
            AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).tmdbDao()
                .insertCache(TmdbCacheEntity(TmdbManager.cleanTitle("Poster Film"), "http://img.test/p.jpg", "7.0", System.currentTimeMillis()))
        }
        val errors = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Robolectric runs the main looper on the test thread, so errors thrown by posted work
        // land in errors instead of failing at once. finally restores the previous handler.
        thread.setUncaughtExceptionHandler { _, e -> errors.add(e) }
        try {
            val controller = start()
            val activity = controller.get()
            val sections = activity.findViewById<RecyclerView>(R.id.rvSections)
            assertTrue(settleUntil(10000) { sections.childCount == 2 })
            val films = sections.getChildAt(0).findViewById<RecyclerView>(R.id.rvCategoryMovies)
            assertTrue(settleUntil { films.childCount == 1 })
            activity.findViewById<EditText>(R.id.etSearch).setText("poster")
            val grid = activity.findViewById<RecyclerView>(R.id.rvFilteredGrid)
            assertTrue(settleUntil { grid.childCount == 1 })

            // The cards are bound once more, and the screen is left at once.
            listOf(films, grid).forEach { rebind(it, 0, 0) }
            // The full teardown comes while those lookups may still be in flight.
            controller.pause().stop().destroy()
            settle(1000)
            // The settle gave pending work time to finish. Any exception that work raised on the
            // main thread would show up here.
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
    }
}
