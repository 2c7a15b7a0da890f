/*
 * Starts CategoryListActivity with CONTENT_TYPE "live" against a TestPanel whose answers map
 * serves a JSON body for each action. setUp loads four categories and logs in, and tearDown closes
 * the panel. The tests cover loading, search that switches between a channel adapter and a
 * category adapter, the parental PIN on the adult category, and the messages for an empty or
 * failing panel.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.utils.PrefManager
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

/** Live categories as the dashboard's live card opens them. */
@RunWith(RobolectricTestRunner::class)
class CategoryListTest {
    /**
     * A new panel for each test, so changes to answers do not carry over.
     */
    private lateinit var panel: TestPanel

    @Before fun setUp() {
        panel = TestPanel()
        // Category 4, "XXX Adult", is the one the PIN test expects to ask for a PIN.
        panel.answers["get_live_categories"] = """[{"category_id":"1","category_name":"News","parent_id":0},{"category_id":"2","category_name":"Sport","parent_id":0},{"category_id":"3","category_name":"Kids","parent_id":0},{"category_id":"4","category_name":"XXX Adult","parent_id":0}]"""
        panel.login()
    }

    @After fun tearDown() = panel.close()

    private fun start() = Robolectric.buildActivity(CategoryListActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CategoryListActivity::class.java).putExtra("CONTENT_TYPE", "live")).setup()

    /**
     * Reads the visible rows' names. The text view id depends on the adapter, because a channel
     * search swaps in StreamAdapter.
     */
    private fun names(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(
        if (rv.adapter is StreamAdapter) R.id.tvStreamName else R.id.tvCategoryName).text.toString() }

    /**
     * Throws if no visible row has that name.
     */
    private fun row(rv: RecyclerView, name: String): View = (0 until rv.childCount).map { rv.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvCategoryName).text == name }

    /**
     * Depth-first search for the first EditText under a view.
     */
    private fun editText(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    @Test
    fun categoriesLoadAndSearchMatchesChannelsThenCategoryNames() {
        val activity = start().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvCategories)
        assertTrue(settleUntil(10000) { rv.childCount == 4 })
        assertEquals(listOf("News", "Sport", "Kids", "XXX Adult"), names(rv))

        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // Channel names match once the background load of all channels is in.
        assertTrue(settleUntil(10000) { search.setQuery("", false); search.setQuery("arena", false); rv.adapter is StreamAdapter })
        settle(300)
        // Only the channel whose name contains "arena" remains.
        assertEquals(listOf("Sport Arena"), names(rv))

        // "KID" still matches "Kids", so category names are matched without regard to case.
        search.setQuery("KID", false) // no channel has it: categories by name
        settle(300)
        assertTrue(rv.adapter is CategoryAdapter)
        assertEquals(listOf("Kids"), names(rv))

        search.setQuery("", false)
        settle(300)
        // An empty query brings back all four categories.
        assertEquals(4, rv.childCount)
    }

    @Test
    fun adultCategoryAsksForTheParentalPinOnlyWhenOneIsSet() {
        val controller = start()
        val activity = controller.get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvCategories)
        assertTrue(settleUntil(10000) { rv.childCount == 4 })

        // No PIN: it opens at once.
        row(rv, "XXX Adult").performClick()
        // With no PIN set, the adult category opens at once.
        assertEquals("4", shadowOf(activity).nextStartedActivity.getStringExtra("CATEGORY_ID"))
        controller.pause().resume()

        PrefManager.parentalPin = "1234"
        // Even with a PIN set, an ordinary category opens without asking for it.
        row(rv, "News").performClick()
        assertEquals(StreamListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        controller.pause().resume()

        // Clicks the adult row, types the PIN into the dialog and confirms.
        fun tryPin(pin: String) {
            row(rv, "XXX Adult").performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            editText(dialog.window!!.decorView)!!.setText(pin)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            settle(200)
        }
        tryPin("0000")
        assertEquals("Code PIN incorrect", ShadowToast.getTextOfLatestToast())
        // A wrong PIN shows a toast and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        tryPin("1234")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(StreamListActivity::class.java.name, opened.component!!.className)
        // The right PIN opens the stream list for category 4, still as live content.
        assertEquals("4", opened.getStringExtra("CATEGORY_ID"))
        assertEquals("live", opened.getStringExtra("CONTENT_TYPE"))
    }

    @Test
    fun noCategoriesOrAFailingPanelSaySo() {
        // An empty array gives the "no categories" toast, and the progress bar is hidden.
        panel.answers["get_live_categories"] = "[]"
        var activity = start().get()
        assertTrue(settleUntil(10000) { ShadowToast.getTextOfLatestToast() == "Aucune catégorie trouvée" })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)

        // With no answer for the action, the panel replies HTTP 404, and the error toast starts
        // with that status.
        panel.answers.remove("get_live_categories")
        activity = start().get()
        assertTrue(settleUntil(10000) { ShadowToast.getTextOfLatestToast()?.startsWith("Erreur: HTTP 404") == true })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }
}
