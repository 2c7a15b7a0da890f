/*
 * Shows a week-style programme guide for one channel. It reads the stream id and name from the
 * launching intent, fetches that stream's EPG listings on the IO dispatcher, decodes their text
 * and resolves their times, and then returns to the main thread to update the views. Listings are
 * grouped by local calendar day into at most seven tabs. Picking a tab filters allListings down to
 * that day and, for today, scrolls to the programme now airing. buildDayTabs must fill dayKeys
 * before showDayPrograms runs, since both rely on the same index order.
 */
package com.example.iptvplayerpro

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.iptvplayerpro.models.EpgListing
import com.example.iptvplayerpro.network.ApiClient
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EpgGridActivity : BaseActivity() {

    private lateinit var rvEpgGrid:        RecyclerView
    private lateinit var pbEpgGrid:        ProgressBar
    private lateinit var llDayTabs:        LinearLayout
    private lateinit var tvEpgGridChannelName: TextView
    private lateinit var tvEpgGridDate:    TextView
    private lateinit var tvEpgGridEmpty:   TextView

    private var streamId:   Int    = -1
    private var streamName: String = ""
    private var contentType: String = "live"

    private lateinit var adapter: EpgGridAdapter
    private var allListings: List<EpgListing> = emptyList()
    /**
     * Holds the day keys sorted ascending, at most seven of them. Position i is the day for tab
     * child i, and showDayPrograms relies on that match.
     */
    private val dayKeys = mutableListOf<String>()  // "yyyy-MM-dd"
    private var selectedDayIndex = 0

    // ─── Cycle de vie ────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epg_grid)

        // A missing extra gives -1, and fetchAllEpg treats that value as invalid and makes no
        // request.
        streamId    = intent.getIntExtra("STREAM_ID", -1)
        streamName  = intent.getStringExtra("STREAM_NAME") ?: ""
        contentType = intent.getStringExtra("CONTENT_TYPE") ?: "live"

        rvEpgGrid             = findViewById(R.id.rvEpgGrid)
        pbEpgGrid             = findViewById(R.id.pbEpgGrid)
        llDayTabs             = findViewById(R.id.llDayTabs)
        tvEpgGridChannelName  = findViewById(R.id.tvEpgGridChannelName)
        tvEpgGridDate         = findViewById(R.id.tvEpgGridDate)
        tvEpgGridEmpty        = findViewById(R.id.tvEpgGridEmpty)

        findViewById<ImageView>(R.id.ivEpgGridBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        tvEpgGridChannelName.text = streamName

        adapter = EpgGridAdapter(emptyList()) { listing ->
            if (PrefManager.deviceType != "tv") {
                Toast.makeText(this, "📺 ${listing.title}", Toast.LENGTH_SHORT).show()
            }
        }
        rvEpgGrid.layoutManager = LinearLayoutManager(this)
        rvEpgGrid.adapter = adapter

        if (PrefManager.deviceType == "tv") {
            llDayTabs.isFocusable = true
        }

        fetchAllEpg()
    }

    // ─── Fetch API ───────────────────────────────────────────────────────────

    private fun fetchAllEpg() {
        if (streamId == -1) {
            Toast.makeText(this, "Identifiant de chaîne invalide", Toast.LENGTH_SHORT).show()
            return
        }
        pbEpgGrid.visibility = View.VISIBLE
        rvEpgGrid.visibility = View.GONE
        tvEpgGridEmpty.visibility = View.GONE

        // The network call and mapping run on IO. Every view change is switched to Main through
        // withContext.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val api = ApiClient.getService(this@EpgGridActivity, PrefManager.serverUrl)
                // Le troisième paramètre garde sa valeur par défaut
                val response = api.getEpg(
                    PrefManager.username,
                    PrefManager.password,
                    streamId = streamId
                )
                // Titles and descriptions decoded, string-only times resolved, as the other EPG screens do.
                val listings = (response.listings ?: emptyList()).map { item ->
                    val (start, stop) = StreamRepository.resolveTimestamps(item)
                    // The resolved start and stop values replace the raw ones here, so day
                    // grouping and the now-airing search work on the same seconds values.
                    item.copy(title = StreamRepository.decodeEpgText(item.title), description = StreamRepository.decodeEpgText(item.description), startTimestamp = start, stopTimestamp = stop)
                }

                withContext(Dispatchers.Main) {
                    pbEpgGrid.visibility = View.GONE
                    if (listings.isEmpty()) {
                        tvEpgGridEmpty.visibility = View.VISIBLE
                    } else {
                        // allListings is only replaced when the result is non-empty, so an empty
                        // response leaves the previous data untouched.
                        allListings = listings
                        buildDayTabs()
                        showDayPrograms(0)
                        rvEpgGrid.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    pbEpgGrid.visibility = View.GONE
                    tvEpgGridEmpty.visibility = View.VISIBLE
                    tvEpgGridEmpty.text = "Erreur de chargement : ${e.message ?: "Inconnue"}"
                }
            }
        }
    }

    // ─── Construction des onglets de jour ────────────────────────────────────

    private fun buildDayTabs() {
        dayKeys.clear()
        llDayTabs.removeAllViews()

        val keyFmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val grouped = mutableMapOf<String, MutableList<EpgListing>>()

        for (item in allListings) {
            val day = try {
                // Timestamps are in seconds, so they are multiplied by 1000 for Date. A null start
                // becomes 0, which falls on the epoch day in the default time zone and sorts
                // before any real day.
                keyFmt.format(Date((item.startTimestamp ?: 0L) * 1000L))
            } catch (e: Exception) { "?" }
            grouped.getOrPut(day) { mutableListOf() }.add(item)
        }

        // Garder uniquement les 7 premiers jours
        dayKeys.addAll(grouped.keys.filter { it != "?" }.sorted().take(7))

        val displayFmt = SimpleDateFormat("EEE dd/MM", Locale.FRENCH)
        // Uses the same pattern and default time zone as the keys, so the comparison with dayKey
        // matches the same local day.
        val todayKey   = keyFmt.format(Date())

        dayKeys.forEachIndexed { index, dayKey ->
            val tab = layoutInflater.inflate(R.layout.item_day_tab, llDayTabs, false) as TextView
            val label = try {
                keyFmt.parse(dayKey)?.let { d ->
                    if (dayKey == todayKey) "Aujourd'hui" else displayFmt.format(d)
                } ?: dayKey
            } catch (e: Exception) { dayKey }

            tab.text       = label
            tab.isFocusable = true
            tab.isClickable = true
            // The captured index is the dayKeys position, so a click shows that tab's day.
            tab.setOnClickListener { showDayPrograms(index) }

            // Premier onglet sélectionné par défaut
            if (index == 0) {
                // Gives the first tab initial focus, which lets a remote's directional keys start
                // from it.
                tab.requestFocus()
                highlightTab(tab, true)
            }

            llDayTabs.addView(tab)
        }
    }

    // ─── Affichage des programmes d'un jour ──────────────────────────────────

    private fun showDayPrograms(dayIndex: Int) {
        // This is updated before the range check, so an out-of-range index still changes it while
        // leaving the views as they were.
        selectedDayIndex = dayIndex
        val dayKey = dayKeys.getOrNull(dayIndex) ?: return

        // Mise à jour visuelle des onglets
        for (i in 0 until llDayTabs.childCount) {
            (llDayTabs.getChildAt(i) as? TextView)?.let { highlightTab(it, i == dayIndex) }
        }

        val keyFmt     = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val fullDateFmt = SimpleDateFormat("EEEE dd MMMM yyyy", Locale.FRENCH)

        // Date complète sous le header
        tvEpgGridDate.text = try {
            keyFmt.parse(dayKey)?.let { fullDateFmt.format(it) } ?: dayKey
        } catch (e: Exception) { dayKey }

        // Filtrer les programmes du jour sélectionné
        val dayListings = allListings.filter { item ->
            try {
                // Derives the key exactly as buildDayTabs does, so a listing appears under the
                // same tab it was grouped into.
                keyFmt.format(Date((item.startTimestamp ?: 0L) * 1000L)) == dayKey
            } catch (e: Exception) { false }
        }

        adapter.updateData(dayListings)
        // Resets to the top first, and the today branch may then override this position.
        rvEpgGrid.scrollToPosition(0)

        // Si c'est aujourd'hui, scroller au programme en cours
        val isToday = dayKey == SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        if (isToday) {
            val nowSec = System.currentTimeMillis() / 1000L
            val currentIdx = dayListings.indexOfFirst { item ->
                val s = item.startTimestamp ?: 0L
                // A null stop counts as open-ended. The range is inclusive at both ends, so with
                // now=1000, a programme from 900 to 1000 listed before one from 1000 to 1100 is
                // the one chosen.
                val e = item.stopTimestamp  ?: Long.MAX_VALUE
                nowSec in s..e
            }
            if (currentIdx >= 0) {
                (rvEpgGrid.layoutManager as? LinearLayoutManager)
                    ?.scrollToPositionWithOffset(currentIdx, 80)
            }
        }
    }

    private fun highlightTab(tab: TextView, selected: Boolean) {
        // Selected tabs get a solid blue background with white text. The others get a transparent
        // background with translucent grey text.
        if (selected) {
            tab.setBackgroundColor(Color.parseColor("#FF60A5FA"))
            tab.setTextColor(Color.WHITE)
        } else {
            tab.setBackgroundColor(Color.TRANSPARENT)
            tab.setTextColor(Color.parseColor("#FB8C9CAA"))
        }
    }
}
