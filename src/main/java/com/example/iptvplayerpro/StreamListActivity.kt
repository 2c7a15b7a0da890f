/*
 * Shows the streams of one category, the user's favorites, an actor's films and series, or a
 * search result, and routes a tap to the details screen or the player. onCreate reads the intent
 * extras once and picks a grid or list layout. fetchStreams then fills allStreams from favorites,
 * the cache, the repository or TMDB credits, and updateAdapterData pushes the list to show into
 * whichever adapter is active. The search box and voice search filter allStreams, or for live
 * content the background-loaded global live list, through filterStreams. Every tap passes through
 * handleStreamClick, which may ask for the parental PIN before openStream builds the intent.
 */
package com.example.iptvplayerpro

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.utils.FavoritesManager
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import com.example.iptvplayerpro.utils.TmdbManager
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StreamListActivity : BaseActivity() {

    /**
     * Forwarded unchanged to the details and player intents, and used with contentType as the
     * cache and repository key.
     */
    private var categoryId: String? = null
    private var categoryName: String? = null
    /**
     * Optional query from the intent; it is applied once, when the network load finishes, and
     * never fills the SearchView.
     */
    private var searchQuery: String? = null
    private lateinit var adapter: StreamAdapter
    /**
     * Non-null only in grid mode, and updateAdapterData relies on that to pick the adapter that
     * receives data.
     */
    private var movieAdapter: MovieGridAdapter? = null
    private lateinit var rvStreams: RecyclerView
    private lateinit var progressBar: ProgressBar
    /**
     * Values handled here are "live", "vod", "series" and "favorites"; any other value gets the
     * list layout and generic labels.
     */
    private var contentType: String = "live"
    /**
     * Unfiltered source for every search; each load replaces it as a whole.
     */
    private var allStreams: List<StreamItem> = emptyList()
    /**
     * Whole live catalogue, loaded in the background only for live content; while it is empty,
     * live search falls back to allStreams.
     */
    private var allGlobalLiveStreams: List<StreamItem> = emptyList()
    private var searchView: SearchView? = null
    
    /**
     * A value above zero switches on actor mode: grid layout, TMDB-based loading and per-item type
     * routing. -1 is the default when the extra is absent.
     */
    private var actorId: Int = -1
    private var actorName: String? = null

    /**
     * A non-blank result is submitted in the SearchView, which filters the visible list, and the
     * first stream of allStreams whose name contains it, ignoring case, opens at once. For example
     * "sport" opens the first channel named like "Sport 1" in list order.
     */
    private fun showVoiceSearchDialog() {
        val dialog = VoiceSearchDialog { voiceQuery ->
            if (voiceQuery.isNotBlank()) {
                searchView?.isIconified = false
                searchView?.setQuery(voiceQuery, true) // This will trigger the listener and then try to find a match

                val query = voiceQuery.lowercase(Locale.getDefault())
                val filtered = allStreams.filter { it.name.lowercase(Locale.getDefault()).contains(query) }
                if (filtered.isNotEmpty()) {
                    // Start the first match
                    searchView?.clearFocus() // Hide keyboard
                    handleStreamClick(filtered.first())
                }
            }
        }
        dialog.show(supportFragmentManager, "VoiceSearchDialog")
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * Activity Result API requires.
     */
    private val audioPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            showVoiceSearchDialog()
        } else {
            Toast.makeText(this, "Permission audio requise", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream_list)

        // Récupération des paramètres
        categoryId = intent.getStringExtra("CATEGORY_ID")
        categoryName = intent.getStringExtra("CATEGORY_NAME")
        contentType = intent.getStringExtra("CONTENT_TYPE") ?: "live"
        searchQuery = intent.getStringExtra("SEARCH_QUERY")
        actorId = intent.getIntExtra("ACTOR_ID", -1)
        actorName = intent.getStringExtra("ACTOR_NAME")

        // Configuration de la Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Title priority: actor title first, then the category name, then a label chosen by
        // contentType.
        supportActionBar?.title = if (actorId > 0 && !actorName.isNullOrBlank()) {
            "Films avec $actorName"
        } else {
            categoryName ?: when (contentType) {
                "favorites" -> "Mes Favoris"
                "vod" -> "Films VOD"
                "series" -> "Séries"
                "live" -> "Chaînes Live TV"
                else -> "Liste"
            }
        }
        
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        rvStreams = findViewById(R.id.rvStreams)
        progressBar = findViewById(R.id.progressBar)

        // Détermination de la disposition (Grille pour VOD/Séries/acteur, Liste pour Live)
        if (contentType == "vod" || contentType == "series" || actorId > 0) {
            // Example: a 700dp wide screen gets 5 columns, a 400dp phone gets 3.
            val isTablet = resources.configuration.screenWidthDp >= 600
            val spanCount = if (isTablet) 5 else 3
            rvStreams.layoutManager = GridLayoutManager(this, spanCount)
            
            // Actor results mix films and series but use VOD cards; openStream works out the real
            // type per item.
            val adapterContentType = if (actorId > 0) "vod" else contentType
            
            movieAdapter = MovieGridAdapter(
                emptyList(),
                adapterContentType,
                { stream -> handleStreamClick(stream) },
                { }
            )
            rvStreams.adapter = movieAdapter
            adapter = StreamAdapter(emptyList()) { stream ->
                handleStreamClick(stream)
            }
        } else {
            rvStreams.layoutManager = LinearLayoutManager(this)
            adapter = StreamAdapter(emptyList()) { stream ->
                handleStreamClick(stream)
            }
            // The list adapter is told the content type before it is attached.
            adapter.contentType = contentType
            rvStreams.adapter = adapter
        }

        if (contentType == "live") {
            // Fills the global live list for search; any failure is swallowed, so search simply
            // stays within this category.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    allGlobalLiveStreams = StreamRepository.getStreams(this@StreamListActivity, "live", null, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
                } catch (e: Exception) {}
            }
        }

        fetchStreams()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val searchItem = menu.findItem(R.id.action_search)
        searchView = searchItem.actionView as SearchView
        searchView?.queryHint = "Rechercher..."
        
        // Both submit and every keystroke filter the list; returning true marks the event handled
        // so the SearchView takes no default action.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                filterStreams(query)
                return true
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                filterStreams(newText)
                return true
            }
        })

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Forcer le focus et le clavier quand on ouvre la barre de recherche
                searchView?.post {
                    searchView?.requestFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(searchView?.findFocus(), 0)
                }
                return true
            }
            // Returning true lets the search bar collapse.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true
        })

        val voiceItem = menu.findItem(R.id.action_voice_search)
        // Opens the dialog directly if audio recording is already granted; otherwise the launcher
        // asks first and opens it only on grant.
        voiceItem.setOnMenuItemClickListener {
            when {
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED -> {
                    showVoiceSearchDialog()
                }
                else -> {
                    audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
            true
        }

        return true
    }

    private fun handleStreamClick(stream: StreamItem) {
        val streamNameLower = stream.name.lowercase()
        val categoryNameLower = categoryName?.lowercase() ?: ""
        
        // Mots-clés pour le contrôle parental adulte
        val adultKeywords = listOf("adult", "xxx", "18+", "+18", "porn")
        // A global live search can return a channel of another category, so the stream's own
        // category name is checked too.
        val ownCategoryNameLower = StreamRepository.getCachedCategories(contentType, PrefManager.serverUrl)
            .find { it.categoryId == stream.categoryId }?.categoryName?.lowercase() ?: ""
        // The match is a lowercase substring check on the stream name or a category name. For
        // example, "Adult Zone" or a category "XXX Live" is protected.
        val isProtected = adultKeywords.any { streamNameLower.contains(it) || categoryNameLower.contains(it) || ownCategoryNameLower.contains(it) }

        // The PIN is asked only for a matching item when a PIN is set; with a null or empty PIN
        // protected content opens directly.
        if (isProtected && !PrefManager.parentalPin.isNullOrEmpty()) {
            showPinDialog(stream)
        } else {
            openStream(stream)
        }
    }

    /**
     * The typed text must equal the stored PIN exactly; a wrong entry only shows a toast, and the
     * dialog closes without retry.
     */
    private fun showPinDialog(stream: StreamItem) {
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }

        AlertDialog.Builder(this)
            .setTitle("Code PIN Requis")
            .setMessage("Ce contenu est protégé par le contrôle parental.")
            .setView(input)
            .setPositiveButton("Valider") { _, _ ->
                if (input.text.toString() == PrefManager.parentalPin) {
                    openStream(stream)
                } else {
                    Toast.makeText(this, "Code PIN incorrect", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Annuler") { dialog, _ -> dialog.cancel() }
            .show()
    }

    private fun openStream(stream: StreamItem) {
        // Favorites and actor results mix types, so the type is derived per item. A seriesId takes
        // precedence, then streamType "movie" means VOD, and anything else is treated as live.
        val actualType = if (contentType == "favorites" || actorId > 0) {
            when {
                stream.seriesId != null -> "series"
                stream.streamType == "movie" -> "vod"
                else -> "live"
            }
        } else {
            contentType
        }

        // Series and VOD go to the details screen; every other type goes straight to the player.
        when (actualType) {
            "series", "vod" -> {
                val intent = Intent(this, MediaDetailsActivity::class.java)
                
                // Si l'URL directe est manquante pour un film, on la reconstruit
                var directUrl = stream.directUrl
                // Example: server S, user U, pass P, stream 42 without extension gives
                // "S/movie/U/P/42.mp4".
                if (directUrl == null && actualType == "vod") {
                    val server = PrefManager.serverUrl
                    val user = PrefManager.username
                    val pass = PrefManager.password
                    val streamId = stream.streamId
                    val extension = stream.containerExtension ?: "mp4"
                    directUrl = "$server/movie/$user/$pass/$streamId.$extension"
                }

                intent.putExtra("STREAM_NAME", stream.name)
                intent.putExtra("CONTENT_TYPE", actualType)
                // -1 stands for an absent id in both extras.
                intent.putExtra("STREAM_ID", stream.streamId ?: -1)
                intent.putExtra("SERIES_ID", stream.seriesId ?: -1)
                intent.putExtra("STREAM_URL", directUrl)
                intent.putExtra("CATEGORY_ID", categoryId)
                intent.putExtra("CATEGORY_NAME", categoryName)
                
                // The poster falls back to the cover when the item has no stream icon.
                intent.putExtra("STREAM_ICON", stream.streamIcon ?: stream.cover)
                
                // These puts come after the first ones and overwrite the category extras, using
                // the item's own category or the literal "favorites".
                if (contentType == "favorites") {
                    intent.putExtra("IS_FROM_FAVORITES", true)
                    intent.putExtra("CATEGORY_ID", stream.categoryId ?: "favorites")
                    intent.putExtra("CATEGORY_NAME", "Mes Favoris")
                }
                safeStartActivity(intent)
            }
            else -> {
                // Without a direct URL a live URL is built from the saved credentials and the
                // stream id with a .ts extension.
                val url = stream.directUrl ?: "${PrefManager.serverUrl}/live/${PrefManager.username}/${PrefManager.password}/${stream.streamId}.ts"
                val intent = Intent(this, PlayerActivity::class.java).apply {
                    putExtra("STREAM_URL", url)
                    putExtra("STREAM_NAME", stream.name)
                    putExtra("CATEGORY_ID", categoryId)
                    putExtra("CATEGORY_NAME", categoryName)
                    putExtra("CONTENT_TYPE", actualType)
                    putExtra("STREAM_ID", stream.streamId ?: -1)
                    // Set for every item routed here, including favorites that fell into the live
                    // branch.
                    putExtra("IS_LIVE", true)
                    if (contentType == "favorites") {
                        putExtra("IS_FROM_FAVORITES", true)
                        putExtra("CATEGORY_ID", stream.categoryId ?: "favorites")
                        putExtra("CATEGORY_NAME", "Mes Favoris")
                    }
                }
                safeStartActivity(intent)
            }
        }
    }

    /**
     * Only one adapter is attached to the RecyclerView, so data goes to the grid adapter when it
     * exists and to the list adapter otherwise.
     */
    private fun updateAdapterData(data: List<StreamItem>) {
        if (movieAdapter != null) {
            movieAdapter?.updateData(data)
        } else {
            adapter.updateData(data)
        }
    }

    /**
     * An empty query restores allStreams. Otherwise the query is lowercased and trimmed, so " BBC
     * " matches any name containing "bbc". Live search tries the global list first and uses this
     * category only when the global list has no match.
     */
    private fun filterStreams(query: String?) {
        if (query.isNullOrEmpty()) {
            updateAdapterData(allStreams)
        } else {
            val lowQuery = query.lowercase().trim()
            if (contentType == "live" && allGlobalLiveStreams.isNotEmpty()) {
                val globalFiltered = allGlobalLiveStreams.filter {
                    it.name.lowercase().contains(lowQuery)
                }
                val filtered = if (globalFiltered.isEmpty()) allStreams.filter { it.name.lowercase().contains(lowQuery) } else globalFiltered
                updateAdapterData(filtered)
            } else {
                val filtered = allStreams.filter {
                    it.name.lowercase().contains(lowQuery)
                }
                updateAdapterData(filtered)
            }
        }
    }

    private fun fetchStreams() {
        // Actor mode loads on a background coroutine and returns early, skipping the cache and
        // favorites paths.
        if (actorId > 0) {
            // Recherche intelligente basée sur l'acteur
            progressBar.visibility = View.VISIBLE
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Each credit gives its film title or else its series name; null credits yield
                    // an empty set, so nothing matches.
                    val movieTitles = TmdbManager.getPersonCredits(actorId)?.cast?.mapNotNull { it.title ?: it.name } ?: emptyList()
                    // Keywords under two characters are dropped so they cannot match almost every
                    // title.
                    val searchKeywords = movieTitles.map { TmdbManager.cleanTitle(it).lowercase().trim() }.filter { it.length >= 2 }.toSet()
                    
                    // On récupère les VOD et Séries
                    val allVod = StreamRepository.getStreams(this@StreamListActivity, "vod", null, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
                    val allSeries = StreamRepository.getStreams(this@StreamListActivity, "series", null, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
                    
                    val filtered = (allVod + allSeries).filter { item ->
                        val cleanItemTitle = TmdbManager.cleanTitle(item.name).lowercase().trim()
                        // Matching works both ways: keyword "alien" matches item "alien romulus",
                        // and item "it" matches keyword "it chapter two".
                        searchKeywords.any { keyword -> 
                            cleanItemTitle.contains(keyword) || keyword.contains(cleanItemTitle) 
                        }
                    }.distinctBy { (it.streamId ?: it.seriesId ?: it.name) to (it.seriesId != null) }

                    withContext(Dispatchers.Main) {
                        progressBar.visibility = View.GONE
                        // allStreams is replaced even when empty; in that case the toast shows and
                        // the adapter keeps its current data.
                        allStreams = filtered
                        if (filtered.isNotEmpty()) {
                            updateAdapterData(filtered)
                        } else {
                            Toast.makeText(this@StreamListActivity, "Aucun autre film ou série de cet artiste trouvé dans votre abonnement", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        progressBar.visibility = View.GONE
                        Toast.makeText(this@StreamListActivity, "Erreur: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            return
        }

        // Favorites are read synchronously, with no progress bar and no network call.
        if (contentType == "favorites") {
            allStreams = FavoritesManager.getFavorites()
            updateAdapterData(allStreams)
            updateToolbarCount(allStreams.size)
            return
        }

        // Cached data, when present, is shown at once; the network refresh below runs in both
        // cases, and the spinner shows only when there is no cache.
        val isCacheAvailable = StreamRepository.hasCachedData(contentType, categoryId, PrefManager.serverUrl)
        
        if (isCacheAvailable) {
            progressBar.visibility = View.GONE
            val cached = StreamRepository.getCachedStreams(contentType, categoryId, PrefManager.serverUrl)
            if (cached.isNotEmpty()) {
                allStreams = cached
                updateAdapterData(cached)
                updateToolbarCount(cached.size)
            }
        } else {
            progressBar.visibility = View.VISIBLE
        }

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val streams = StreamRepository.getStreams(
                    this@StreamListActivity,
                    contentType,
                    categoryId,
                    PrefManager.serverUrl,
                    PrefManager.username,
                    PrefManager.password
                )

                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    allStreams = streams
                    
                    // The intent query filters only the fresh list, case-insensitively, and the
                    // subtitle counts the filtered items; an empty result shows no toast.
                    if (!searchQuery.isNullOrBlank()) {
                        val filtered = streams.filter { it.name.lowercase().contains(searchQuery!!.lowercase()) }
                        updateAdapterData(filtered)
                        updateToolbarCount(filtered.size)
                    } else if (streams.isNotEmpty()) {
                        updateAdapterData(streams)
                        updateToolbarCount(streams.size)
                    } else {
                        Toast.makeText(this@StreamListActivity, "Aucun contenu trouvé", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // On failure any cached list already shown stays in place.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@StreamListActivity, "Erreur: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun updateToolbarCount(count: Int) {
        // Uses the default locale's grouping, so 12345 becomes "12,345" in an English locale.
        val formattedCount = NumberFormat.getIntegerInstance().format(count)
        val suffix = when (contentType) {
            "favorites" -> getString(R.string.favorites_count, formattedCount)
            "series" -> getString(R.string.series_count, formattedCount)
            "vod" -> getString(R.string.movies_count, formattedCount)
            "live" -> getString(R.string.channels_count, formattedCount)
            else -> getString(R.string.streams_count, formattedCount)
        }
        supportActionBar?.subtitle = suffix
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is handled on key-down through the back dispatcher so registered back callbacks
        // apply; every other event goes to the default handling.
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
