/*
 * Plays one stream in a single LibVLC instance and MediaPlayer, which are created in onCreate and
 * released in onDestroy. onCreate reads the intent extras into fields and binds the views. It then
 * loads categories, channels and EPG for live content, or TMDb info for movies. Every play request
 * goes through startPlayback, which records the URL, sends a wake-up ping on IO and plays only if
 * no newer URL replaced it. Background loads run in lifecycleScope on Dispatchers.IO and switch to
 * Main before touching views.
 */
package com.example.iptvplayerpro

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.databinding.CustomPlaybackControlViewBinding
import com.example.iptvplayerpro.models.EpgListing
import com.example.iptvplayerpro.models.LiveCategory
import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.utils.FavoritesManager
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import com.example.iptvplayerpro.utils.TmdbManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Plays a live channel, a film or an episode through LibVLC. Live channels get the zapping panel
 * (categories and their channels), the zap banner and the EPG dock; films get their TMDb info;
 * episodes move through PLAYLIST_URLS.
 */
class PlayerActivity : BaseActivity() {

    // ---------- Vues ----------
    private lateinit var vlcVideoLayout: VLCVideoLayout
    private lateinit var llZappingPanel: LinearLayout
    private lateinit var rvZappingCategories: RecyclerView
    private lateinit var etZappingSearch: EditText
    lateinit var rvZappingStreams: RecyclerView
    lateinit var tvZappingCategoryName: TextView
    /**
     * Nullable, unlike the other views: showZapBanner returns early while it is null, and
     * hideBannerRunnable uses a safe call.
     */
    var llZapBanner: LinearLayout? = null
    private lateinit var tvZapChannelName: TextView
    private lateinit var tvZapProgram: TextView
    lateinit var llEpgContainer: LinearLayout
    private lateinit var tvEpgDockNow: TextView
    private lateinit var rvEpgDock: RecyclerView
    lateinit var rvEpgFull: RecyclerView
    private lateinit var flVodInfo: FrameLayout
    lateinit var tvVodInfoTitle: TextView
    lateinit var tvVodInfoOverview: TextView
    lateinit var ivVodInfoBackground: ImageView
    private lateinit var controls: CustomPlaybackControlViewBinding

    /**
     * Created in initViews; reading either adapter before that throws, because it is lateinit.
     */
    lateinit var zappingAdapter: StreamAdapter
    lateinit var categoryAdapter: CategoryAdapter

    // ---------- Données ----------
    var cachedStreams: List<StreamItem> = emptyList()
    var allCategories: List<LiveCategory> = emptyList()
    /**
     * Null means no category. onCreate turns an empty CATEGORY_ID extra into null, and the value
     * "favorites" together with IS_FROM_FAVORITES makes loadStreams use the favourites list.
     */
    var categoryId: String? = null
    var categoryName: String? = null
    /**
     * "live" turns on zapping, favourites and the EPG. "vod" or "movie" loads TMDb info. Any other
     * value only plays the URL.
     */
    var contentType: String = "live"
    /**
     * -1 when unknown. Favourites, EPG loads and saved positions are all keyed on this value, and
     * savePlaybackPosition ignores values <= 0.
     */
    var streamId: Int = -1
    /**
     * Flips for every content type, but only hides the zapping panel for live content.
     */
    var isFullscreenMode = false
    private var streamName: String = ""
    /**
     * The URL most recently requested. startPlayback compares against it to drop stale plays, and
     * toggleFavorite stores it as directUrl.
     */
    private var streamUrl: String? = null
    /**
     * The last EPG that loadEpg accepted for the current streamId. The EPG button and
     * toggleFullscreen show it again.
     */
    private var epgListings: List<EpgListing> = emptyList()
    /**
     * With an empty list, playEpisode ignores every index, so the previous/next buttons and
     * EndReached do nothing.
     */
    private var playlistUrls: List<String> = emptyList()
    /**
     * -1 until an episode index arrives, so currentIndex + 1 = 0 would start the first URL only
     * when a playlist was passed without an index.
     */
    private var currentIndex: Int = -1
    /**
     * Starts at 0 (best fit), so the first press of the aspect button selects fill.
     */
    private var scaleIndex = 0

