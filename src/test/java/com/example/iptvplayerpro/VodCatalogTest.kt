package com.example.iptvplayerpro

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.annotation.Config

/** The films catalogue as the dashboard's movies card opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // both category rows on screen
class VodCatalogTest {
    private lateinit var panel: TestPanel

    @Before fun setUp() {
        panel = TestPanel()
        panel.answers["get_vod_categories"] = """[{"category_id":"10","category_name":"Action","parent_id":0},{"category_id":"11","category_name":"Comedy","parent_id":0}]"""
        panel.login()
    }

    @After fun tearDown() = panel.close()

    private fun titles(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }

    @Test
    fun rowPerCategorySeeAllAndSearch() {
        val activity = Robolectric.buildActivity(VodCatalogActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VodCatalogActivity::class.java).putExtra("CONTENT_TYPE", "vod")).setup().get()
        val sections = activity.findViewById<RecyclerView>(R.id.rvSections)
        assertTrue(settleUntil(10000) { sections.childCount == 2 })
        val action = sections.getChildAt(0)
        // Counts come from the whole film list: two in Action, none in Comedy.
        assertEquals("Action (2)", action.findViewById<TextView>(R.id.tvSectionTitle).text.toString())
        assertEquals("Comedy", sections.getChildAt(1).findViewById<TextView>(R.id.tvSectionTitle).text.toString())
        val films = action.findViewById<RecyclerView>(R.id.rvCategoryMovies)
        assertTrue(settleUntil(10000) { films.childCount == 2 })
        assertEquals(listOf("Film Two", "Film One"), titles(films))

        action.findViewById<View>(R.id.btnSeeAll).performClick()
        val seeAll = shadowOf(activity).nextStartedActivity
        assertEquals(StreamListActivity::class.java.name, seeAll.component!!.className)
        assertEquals("10", seeAll.getStringExtra("CATEGORY_ID"))
        assertEquals("vod", seeAll.getStringExtra("CONTENT_TYPE"))

        val search = activity.findViewById<EditText>(R.id.etSearch)
        val grid = activity.findViewById<RecyclerView>(R.id.rvFilteredGrid)
        val empty = activity.findViewById<TextView>(R.id.tvEmptyState)
        search.setText("one")
        assertTrue(settleUntil { grid.childCount == 1 })
        assertEquals(View.GONE, sections.visibility)
        assertEquals(listOf("Film One"), titles(grid))
        search.setText("zzz")
        assertTrue(settleUntil { empty.visibility == View.VISIBLE })
        assertEquals("Aucun résultat pour \"zzz\"", empty.text.toString())
        search.setText("")
        assertEquals(View.VISIBLE, sections.visibility)
        assertEquals(View.GONE, empty.visibility)
    }
}
