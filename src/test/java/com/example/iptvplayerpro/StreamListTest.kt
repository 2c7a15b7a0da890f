/*
 * Drives StreamListActivity under Robolectric against a TestPanel loopback server. Each test
 * builds the activity from an intent of string extras, waits with settleUntil until the
 * RecyclerView holds the expected rows, then acts on those rows and reads what the activity
 * started. setUp stores a logged-in profile before any activity starts. tearDown shuts the server
 * and clears StreamRepository, so categories cached by one test can't answer the next. The row
 * helpers read only attached children, so their answers depend on which rows are laid out.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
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

/** A category's streams as CategoryListActivity opens them, and the dashboard's favourites list. */
@RunWith(RobolectricTestRunner::class)
class StreamListTest {
    private lateinit var panel: TestPanel

    @Before fun setUp() { panel = TestPanel(); panel.login() }

    @After fun tearDown() = panel.close()

    /**
     * Every extra is a String. setup() runs the activity through create, start and resume, so its
     * load has already begun when this returns.
     */
    private fun start(vararg extras: Pair<String, String>): StreamListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), StreamListActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(StreamListActivity::class.java, intent).setup().get()
    }

    /**
     * childCount counts only the views laid out, not the adapter's whole list.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
    private fun names(rv: RecyclerView) = rows(rv).map { it.findViewById<TextView>(R.id.tvStreamName).text.toString() }
    /**
     * first throws when no laid-out row carries that name, which fails the test there.
     */
    private fun row(rv: RecyclerView, name: String): View = rows(rv).first { it.findViewById<TextView>(R.id.tvStreamName).text == name }

    @Test
    fun categoryStreamsLoadFilterAndPlay() {
        val activity = start("CATEGORY_ID" to "1", "CATEGORY_NAME" to "News", "CONTENT_TYPE" to "live")
        val rv = activity.findViewById<RecyclerView>(R.id.rvStreams)
        // Three rows means every stream the panel returned is listed, Sport Arena of category 2
        // included.
        assertTrue(settleUntil(10000) { rv.childCount == 3 })
        assertEquals(listOf("News One", "News Two", "Sport Arena"), names(rv)) // as the panel answered
        // MockWebServer's thread appends to requests, so the test reads it under the same lock
        // that dispatch takes.
        assertTrue(synchronized(panel.requests) { panel.requests.any { it.requestUrl!!.queryParameter("category_id") == "1" } })

        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("two", false)
        // A fixed wait, so the filtering has run before the rows are read.
        settle(300)
        assertEquals(listOf("News Two"), names(rv))
        search.setQuery("", false)
        settle(300)
        assertEquals(3, rv.childCount)

        row(rv, "News One").performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // 101 is News One's stream_id. The URL is the panel address, then /live/, the login's user
        // and pass, then the id with .ts.
        assertEquals("${panel.url}/live/user/pass/101.ts", play.getStringExtra("STREAM_URL"))
        assertEquals(101, play.getIntExtra("STREAM_ID", -1))
    }

    @Test
    fun aChannelFoundByGlobalSearchAsksThePinOfItsOwnAdultCategory() {
        panel.answers["get_live_categories"] = """[{"category_id":"1","category_name":"News","parent_id":0},{"category_id":"4","category_name":"XXX Adult","parent_id":0}]"""
        panel.answers["get_live_streams"] = """[{"num":1,"name":"News One","stream_type":"live","stream_id":101,"category_id":"1"},{"num":2,"name":"Night Channel","stream_type":"live","stream_id":401,"category_id":"4"}]"""
        // With a PIN set, opening a stream of the adult category must stop at a PIN prompt.
        PrefManager.parentalPin = "1234"
        // The live categories screen loads the categories, then opens News.
        Robolectric.buildActivity(CategoryListActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CategoryListActivity::class.java).putExtra("CONTENT_TYPE", "live")).setup()
        // Categories are cached per content type and panel URL. The stream list needs them to know
        // which category Night Channel belongs to.
        assertTrue(settleUntil(10000) { StreamRepository.getCachedCategories("live", panel.url).size == 2 })
        val activity = start("CATEGORY_ID" to "1", "CATEGORY_NAME" to "News", "CONTENT_TYPE" to "live")
        val rv = activity.findViewById<RecyclerView>(R.id.rvStreams)
        // Two rows, both from the panel's answer: News One of category 1 and Night Channel of
        // category 4.
        assertTrue(settleUntil(10000) { rv.childCount == 2 })

        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("night", false)
        settle(300)
        row(rv, "Night Channel").performClick()
        // Nothing started and a dialog showing: the click stopped at the PIN prompt.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun longPressTogglesAFavouriteShownInTheFavouritesList() {
        val live = start("CATEGORY_ID" to "1", "CATEGORY_NAME" to "News", "CONTENT_TYPE" to "live")
        val rv = live.findViewById<RecyclerView>(R.id.rvStreams)
        assertTrue(settleUntil(10000) { rv.childCount == 3 })
        row(rv, "News Two").performLongClick()
        assertEquals("⭐ Ajouté aux favoris !", ShadowToast.getTextOfLatestToast())

        // favorites is a content type of its own, started without any category extras.
        val favourites = start("CONTENT_TYPE" to "favorites")
        val favRv = favourites.findViewById<RecyclerView>(R.id.rvStreams)
        assertTrue(settleUntil { favRv.childCount == 1 })
        assertEquals(listOf("News Two"), names(favRv))
        row(favRv, "News Two").performClick()
        val play = shadowOf(favourites).nextStartedActivity
        assertEquals("${panel.url}/live/user/pass/102.ts", play.getStringExtra("STREAM_URL"))
        // The favourite keeps the category it was added from and passes it on as CATEGORY_ID.
        assertEquals("1", play.getStringExtra("CATEGORY_ID"))

        // The first activity is still alive, so its row can be long-pressed again to remove the
        // favourite.
        row(rv, "News Two").performLongClick()
        assertEquals("🗑️ Retiré des favoris", ShadowToast.getTextOfLatestToast())
        val emptied = start("CONTENT_TYPE" to "favorites")
        // A fixed wait, because an empty list gives no row count to wait for.
        settle(300)
        assertEquals(0, emptied.findViewById<RecyclerView>(R.id.rvStreams).childCount)
    }
}