    // ---------- Lecteur VLC ----------
    private var libVLC: LibVLC? = null
    /**
     * Both stay null when LibVLC fails to start, and every use goes through a safe call or an
     * early return.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Bound to the main looper, so hideBannerRunnable touches the banner on the UI thread.
     */
    private val bannerHandler = Handler(Looper.getMainLooper())
    private val hideBannerRunnable = Runnable { llZapBanner?.visibility = View.GONE }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // Récupération des paramètres ; un CATEGORY_ID vide (reprise auto) vaut "aucune catégorie"
        streamUrl = intent.getStringExtra("STREAM_URL")
        streamName = intent.getStringExtra("STREAM_NAME") ?: ""
        streamId = intent.getIntExtra("STREAM_ID", -1)
        categoryId = intent.getStringExtra("CATEGORY_ID")?.takeIf { it.isNotEmpty() }
        categoryName = intent.getStringExtra("CATEGORY_NAME")
        contentType = intent.getStringExtra("CONTENT_TYPE") ?: "live"
        playlistUrls = intent.getStringArrayListExtra("PLAYLIST_URLS") ?: emptyList()
        currentIndex = intent.getIntExtra("CURRENT_INDEX", -1)

        // initViews must come first: initPlayer attaches to vlcVideoLayout and the event handler
        // uses controls. The loads below post their results into views and adapters that initViews
        // creates.
        initViews()
        initPlayer()

        // Live content shows the zapping panel and the favourite button. Other content shows the
        // seek-bar timeline instead.
        val isLive = contentType == "live"
        llZappingPanel.visibility = if (isLive) View.VISIBLE else View.GONE
        controls.btnFavorite.visibility = if (isLive) View.VISIBLE else View.GONE
        controls.llVodTimeline.visibility = if (isLive) View.GONE else View.VISIBLE
        if (isLive) {
            tvZappingCategoryName.text = categoryName ?: ""
            loadCategories()
            loadStreams()
            loadEpg()
        } else if (contentType == "vod" || contentType == "movie") {
            loadVodInfo()
        }

