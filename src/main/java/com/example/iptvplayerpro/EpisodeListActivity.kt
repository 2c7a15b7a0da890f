/*
 * Shows one series with its seasons and episodes. onCreate reads the series id and name from the
 * intent, wires the views and the episode click handler, then calls fetchSeriesData. That method
 * fetches series info off the main thread, stores each season's parsed episodes in
 * allEpisodesBySeason, then on the main thread fills the header and calls setupSeasonsAndEpisodes.
 * Choosing a season replaces the episode list. Tapping an episode starts PlayerActivity with a
 * playlist of every episode currently listed. setupSeasonsAndEpisodes must run only after the map
 * is filled, so it is called from the end of the fetch.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.iptvplayerpro.models.Episode
import com.example.iptvplayerpro.network.ApiClient
import com.example.iptvplayerpro.utils.PrefManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EpisodeListActivity : BaseActivity() {

    private lateinit var rvSeasons: RecyclerView
    private lateinit var rvEpisodes: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var loadingOverlay: View

    private lateinit var seasonAdapter: SeasonAdapter
    private lateinit var episodeAdapter: EpisodeAdapter

    private var seriesName: String? = null
    /**
     * Stays 0 when the intent has no SERIES_ID, and is sent to getSeriesInfo unchanged.
     */
    private var seriesId: Int = 0

    // contiendra TOUS les épisodes groupés par saison
    private val allEpisodesBySeason = mutableMapOf<String, List<Episode>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_episode_list)

        seriesId = intent.getIntExtra("SERIES_ID", 0)
        seriesName = intent.getStringExtra("SERIES_NAME")

        findViewById<View>(R.id.ivBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        rvSeasons = findViewById(R.id.rvSeasons)
        rvEpisodes = findViewById(R.id.rvEpisodes)
        progressBar = findViewById(R.id.progressBar)
        loadingOverlay = findViewById(R.id.loadingOverlay)

        // Layout manager horizontal pour les saisons
        rvSeasons.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvEpisodes.layoutManager = LinearLayoutManager(this)

        // Each adapter item is a (season key, Episode) pair, so the playlist is built from the
        // second element and follows the order of the season on screen.
        episodeAdapter = EpisodeAdapter(emptyList()) { episode ->
            // Construire la liste des URLs pour la lecture en série (On récupère tous les épisodes dans leur ordre actuel)
            val currentList = episodeAdapter.episodes
            val urls = ArrayList<String>()
            for (pair in currentList) {
                val ep = pair.second
                // A missing extension falls back to mp4, so episode id 123 with no extension gives
                // .../series/<username>/<password>/123.mp4.
                val ext = ep.containerExtension ?: "mp4"
                val url = "${PrefManager.serverUrl}/series/${PrefManager.username}/${PrefManager.password}/${ep.id}.$ext"
                urls.add(url)
            }
            
            // Matches by id, so a duplicated id resolves to its first occurrence, and no match
            // gives -1.
            val index = currentList.indexOfFirst { it.second.id == episode.id }
            
            val intent = Intent(this, PlayerActivity::class.java).apply {
                putStringArrayListExtra("PLAYLIST_URLS", urls)
                putExtra("CURRENT_INDEX", index)
                putExtra("CONTENT_TYPE", "episode")
                putExtra("STREAM_NAME", seriesName)
                
                // Built the same way as the playlist entries, so it equals urls[index] whenever
                // the tapped episode was found.
                val ext = episode.containerExtension ?: "mp4"
                val url = "${PrefManager.serverUrl}/series/${PrefManager.username}/${PrefManager.password}/${episode.id}.$ext"
                putExtra("STREAM_URL", url)
                
                // Stream ID (-1 si l'identifiant n'est pas numérique)
                putExtra("STREAM_ID", episode.id?.toIntOrNull() ?: -1)
            }
            startActivity(intent)
        }
        // Attached with an empty list, which stays empty until a season is selected.
        rvEpisodes.adapter = episodeAdapter

        // Shows the intent's name at once; fetchSeriesData replaces it with the server's name if
        // there is one.
        findViewById<TextView>(R.id.tvSeriesTitle)?.text = seriesName ?: ""

        // Charger TOUTES les données saisons+épisodes une seule fois
        fetchSeriesData()
    }

    private fun fetchSeriesData() {
        // Every branch of the coroutine below hides these two views again.
        loadingOverlay.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE

        // The network call and JSON parsing run on IO. Each view change is wrapped in
        // withContext(Main).
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val apiService = ApiClient.getService(this@EpisodeListActivity, PrefManager.serverUrl)
                val seriesInfo = apiService.getSeriesInfo(PrefManager.username, PrefManager.password, seriesId = seriesId)

                if (seriesInfo.isJsonObject) {
                    val rootObj = seriesInfo.asJsonObject
                    
                    var plot: String? = null
                    var cover: String? = null
                    var backdrop: String? = null
                    // Starts as the intent name and is overridden only by a non-null info.name.
                    var displayTitle: String? = seriesName
                    
                    if (rootObj.has("info") && rootObj["info"].isJsonObject) {
                        val info = rootObj["info"].asJsonObject
                        // Each field is read only when present and not JSON null. A non-string
                        // value makes asString throw, which ends in the catch below.
                        if (info.has("cover") && !info["cover"].isJsonNull) cover = info["cover"].asString
                        if (info.has("backdrop_path") && !info["backdrop_path"].isJsonNull) backdrop = info["backdrop_path"].asString
                        if (info.has("plot") && !info["plot"].isJsonNull) plot = info["plot"].asString
                        if (info.has("name") && !info["name"].isJsonNull) displayTitle = info["name"].asString
                    }
                    
                    // An empty or missing backdrop reuses the cover image.
                    if (backdrop.isNullOrEmpty()) {
                        backdrop = cover
                    }

                    // Keys are season labels and each value is expected to be an array. A
                    // non-array value makes getAsJsonArray throw, which is handled by the catch.
                    if (rootObj.has("episodes") && rootObj["episodes"].isJsonObject) {
                        val episodesObj = rootObj["episodes"].asJsonObject
                        // Parse chaque tableau de saison
                        val gson = Gson()
                        val listType = object : TypeToken<List<Episode>>() {}.type
                        
                        for (seasonKey in episodesObj.keySet()) {
                             val episodesArray = episodesObj.getAsJsonArray(seasonKey)
                             val episodes = gson.fromJson<List<Episode>>(episodesArray, listType)
                             // Written on the IO thread and read only after the switch to Main, so
                             // the map is complete when setupSeasonsAndEpisodes reads it.
                             allEpisodesBySeason[seasonKey] = episodes
                        }
                    }

                    withContext(Dispatchers.Main) {
                        // Uses the server name first, then the intent name, then an empty string.
                        val effectiveTitle = displayTitle ?: seriesName ?: ""
                        findViewById<TextView>(R.id.tvSeriesTitle)?.text = effectiveTitle
                        if (plot != null) {
                            findViewById<TextView>(R.id.tvSeriesOverview)?.text = plot
                        } else {
                            findViewById<TextView>(R.id.tvSeriesOverview)?.text = "Aucun synopsis disponible."
                        }
                        val ivPoster = findViewById<ImageView>(R.id.ivSeriesPoster)
                        val ivBackdrop = findViewById<ImageView>(R.id.ivSeriesBackdrop)
                        
                        if (!cover.isNullOrEmpty()) {
                            Glide.with(this@EpisodeListActivity).load(cover).into(ivPoster)
                        }
                        if (!backdrop.isNullOrEmpty()) {
                            val b = backdrop!!
                            // A backdrop starting with "/" is treated as a relative path and
                            // prefixed with the fixed image base, so "/x.jpg" becomes that base
                            // followed by /x.jpg. Any other value is loaded as is.
                            val finalBackdropUrl = if (b.startsWith("/")) "https://image.tmdb.org/t/p/w1280$b" else b
                            Glide.with(this@EpisodeListActivity)
                                .load(finalBackdropUrl)
                                .transition(DrawableTransitionOptions.withCrossFade(1000))
                                .into(ivBackdrop)
                        }

                        // Runs after the header is filled and before the loading views are hidden.
                        setupSeasonsAndEpisodes()

                        loadingOverlay.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        loadingOverlay.visibility = View.GONE
                        progressBar.visibility = View.GONE
                        Toast.makeText(this@EpisodeListActivity, "Données invalides", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Catches network, parsing and cast failures alike, and shows the exception
                // message.
                withContext(Dispatchers.Main) {
                    loadingOverlay.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@EpisodeListActivity, "Erreur: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun setupSeasonsAndEpisodes() {
        // With no seasons the season list gets no adapter and the episode list stays empty.
        if (allEpisodesBySeason.isEmpty()) {
            Toast.makeText(this, "Aucun épisode trouvé", Toast.LENGTH_SHORT).show()
            return
        }

        // Sorts by numeric value, so "10","2","1" become "1","2","10" rather than string order.
        // Non-numeric keys count as 0 and, since sortedBy is stable, keep their JSON order at the
        // front.
        val seasonNumbers = allEpisodesBySeason.keys.sortedBy { it.toIntOrNull() ?: 0 }

        // Tags each episode with the chosen season key and swaps the whole episode list.
        seasonAdapter = SeasonAdapter(seasonNumbers) { selectedSeason ->
            val episodesForSeason = allEpisodesBySeason[selectedSeason] ?: emptyList()
            val episodesWithSeason = episodesForSeason.map { Pair(selectedSeason, it) }
            
            episodeAdapter.updateData(episodesWithSeason)
            // Scrolls back to the top so a new season starts at its first episode.
            rvEpisodes.layoutManager?.scrollToPosition(0)
            
            // Animation de fondu à l'affichage des épisodes
            rvEpisodes.alpha = 0f
            // Fades the list from invisible to opaque over 400 ms each time a season is chosen.
            rvEpisodes.animate().alpha(1f).setDuration(400).start()
        }

        rvSeasons.adapter = seasonAdapter
        // Called only after the adapter is attached to rvSeasons.
        seasonAdapter.selectFirst()
    }
}
