/*
 * Shows a catalogue of films or series, picked by the CONTENT_TYPE extra, as category carousels
 * with a search grid that stays hidden until a query is typed. onCreate binds the views, creates
 * both adapters and then calls loadCategories. loadCategories shows cached totals at once, then a
 * coroutine loads categories and fresh counts off the main thread and hands them back to the main
 * thread for the header and the section adapter. Typed or spoken queries go through filterStreams,
 * which swaps the carousels for the grid and filters a full stream list loaded once into
 * allLoadedStreams. Taps from either list go through handleStreamClick, which may ask for the
 * parental PIN before MediaDetailsActivity is started with extras built from the stream.
 */
package com.example.iptvplayerpro

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.models.LiveCategory
import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import java.text.NumberFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Catalogue VOD et séries TV.
 * Implémentation de l'interface hybride : Carrousels horizontaux par catégorie
 * et recherche grille dynamique avec moteur vocal intégré.
 */
class VodCatalogActivity : BaseActivity() {

    /**
     * Bound by initViews, which must run after setContentView and before setupListeners, since the
     * listeners are attached to these views.
     */
    private lateinit var ivBack: ImageView
    private lateinit var tvHeaderTitle: TextView
    private lateinit var tvHeaderTotalCount: TextView
    private lateinit var etSearch: EditText
    private lateinit var flVoiceSearch: FrameLayout
    private lateinit var rvSections: RecyclerView
    private lateinit var rvFilteredGrid: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvEmptyState: TextView

    /**
     * Only the exact value "series" changes the title, the header text and the details extras; any
     * other string behaves as vod.
     */
    private var contentType: String = "vod" // "vod" ou "series"
    /**
     * Stays empty until the background load in loadCategories finishes, so until then
     * handleStreamClick finds no category name and checks only the stream name.
     */
    private var allCategories: List<LiveCategory> = emptyList()
    /**
     * Empty until the first non-blank search, which fills it with the whole catalogue; later
     * searches reuse it.
     */
    private var allLoadedStreams: MutableList<StreamItem> = mutableListOf()
    /**
     * Job of the latest search, cancelled at the start of every filterStreams call.
     */
    private var searchJob: Job? = null

    /**
     * Both adapters are created in onCreate before loadCategories runs, because loadCategories may
     * push cached counts into sectionAdapter right away and a lateinit read before assignment
     * would throw.
     */
    private lateinit var sectionAdapter: VodSectionAdapter
    private lateinit var movieGridAdapter: MovieGridAdapter

