/*
 * Shows the categories of one content type (live, vod or series, taken from the CONTENT_TYPE
 * extra) and sends taps to the stream list or, for live search hits, straight to the player.
 * onCreate first shows cached categories and counts from StreamRepository. It then refreshes the
 * counts on an IO coroutine, and calls fetchCategories only when no categories are cached. Typed
 * and spoken searches both go through filterCategories, which swaps the RecyclerView between the
 * category adapter and the stream adapter. Collapsing the search puts the full category list back.
 * Categories whose names look adult-only ask for the parental PIN when one is set.
 */
package com.example.iptvplayerpro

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.models.LiveCategory
import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import java.text.NumberFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryListActivity : BaseActivity() {

    private lateinit var rvCategories: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var adapter: CategoryAdapter
    private lateinit var streamAdapter: StreamAdapter
    /**
     * Chosen once in onCreate; it selects the title, the subtitle wording, the cache keys and
     * whether search also scans live streams.
     */
    var contentType: String = "live"
    /**
     * Full, unfiltered list that every filter starts from; it stays empty until cached or fetched
     * categories arrive.
     */
    var allCategories: List<LiveCategory> = emptyList()
    /**
     * Filled only for "live", from the cache after the background count fetch; until then, live
     * searches can match only category names.
     */
    private var allLiveStreams: List<StreamItem> = emptyList()
    private var searchView: SearchView? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val audioPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            showVoiceSearchDialog()
        } else {
            Toast.makeText(this, "Permission audio requise", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showVoiceSearchDialog() {
        // Blank results are ignored. setQuery with submit=true also fires the query listener, so
        // filterCategories runs once through the listener and once directly. When the menu has not
        // been created, searchView is null and only the direct call filters.
        val voiceDialog = VoiceSearchDialog { query ->
            if (query.isNotBlank()) {
                searchView?.setIconified(false)
                searchView?.setQuery(query, true)
                filterCategories(query)
            }
        }
        voiceDialog.show(supportFragmentManager, "VoiceSearchDialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_list)

        // A missing extra falls back to "live", so a bare launch behaves as the live screen.
        contentType = intent.getStringExtra("CONTENT_TYPE") ?: "live"

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = when (contentType) {
            "live" -> getString(R.string.title_categories_live)
            "vod" -> getString(R.string.title_categories_vod)
            "series" -> getString(R.string.title_categories_series)
            else -> getString(R.string.categories)
        }

        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        rvCategories = findViewById(R.id.rvCategories)
        progressBar = findViewById(R.id.progressBar)

        rvCategories.layoutManager = LinearLayoutManager(this)
        adapter = CategoryAdapter(emptyList()) { category -> handleCategoryClick(category) }
        // Not attached until a live search finds matching streams; its contentType is fixed to
        // "live" because it only ever shows live streams.
        streamAdapter = StreamAdapter(emptyList()) { stream -> handleStreamClick(stream) }
        streamAdapter.contentType = "live"
        rvCategories.adapter = adapter

        // These cache reads run on the main thread, so the badges show before any network work
        // starts.
        val cachedCounts = StreamRepository.getCachedCategoryCounts(this, contentType, PrefManager.serverUrl)
        val cachedTotal = StreamRepository.getCachedTotalCount(this, contentType, PrefManager.serverUrl)
        if (cachedCounts.isNotEmpty()) {
            adapter.updateCounts(cachedCounts)
        }

        // Récupère les compteurs en arrière-plan ; les erreurs sont ignorées
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val (count, counts) = StreamRepository.fetchAndCacheCounts(
                    this@CategoryListActivity, contentType,
                    PrefManager.serverUrl, PrefManager.username, PrefManager.password
                )
                // allLiveStreams is assigned on the IO thread, before the switch to Main, so later
                // searches can see the streams.
                if (contentType == "live") {
                    allLiveStreams = StreamRepository.getCachedStreams("live", null, PrefManager.serverUrl)
                }
                withContext(Dispatchers.Main) {
                    if (counts.isNotEmpty()) adapter.updateCounts(counts)
                    // Uses allCategories.size as it is at this moment, which is zero if categories
                    // have not loaded yet.
                    updateHeaderSubtitle(count, allCategories.size)
                }
            } catch (_: Exception) {}
        }

        // With cached categories, no fetch is made here; an empty cache falls through to the
        // network path with its spinner.
        val cachedCats = StreamRepository.getCachedCategories(contentType, PrefManager.serverUrl)
        if (cachedCats.isNotEmpty()) {
            allCategories = cachedCats
            adapter.updateData(cachedCats)
            updateHeaderSubtitle(cachedTotal, cachedCats.size)
        } else {
            fetchCategories()
        }
    }

    /** Met à jour le sous-titre de la barre (après avoir les chiffres) */
    fun updateHeaderSubtitle(totalStreams: Int, totalCategories: Int) {
        // Example: 12345 streams and 20 categories on a live screen give the channels label with
        // the locale-formatted number (for instance "12,345"), a bullet, and the categories label.
        // A zero count drops its part, and when both are zero the subtitle is cleared to null.
        val streamsFormatted = NumberFormat.getIntegerInstance().format(totalStreams)
        val streamsLabel = if (totalStreams > 0) {
            when (contentType) {
                "live" -> getString(R.string.channels_total, streamsFormatted)
                "vod" -> getString(R.string.movies_total, streamsFormatted)
                "series" -> getString(R.string.series_total, streamsFormatted)
                else -> getString(R.string.streams_total, streamsFormatted)
            }
        } else ""
        val categoriesLabel = if (totalCategories > 0) {
            getString(R.string.categories_count, totalCategories)
        } else ""
        supportActionBar?.subtitle = when {
            streamsLabel.isNotEmpty() && categoriesLabel.isNotEmpty() -> "$streamsLabel • $categoriesLabel"
            streamsLabel.isNotEmpty() -> streamsLabel
            categoriesLabel.isNotEmpty() -> categoriesLabel
            else -> null
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so when the cache was empty this can start a
        // second fetch while the one launched in onCreate is still running.
        if (!StreamRepository.hasCachedCategories(contentType, PrefManager.serverUrl)) {
            fetchCategories()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val searchItem = menu.findItem(R.id.action_search)
        // The cast throws if the menu item's action view is not a SearchView.
        searchView = searchItem.actionView as SearchView
        
        // Live screens also search channel names (see filterCategories), so the hint changes to
        // match.
        val hint = if (contentType == "live") "Rechercher une chaîne Live (ex: TF1...)" else "Rechercher une catégorie..."
        searchView?.queryHint = hint

        // Every keystroke filters, not only submit; returning true marks the event as handled.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                filterCategories(query)
                return true
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                filterCategories(newText)
                return true
            }
        })

        // Recherche vocale : demande la permission micro si nécessaire
        menu.findItem(R.id.action_voice_search).setOnMenuItemClickListener {
            val permission = android.Manifest.permission.RECORD_AUDIO
            // If the permission is already granted, the dialog opens at once; otherwise the
            // launcher's callback opens it after the user grants.
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                showVoiceSearchDialog()
            } else {
                audioPermissionLauncher.launch(permission)
            }
            true
        }

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Posting defers the focus request until the expanded view is attached, so the
                // soft keyboard has a focused view to target.
                searchView?.post {
                    searchView?.requestFocus()
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(searchView?.findFocus(), 0)
                }
                return true
            }
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Collapsing always restores the category adapter and the full list, whatever
                // filter or stream results were showing.
                if (rvCategories.adapter != adapter) {
                    rvCategories.adapter = adapter
                }
                adapter.updateData(allCategories)
                return true
            }
        })
        return true
    }

    private fun handleCategoryClick(category: LiveCategory) {
        // The check is a substring match on the lowercased name: "Adult Zone" matches "adult" and
        // "Films 18+" matches "18+". The PIN is asked only when a non-empty PIN is saved.
        val lowerName = category.categoryName.lowercase()
        val isParentalControlled = lowerName.contains("adult") || 
                                   lowerName.contains("xxx") || 
                                   lowerName.contains("18+") || 
                                   lowerName.contains("+18") ||
                                   lowerName.contains("porn")
        
        val savedPin = PrefManager.parentalPin
        
        if (isParentalControlled && !savedPin.isNullOrEmpty()) {
            showPinDialog(category)
        } else {
            openCategory(category)
        }
    }

    private fun showPinDialog(category: LiveCategory) {
        val input = EditText(this).apply {
            // Numeric input with the password variation, so the digits are masked.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }

        AlertDialog.Builder(this)
            .setTitle("Code PIN Requis")
            .setMessage("Cette catégorie est protégée par le contrôle parental.")
            .setView(input)
            .setPositiveButton("Valider") { _, _ ->
                if (input.text.toString() == PrefManager.parentalPin) {
                    openCategory(category)
                } else {
                    Toast.makeText(this, "Code PIN incorrect", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Annuler") { dialog, _ -> dialog.cancel() }
            .show()
    }

    private fun openCategory(category: LiveCategory) {
        // Passes the category id, name and this screen's content type on to StreamListActivity.
        val intent = Intent(this, StreamListActivity::class.java).apply {
            putExtra("CATEGORY_ID", category.categoryId)
            putExtra("CATEGORY_NAME", category.categoryName)
            putExtra("CONTENT_TYPE", contentType)
        }
        safeStartActivity(intent)
    }

    private fun filterCategories(query: String?) {
        // A null or empty query restores the category adapter and the full list.
        if (query.isNullOrEmpty()) {
            if (rvCategories.adapter != adapter) {
                rvCategories.adapter = adapter
            }
            adapter.updateData(allCategories)
        } else {
            // Only the query is trimmed: "  tf1 " becomes "tf1", which matches a stream named "TF1
            // HD".
            val lowerQuery = query.lowercase().trim()
            
            // Live screens prefer stream matches and fall back to category names when no stream
            // matches. Both branches return, so the shared path below serves only vod and series.
            if (contentType == "live") {
                val matchingStreams = allLiveStreams.filter { it.name.lowercase().contains(lowerQuery) }
                if (matchingStreams.isNotEmpty()) {
                    if (rvCategories.adapter != streamAdapter) {
                        rvCategories.adapter = streamAdapter
                    }
                    streamAdapter.updateData(matchingStreams)
                    return
                } else {
                    val matchingCats = allCategories.filter { it.categoryName.lowercase().contains(lowerQuery) }
                    if (rvCategories.adapter != adapter) {
                        rvCategories.adapter = adapter
                    }
                    adapter.updateData(matchingCats)
                    return
                }
            }

            // On non-live screens the stream adapter is never attached, so the category adapter is
            // already in place.
            val matchingCats = allCategories.filter { it.categoryName.lowercase().contains(lowerQuery) }
            adapter.updateData(matchingCats)
        }
    }

    private fun handleStreamClick(stream: StreamItem) {
        // A stream's directUrl wins. Otherwise the URL is built from the saved server URL,
        // username, password and stream id, with a .ts suffix.
        val streamUrl = stream.directUrl ?: "${PrefManager.serverUrl}/live/${PrefManager.username}/${PrefManager.password}/${stream.streamId}.ts"
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("STREAM_URL", streamUrl)
            putExtra("STREAM_NAME", stream.name)
            putExtra("CATEGORY_ID", stream.categoryId)
            putExtra("CONTENT_TYPE", "live")
            // A missing stream id is passed as -1.
            putExtra("STREAM_ID", stream.streamId ?: -1)
            putExtra("IS_LIVE", true)
        }
        safeStartActivity(intent)
    }

    /**
     * Every call in this class uses the default, so StreamRepository decides whether it can answer
     * from cache.
     */
    private fun fetchCategories(forceRefresh: Boolean = false) {
        // The spinner shows only when nothing is cached to display meanwhile.
        if (!StreamRepository.hasCachedCategories(contentType, PrefManager.serverUrl)) {
            progressBar.visibility = View.VISIBLE
        }

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val categories = StreamRepository.getCategories(
                    this@CategoryListActivity, contentType,
                    PrefManager.serverUrl, PrefManager.username, PrefManager.password,
                    forceRefresh
                )
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    // allCategories is replaced even with an empty result, so clearing a search
                    // then shows an empty list as well as the toast.
                    allCategories = categories
                    if (categories.isNotEmpty()) {
                        adapter.updateData(categories)
                        val total = StreamRepository.getCachedTotalCount(this@CategoryListActivity, contentType, PrefManager.serverUrl)
                        updateHeaderSubtitle(total, categories.size)
                    } else {
                        Toast.makeText(this@CategoryListActivity, "Aucune catégorie trouvée", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@CategoryListActivity, "Erreur: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is handled on ACTION_DOWN and consumed there; the matching ACTION_UP and all other
        // keys fall through to the default dispatch.
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