        // Ouvert par la recherche vocale sans URL : rien ne joue avant le zap de la recherche
        streamUrl?.takeIf { it.isNotEmpty() }?.let { startPlayback(it) }
    }

    override fun onPause() {
        super.onPause()
        // Saved before the player is stopped, so mp.time and mp.length still describe the media
        // that was playing.
        savePlaybackPosition()
        // En picture-in-picture la lecture continue
        if (!isInPictureInPictureMode) mediaPlayer?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending banner hide, so it cannot run after the activity is gone.
        bannerHandler.removeCallbacks(hideBannerRunnable)
        try {
            // Views are detached before the player is released, and the player is released before
            // the LibVLC instance it was built from.
            mediaPlayer?.let { it.stop(); it.detachViews(); it.release() }
            mediaPlayer = null
            libVLC?.release()
            libVLC = null
        } catch (_: Exception) {}
    }

    // ====================================================================
    // INITIALISATION DES VUES
    // ====================================================================
    private fun initViews() {
        vlcVideoLayout        = findViewById(R.id.vlcVideoLayout)
        llZappingPanel        = findViewById(R.id.llZappingPanel)
        rvZappingCategories   = findViewById(R.id.rvZappingCategories)
        etZappingSearch       = findViewById(R.id.etZappingSearch)
        rvZappingStreams      = findViewById(R.id.rvZappingStreams)
        tvZappingCategoryName = findViewById(R.id.tvZappingCategoryName)
        llZapBanner           = findViewById(R.id.llZapBanner)
        tvZapChannelName      = findViewById(R.id.tvZapChannelName)
        tvZapProgram          = findViewById(R.id.tvZapProgram)
        llEpgContainer        = findViewById(R.id.llEpgContainer)
        tvEpgDockNow          = findViewById(R.id.tvEpgDockNow)
        rvEpgDock             = findViewById(R.id.rvEpgDock)
        rvEpgFull             = findViewById(R.id.rvEpgFull)
        flVodInfo             = findViewById(R.id.flVodInfo)
        tvVodInfoTitle        = findViewById(R.id.tvVodInfoTitle)
        tvVodInfoOverview     = findViewById(R.id.tvVodInfoOverview)
        ivVodInfoBackground   = findViewById(R.id.ivVodInfoBackground)

        rvZappingCategories.layoutManager = LinearLayoutManager(this)
        rvZappingStreams.layoutManager = LinearLayoutManager(this)
        rvEpgDock.layoutManager = LinearLayoutManager(this)
        rvEpgFull.layoutManager = LinearLayoutManager(this)

        // Picking a category switches the panel back to the channel list and reloads it for the
        // new categoryId.
        categoryAdapter = CategoryAdapter(emptyList()) { category ->
            categoryId = category.categoryId
            categoryName = category.categoryName
            tvZappingCategoryName.text = category.categoryName
            showStreams()
            loadStreams()
        }
        zappingAdapter = StreamAdapter(emptyList()) { stream -> zapToStream(stream) }
        zappingAdapter.contentType = "live"
        rvZappingCategories.adapter = categoryAdapter
        rvZappingStreams.adapter = zappingAdapter

        // Le nom de la catégorie ouvre la liste des catégories
        tvZappingCategoryName.setOnClickListener { showCategories() }

        // Only the IME search action starts a global search; returning true consumes it. Other
        // actions return false and keep their default handling.
        etZappingSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val query = v.text.toString()
                if (query.isNotBlank()) performTextSearchAndZap(query)
                true
            } else false
        }

        // The controls live in an included layout, which is bound through its root view.
        controls = CustomPlaybackControlViewBinding.bind(findViewById(R.id.playerControlsRoot))
        // Each time the full EPG opens, it is rebuilt from the current epgListings, so it reflects
        // the latest accepted load.
        controls.btnEpg.setOnClickListener {
            if (rvEpgFull.visibility == View.VISIBLE) {
                rvEpgFull.visibility = View.GONE
            } else {
                showFullEpgMenu(this, epgListings)
                rvEpgFull.visibility = View.VISIBLE
            }
        }
        controls.btnFullscreen.setOnClickListener { toggleFullscreen() }
        // Épisode précédent / suivant de la liste de lecture
        controls.btnRewind.setOnClickListener { playEpisode(currentIndex - 1) }
        controls.btnForward.setOnClickListener { playEpisode(currentIndex + 1) }
        // Only toggles playback. The icon changes later, from the Playing and Paused events.
        controls.btnPlayPause.setOnClickListener {
            mediaPlayer?.let { if (it.isPlaying) it.pause() else it.play() }
        }
        controls.btnStop.setOnClickListener {
            mediaPlayer?.stop()
            finish()
        }
        controls.btnFavorite.setOnClickListener { toggleFavorite() }
        controls.btnAspectRatio.setOnClickListener { nextVideoScale() }
        controls.btnTracks.setOnClickListener { showAudioTracks() }
        controls.btnPip.setOnClickListener { enterPictureInPictureMode() }
        // Progress is in milliseconds, like mp.time. Only user drags seek: progress set by
        // showVodTime arrives with fromUser false, so it does not feed back into setTime.
        controls.sbVodProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) mediaPlayer?.setTime(progress.toLong())
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    // ====================================================================
    // LECTEUR VLC
    // ====================================================================
    private fun initPlayer() {
        try {
            // --http-reconnect lets LibVLC reopen an HTTP stream whose connection drops.
            val instance = LibVLC(this, arrayListOf("--http-reconnect"))
            libVLC = instance
            val mp = MediaPlayer(instance)
            // Attached with no display manager and no subtitle surface, using a SurfaceView rather
            // than a TextureView.
            mp.attachViews(vlcVideoLayout, null, false, false)
            mp.setEventListener { e ->
                // Les events MediaPlayer arrivent hors thread UI
                runOnUiThread {
                    when (e.type) {
                        MediaPlayer.Event.Playing -> {
                            // Playing hides the TMDb overlay, so the movie info shows only until
                            // the video starts.
                            flVodInfo.visibility = View.GONE
                            controls.btnPlayPause.setImageResource(android.R.drawable.ic_media_pause)
                        }
                        MediaPlayer.Event.Paused -> controls.btnPlayPause.setImageResource(android.R.drawable.ic_media_play)
                        MediaPlayer.Event.TimeChanged -> showVodTime(mp)
                        // Moves to the next episode. playEpisode ignores an index out of range, so
                        // a live stream or the last episode simply ends.
                        MediaPlayer.Event.EndReached -> { playEpisode(currentIndex + 1) }
                    }
                }
            }
            // Stored only after every setup step has succeeded.
            mediaPlayer = mp
        } catch (_: Exception) {
            // Init VLC échouée : rien ne joue
        }
    }

    /**
     * Records the URL as the one playing, then plays it once the wake-up ping (sent on IO) returns.
     * A URL replaced in the meantime by a newer zap is not played.
     */
    private fun startPlayback(url: String) {
        streamUrl = url
        // The star follows streamId, so callers must set streamId before calling.
        showFavoriteState()
        if (contentType == "live") {
            // Lu par la reprise automatique de MainActivity
            PrefManager.lastPlayedStreamId = streamId
            PrefManager.lastPlayedStreamUrl = url
            PrefManager.lastPlayedStreamName = streamName
            PrefManager.lastPlayedCategoryId = categoryId ?: ""
            PrefManager.lastPlayedContentType = contentType
        }
        // url is captured for the check below. For example, zapping to A and then to B before A's
        // ping returns leaves streamUrl = B, so only B plays.
        lifecycleScope.launch(Dispatchers.IO) {
            sendWakeUpPing(url)
            withContext(Dispatchers.Main) {
                if (url == streamUrl) playUrl(url)
            }
        }
    }

    private fun playUrl(url: String) {
        try {
            // Returns silently when the player failed to start.
            val instance = libVLC ?: return
            val mp = mediaPlayer ?: return
            // Stops the previous media before the new one is swapped in.
            mp.stop()
            val media = Media(instance, Uri.parse(url))
            // The second argument false means hardware decoding is not forced, so LibVLC can fall
            // back to software decoding.
            media.setHWDecoderEnabled(PrefManager.useHardwareDecoder, false)
            if (PrefManager.useDeinterlace) media.addOption(":deinterlace=1")
            mp.setMedia(media)
            // setMedia keeps its own reference to the media, so releasing here drops only this
            // local one.
            media.release()
            mp.play()
        } catch (_: Exception) {}
    }

    /** Films and episodes only; the movie cards read the position back. */
    private fun savePlaybackPosition() {
        val mp = mediaPlayer ?: return
        // streamId <= 0 also covers the -1 that playEpisode sets for an episode URL it cannot
        // parse.
        if (contentType == "live" || streamId <= 0) return
        PrefManager.savePlaybackPosition(this, streamId, mp.time, mp.length)
    }

    private fun showVodTime(mp: MediaPlayer) {
        // Values in milliseconds cast to Int, set on every tick. formatElapsedTime takes seconds:
        // 3725000 ms becomes 3725 s, shown as 1:02:05.
        controls.sbVodProgress.max = mp.length.toInt()
        controls.sbVodProgress.progress = mp.time.toInt()
        controls.tvCurrentTime.text = DateUtils.formatElapsedTime(mp.time / 1000)
        controls.tvTotalTime.text = DateUtils.formatElapsedTime(mp.length / 1000)
    }

    /** Best fit, fill, 16:9, 4:3 in turn. */
    private fun nextVideoScale() {
        val scales = listOf(
            MediaPlayer.ScaleType.SURFACE_BEST_FIT to getString(R.string.aspect_best_fit),
            MediaPlayer.ScaleType.SURFACE_FILL to getString(R.string.aspect_fill),
            MediaPlayer.ScaleType.SURFACE_16_9 to "16:9",
            MediaPlayer.ScaleType.SURFACE_4_3 to "4:3"
        )
        // From index 3 (4:3), the next press gives (3 + 1) % 4 = 0, which is best fit again.
        scaleIndex = (scaleIndex + 1) % scales.size
        mediaPlayer?.videoScale = scales[scaleIndex].first
        Toast.makeText(this, scales[scaleIndex].second, Toast.LENGTH_SHORT).show()
    }

    private fun showAudioTracks() {
        // Null when there is no player and empty when the media has no audio tracks; both cases
        // show the toast.
        val tracks = mediaPlayer?.audioTracks
        if (tracks.isNullOrEmpty()) {
            Toast.makeText(this, R.string.no_audio_tracks, Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.audio_tracks)
            .setItems(tracks.map { it.name }.toTypedArray()) { _, which -> mediaPlayer?.setAudioTrack(tracks[which].id) }
            .show()
    }

    private fun playEpisode(index: Int) {
        if (index !in playlistUrls.indices) return
        // Saves the outgoing episode under its own streamId before streamId is replaced.
        savePlaybackPosition()
        currentIndex = index
        val url = playlistUrls[index]
        // EpisodeListActivity builds each URL as .../series/<user>/<pass>/<episodeId>.<ext>
        streamId = url.substringAfterLast('/').substringBefore('.').toIntOrNull() ?: -1
        // For a URL ending in 1234.mkv, streamId becomes 1234. A name that does not parse gives
        // -1, so no position is saved for that episode.
        startPlayback(url)
    }

    // ====================================================================
    // ZAPPING (live)
    // ====================================================================
    fun isTvMode() = PrefManager.deviceType == "tv"

    /**
     * The identity fields are set first, because startPlayback, the star, the banner and loadEpg
     * all read streamId and streamName.
     */
    fun zapToStream(stream: StreamItem) {
        streamId = stream.streamId ?: -1
        streamName = stream.name
        // Without a directUrl, the Xtream live URL is built from the saved server and credentials,
        // for example <server>/live/<user>/<pass>/42.ts.
        val url = stream.directUrl ?: "${PrefManager.serverUrl}/live/${PrefManager.username}/${PrefManager.password}/${stream.streamId}.ts"
        startPlayback(url)
        zappingAdapter.setCurrentStream(streamId)
        // The banner uses the cached EPG at once, while loadEpg fetches the list for the dock.
        showZapBanner(StreamRepository.getCachedEpg(streamId) ?: emptyList())
        loadEpg()
    }

    private fun toggleFavorite() {
        if (FavoritesManager.isFavorite(streamId)) {
            FavoritesManager.removeFavorite(streamId)
            Toast.makeText(this, "🗑️ Retiré des favoris", Toast.LENGTH_SHORT).show()
        } else {
            // Prefers the full item from cachedStreams. Otherwise it builds one from the current
            // fields, with the current URL as directUrl.
            FavoritesManager.addFavorite(cachedStreams.firstOrNull { it.streamId == streamId }
                ?: StreamItem(streamId = streamId, name = streamName, categoryId = categoryId, directUrl = streamUrl))
            Toast.makeText(this, "⭐ Ajouté aux favoris !", Toast.LENGTH_SHORT).show()
        }
        showFavoriteState()
    }

    private fun showFavoriteState() {
        controls.btnFavorite.setImageResource(
            if (FavoritesManager.isFavorite(streamId)) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off
        )
    }

    fun showStreams() {
        rvZappingCategories.visibility = View.GONE
        rvZappingStreams.visibility = View.VISIBLE
    }

    private fun showCategories() {
        rvZappingStreams.visibility = View.GONE
        rvZappingCategories.visibility = View.VISIBLE
        // Focus moves to the list, so a remote or keyboard can pick a category at once.
        rvZappingCategories.requestFocus()
    }

    private fun toggleFullscreen() {
        isFullscreenMode = !isFullscreenMode
        if (contentType != "live") return
        llZappingPanel.visibility = if (isFullscreenMode) View.GONE else View.VISIBLE
        // Shows epgListings again after the panel's visibility has changed.
        refreshEpgListings(epgListings)
    }

    private fun loadCategories() {
        lifecycleScope.launch(Dispatchers.IO) {
            val categories = try {
                StreamRepository.getCategories(this@PlayerActivity, contentType, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
            } catch (_: Exception) { emptyList() }
            // Only the second value of the counts pair is used here, while the dashboard uses only
            // the first.
            val (_, counts) = StreamRepository.fetchAndCacheCounts(this@PlayerActivity, contentType, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
            withContext(Dispatchers.Main) {
                updateZappingCategories(categories, counts)
            }
        }
    }

    private fun loadStreams() {
        lifecycleScope.launch(Dispatchers.IO) {
            // A favourite without a category of its own zaps within the favourites
            val streams = if (categoryId == "favorites" && intent.getBooleanExtra("IS_FROM_FAVORITES", false)) FavoritesManager.getFavorites() else try {
                // A failed fetch yields an empty list.
                StreamRepository.getStreams(this@PlayerActivity, contentType, categoryId, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
            } catch (_: Exception) { emptyList() }
            withContext(Dispatchers.Main) {
                applyZappingStreams(streams)
            }
        }
    }

    private fun loadEpg() {
        // The id is captured at launch. If the user zaps from 10 to 20 while 10's EPG is loading,
        // id (10) != streamId (20), so the late result is dropped.
        val id = streamId
        lifecycleScope.launch(Dispatchers.IO) {
            val listings = StreamRepository.getShortEpgForStream(this@PlayerActivity, id)
            withContext(Dispatchers.Main) {
                // Un résultat arrivé après un autre zap est ignoré
                if (id == streamId) {
                    epgListings = listings
                    refreshEpgListings(listings)
                }
            }
        }
    }

    // ====================================================================
    // RECHERCHE (vocale ou texte) SUR TOUTES LES CHAÎNES
    // ====================================================================
    private suspend fun findGlobalMatch(query: String): StreamItem? {
        // Case-insensitive substring match over every stream of contentType, because the category
        // is null. The first match in list order wins, so "bbc" matches "BBC One HD". A blank
        // query matches the first stream.
        val lowerQuery = query.lowercase().trim()
        val allStreams = try {
            StreamRepository.getStreams(this, contentType, null, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
        } catch (_: Exception) { emptyList() }
        return allStreams.firstOrNull { it.name.lowercase().contains(lowerQuery) }
    }

    /**
     * Unlike the text search, it does not check for a blank query. voiceSearchZap receives null
     * when nothing matched.
     */
    fun performVoiceSearchAndZap(query: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            val match = findGlobalMatch(query)
            withContext(Dispatchers.Main) {
                voiceSearchZap(this@PlayerActivity, match)
            }
        }
    }

    private fun performTextSearchAndZap(query: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // zapToGlobalMatch also receives the query, and receives a null match when no stream
            // name contains it.
            val match = findGlobalMatch(query)
            withContext(Dispatchers.Main) {
                zapToGlobalMatch(this@PlayerActivity, match, query)
            }
        }
    }

    // ====================================================================
    // BANDEAU DE ZAP ET DOCK EPG
    // ====================================================================
    fun showZapBanner(listings: List<EpgListing>) {
        val banner = llZapBanner ?: return
        // Shows the name set by the latest zap, together with the decoded title of the programme
        // on now.
        tvZapChannelName.text = streamName
        tvZapProgram.text = StreamRepository.decodeEpgText(StreamRepository.findCurrentEpgListing(listings)?.title)
        banner.visibility = View.VISIBLE
        // Removing the pending hide restarts the timer, so during quick zaps the banner stays up
        // until 5 s after the last one.
        bannerHandler.removeCallbacks(hideBannerRunnable)
        bannerHandler.postDelayed(hideBannerRunnable, 5000L)
    }

    fun renderEpgDock(listings: List<EpgListing>) {
        if (listings.isEmpty()) {
            llEpgContainer.visibility = View.GONE
            return
        }
        val current = StreamRepository.findCurrentEpgListing(listings)
        tvEpgDockNow.text = StreamRepository.decodeEpgText(current?.title)
        // Programmes à suivre, en mode compact
        rvEpgDock.adapter = EpgAdapter(listings.drop(listings.indexOf(current) + 1), true)
        llEpgContainer.visibility = View.VISIBLE
    }

    // ====================================================================
    // FILM : INFOS TMDB
    // ====================================================================
    private fun loadVodInfo() {
        // The overlay shows the stream name at once, and the Playing event hides it.
        flVodInfo.visibility = View.VISIBLE
        tvVodInfoTitle.text = streamName
        lifecycleScope.launch(Dispatchers.IO) {
            val details = TmdbManager.getMovieDetails(streamName)
            withContext(Dispatchers.Main) {
                // details is null when TMDb returns nothing, so every TMDb value passed may be
                // null. streamName is passed alongside them.
                applyVodInfo(details?.title, details?.overview, streamName, details?.backdrop_path)
            }
        }
    }
}