    // Permission microphone
    private val audioPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // The launcher is registered while the activity is constructed, as the activity result
            // API requires; a grant opens the voice dialog directly and a refusal only shows a
            // toast.
            showVoiceSearchDialog()
        } else {
            Toast.makeText(this, "Permission audio requise", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod_catalog)

        // Read before initViews, which picks the header title from it; a missing extra falls back
        // to vod.
        contentType = intent.getStringExtra("CONTENT_TYPE") ?: "vod"

        initViews()
        setupListeners()

        rvSections.layoutManager = LinearLayoutManager(this)
        // The second argument of onMovieClick is ignored; both lists share handleStreamClick, so
        // the PIN check applies to carousel and search taps alike.
        sectionAdapter = VodSectionAdapter(
            emptyList(),
            contentType,
            this,
            onMovieClick = { stream, _ -> handleStreamClick(stream) },
            onSeeAllClick = { openFullCategory(it) }
        )
        rvSections.adapter = sectionAdapter

        // Example: a 600dp-wide screen gets 5 columns, while a 411dp phone gets 3.
        val span = if (resources.configuration.screenWidthDp >= 600) 5 else 3
        rvFilteredGrid.layoutManager = GridLayoutManager(this, span)
        movieGridAdapter = MovieGridAdapter(
            emptyList(),
            contentType,
            onItemClick = { handleStreamClick(it) },
            onItemFocused = { }
        )
        rvFilteredGrid.adapter = movieGridAdapter

        loadCategories()
    }

    private fun initViews() {
        ivBack = findViewById(R.id.ivBack)
        tvHeaderTitle = findViewById(R.id.tvHeaderTitle)
        tvHeaderTotalCount = findViewById(R.id.tvHeaderTotalCount)
        etSearch = findViewById(R.id.etSearch)
        flVoiceSearch = findViewById(R.id.flVoiceSearch)
        rvSections = findViewById(R.id.rvSections)
        rvFilteredGrid = findViewById(R.id.rvFilteredGrid)
        progressBar = findViewById(R.id.progressBar)
        tvEmptyState = findViewById(R.id.tvEmptyState)

        // Adapter le titre selon le type de flux
        if (contentType == "series") {
            tvHeaderTitle.text = getString(R.string.card_series)
        } else {
            tvHeaderTitle.text = getString(R.string.card_movies)
        }
    }

    /**
     * Example: totalCount 1234 and categoriesCount 12 give the localized total text and the
     * category text joined by " • ". With totalCount 0 and 12 categories, only the category text
     * shows, and when both counts are zero the view is hidden.
     */
    private fun updateHeaderTotal(totalCount: Int, categoriesCount: Int) {
        if (totalCount > 0 || categoriesCount > 0) {
            // Utilisation de strings pour la traduction et le formatage
            val count = NumberFormat.getIntegerInstance().format(totalCount.toLong())

            // Texte du nombre total (films/séries)
            val moviesText = if (totalCount > 0) {
                if (contentType == "series") {
                    getString(R.string.series_total, count)
                } else {
                    getString(R.string.movies_total, count)
                }
            } else ""

            // Texte du nombre de catégories
            val categoriesText = if (categoriesCount > 0) {
                getString(R.string.categories_count, categoriesCount)
            } else ""

            // Combinaison des deux si nécessaire
            val finalText = if (moviesText.isNotEmpty() && categoriesText.isNotEmpty()) {
                "$moviesText • $categoriesText"
            } else {
                moviesText.ifEmpty { categoriesText }
            }

            tvHeaderTotalCount.text = finalText
            tvHeaderTotalCount.visibility = View.VISIBLE
        } else {
            tvHeaderTotalCount.visibility = View.GONE
        }
    }

    private fun setupListeners() {
        ivBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        flVoiceSearch.setOnClickListener {
            // Permission is checked on every tap, so the system prompt appears only when access is
            // not yet granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                showVoiceSearchDialog()
            } else {
                audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }

        // Each keystroke calls filterStreams, and each call cancels the search started by the
        // previous keystroke.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterStreams(s?.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun loadCategories() {
        // 1. Affichage instantané depuis le cache
        val cachedCount = StreamRepository.getCachedTotalCount(this, contentType, PrefManager.serverUrl)
        val cachedCounts = StreamRepository.getCachedCategoryCounts(this, contentType, PrefManager.serverUrl)

        if (cachedCount > 0) {
            // On the first call allCategories is still empty, so only the total is shown until the
            // background load sets the category count.
            updateHeaderTotal(cachedCount, allCategories.size)
        }
        if (cachedCounts.isNotEmpty()) {
            sectionAdapter.updateCategoryCounts(cachedCounts)
        }

        progressBar.visibility = View.VISIBLE

        lifecycleScope.launch(Dispatchers.IO) {
            // 2. Rafraîchissement des données en arrière-plan
            var categories = StreamRepository.getCachedCategories(contentType, PrefManager.serverUrl)
            if (categories.isEmpty()) {
                categories = StreamRepository.getCategories(this@VodCatalogActivity, contentType, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
            }

            try {
                // On force le calcul réseau pour avoir les totaux à jour
                val (total, counts) = StreamRepository.fetchAndCacheCounts(this@VodCatalogActivity, contentType, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
                // Views and adapters may only be touched on the main thread, so the results are
                // applied there.
                withContext(Dispatchers.Main) {
                    if (counts.isNotEmpty()) { sectionAdapter.updateCategoryCounts(counts) }
                    if (total > 0) { updateHeaderTotal(total, categories.size) }
                }
            } catch (e: Exception) {
                // Silencieux en cas d'erreur
            }

            // This block runs whether or not the count fetch above threw, so the progress bar is
            // hidden and the categories are shown either way.
            withContext(Dispatchers.Main) {
                progressBar.visibility = View.GONE
                allCategories = categories
                if (categories.isNotEmpty()) {
                    tvEmptyState.visibility = View.GONE
                    sectionAdapter.updateCategories(categories)

                    // Mise à jour du header avec le total en cache
                    val total = StreamRepository.getCachedTotalCount(this@VodCatalogActivity, contentType, PrefManager.serverUrl)
                    updateHeaderTotal(total, categories.size)
                } else {
                    tvEmptyState.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The category id and name are passed as extras to StreamListActivity together with the
     * content type, so that screen lists the same kind of content.
     */
    private fun openFullCategory(category: LiveCategory) {
        val intent = Intent(this, StreamListActivity::class.java).apply {
            putExtra("CONTENT_TYPE", contentType)
            putExtra("CATEGORY_ID", category.categoryId)
            putExtra("CATEGORY_NAME", category.categoryName)
        }
        startActivity(intent)
    }

    private fun filterStreams(query: String?) {
        // A null or blank query restores the carousels and hides the empty-state text.
        // Only the latest query's search may show its results.
        searchJob?.cancel()
        if (query.isNullOrBlank()) {
            rvFilteredGrid.visibility = View.GONE
            rvSections.visibility = View.VISIBLE
            tvEmptyState.visibility = View.GONE
            return
        }

        // Bascule en vue de recherche
        rvSections.visibility = View.GONE
        rvFilteredGrid.visibility = View.VISIBLE

        // Matching is a case-insensitive substring test: "mat" matches "The Matrix". The no-result
        // message still quotes the untrimmed query.
        val q = query.lowercase().trim()

        searchJob = lifecycleScope.launch(Dispatchers.IO) {
            // Charge le catalogue complet en mémoire s'il n'est pas encore chargé. The list is
            // replaced, not appended to, since an earlier search may be loading it at the same time.
            if (allLoadedStreams.isEmpty()) {
                // A null category id asks the repository for streams across the catalogue rather
                // than for one category.
                allLoadedStreams = StreamRepository.getStreams(this@VodCatalogActivity, contentType, null, PrefManager.serverUrl, PrefManager.username, PrefManager.password).toMutableList()
            }

            val filtered = allLoadedStreams.filter { it.name.lowercase().contains(q) }

            withContext(Dispatchers.Main) {
                // The grid is updated even when the filter is empty, so results from an earlier
                // query do not stay on screen.
                movieGridAdapter.updateData(filtered)
                if (filtered.isEmpty()) {
                    tvEmptyState.visibility = View.VISIBLE
                    tvEmptyState.text = "Aucun résultat pour \"$query\""
                } else {
                    tvEmptyState.visibility = View.GONE
                }
            }
        }
    }

    private fun showVoiceSearchDialog() {
        val dialog = VoiceSearchDialog { command ->
            if (command.isNotBlank()) {
                // setText already fires the TextWatcher, which calls filterStreams; the explicit
                // call below cancels that job and starts the same search again.
                etSearch.setText(command)
                filterStreams(command)
            }
        }
        dialog.show(supportFragmentManager, "VoiceSearchDialog")
    }

    private fun handleStreamClick(stream: StreamItem) {
        val nameLower = stream.name.lowercase()
        // Tags are matched as substrings of lowercased text, so a name like "Film XXX" or a
        // category like "Adultes" both count as adult.
        val adultTags = listOf("adult", "xxx", "18+", "+18", "porn")
        // The film's own category counts too, since search results and rows span every category.
        val categoryLower = allCategories.find { it.categoryId == stream.categoryId }?.categoryName?.lowercase() ?: ""
        val isAdult = adultTags.any { nameLower.contains(it) || categoryLower.contains(it) }
        val pin = PrefManager.parentalPin

        // When no PIN is set, adult content opens directly, with no prompt.
        if (isAdult && !pin.isNullOrEmpty()) {
            showPinDialog(stream)
        } else {
            openDetailsScreen(stream)
        }
    }

    private fun showPinDialog(stream: StreamItem) {
        // A numeric keypad is shown and the entered digits are masked.
        val input = EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD }
        AlertDialog.Builder(this)
            .setTitle("Code PIN Requis")
            .setMessage("Ce contenu est protégé par le contrôle parental.")
            .setView(input)
            .setPositiveButton("Valider") { _, _ ->
                if (input.text.toString() == PrefManager.parentalPin) {
                    openDetailsScreen(stream)
                } else {
                    Toast.makeText(this, "Code PIN incorrect", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Annuler") { d, _ -> d.cancel() }
            .show()
    }

    /**
     * Series send SERIES_ID and no URL, while films send a ready STREAM_URL. Missing ids become
     * -1, and the cover is preferred over streamIcon.
     */
    private fun openDetailsScreen(stream: StreamItem) {
        if (contentType == "series") {
            val intent = Intent(this, MediaDetailsActivity::class.java).apply {
                putExtra("STREAM_NAME", stream.name)
                putExtra("CONTENT_TYPE", "series")
                putExtra("STREAM_ID", stream.streamId ?: -1)
                putExtra("SERIES_ID", stream.seriesId ?: -1)
                putExtra("STREAM_ICON", stream.cover ?: stream.streamIcon)
            }
            startActivity(intent)
        } else {
            val ext = stream.containerExtension ?: "mp4"
            // Example: with no directUrl, streamId 42 and no container extension, the URL is
            // {serverUrl}/movie/{username}/{password}/42.mp4.
            val streamUrl = stream.directUrl ?: "${PrefManager.serverUrl}/movie/${PrefManager.username}/${PrefManager.password}/${stream.streamId}.$ext"

            val intent = Intent(this, MediaDetailsActivity::class.java).apply {
                putExtra("STREAM_NAME", stream.name)
                putExtra("CONTENT_TYPE", "vod")
                putExtra("STREAM_ID", stream.streamId ?: -1)
                putExtra("STREAM_URL", streamUrl)
                putExtra("STREAM_ICON", stream.cover ?: stream.streamIcon)
            }
            startActivity(intent)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN of the back key is consumed and routed to the dispatcher; the matching
        // ACTION_UP and every other key go to the default handling.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
