/*
 * Builds a TV programme guide: a fixed column of live channels beside a 12-hour timeline whose
 * rows hold one block per EPG listing, each placed by start time and sized by duration at pxPerMin
 * pixels per minute. onCreate fixes the scale and time window, draws the half-hour header, links
 * the vertical scrolling of the two RecyclerViews and loads categories and streams on the IO
 * dispatcher. Listings are fetched per visible row into epgCache, and each finished fetch is
 * handed to refreshEpgRow on the main thread. A click fills the detail panel and starts a LibVLC
 * mini-player, and a consecutive click on the same channel opens PlayerActivity. A self-reposting
 * 15-second tick keeps the clock and the now line current.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.iptvplayerpro.models.EpgListing
import com.example.iptvplayerpro.models.LiveCategory
import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Guide TV :
 *  - Colonne gauche FIXE : chaînes live (numéro, logo, nom)
 *  - Zone droite SCROLLABLE horizontalement dans le temps
 *  - Les deux listes descendent ensemble (synchronisation verticale)
 *  - Une ligne verticale indique l'heure système (actuelle)
 *  - Blocs EPG par programme, largeur ~ durée ; programme en cours mis en évidence
 *  - Mini-player VLC live ; clic = lecture plein écran pour la chaîne sélectionnée
 *  - Clic programme => panneau détail
 *  - Bouton filtre catégories ; bouton "aller à maintenant"
 */
class EpgGuideActivity : BaseActivity() {

    // ---------- Vues ----------
    private lateinit var rvEpgChannels: RecyclerView
    /**
     * Right-hand grid with one row per channel in displayedChannels; buildTimeHeader gives it the
     * same totalWidthPx as the header, so one x offset means the same time in both.
     */
    private lateinit var rvEpgRows: RecyclerView
    internal lateinit var hsvEpgTimeline: HorizontalScrollView
    private lateinit var flTimeHeader: FrameLayout
    private lateinit var flTimelineContainer: FrameLayout
    /**
     * Moved with translationX in updateNowIndicator rather than through layout params.
     */
    private lateinit var vNowLine: View
    private lateinit var tvNowBadge: TextView
    internal lateinit var pbEpgLoading: ProgressBar
    internal lateinit var tvEpgEmpty: TextView
    private lateinit var tvEpgChannelCount: TextView
    private lateinit var tvEpgClock: TextView
    private lateinit var btnEpgCategory: AppCompatButton
    private lateinit var btnEpgNow: AppCompatButton

    // Mini-player VLC
    private lateinit var flEpgMiniPlayer: FrameLayout
    private lateinit var vlcMiniVideoLayout: VLCVideoLayout
    private lateinit var pbEpgMiniBuffering: ProgressBar
    private lateinit var ivEpgPreviewLogo: ImageView
    private lateinit var tvEpgPreviewChannel: TextView
    private lateinit var tvEpgPreviewTime: TextView
    private lateinit var tvEpgPreviewTitle: TextView
    private lateinit var pbEpgPreview: ProgressBar
    private lateinit var tvEpgPreviewDesc: TextView
    private lateinit var btnEpgWatch: AppCompatButton

    /**
     * Both stay null if initMiniPlayer throws, and every use goes through ?. or ?: return. If only
     * the MediaPlayer constructor fails, libVLC is set while miniVlcPlayer stays null.
     */
    private var libVLC: LibVLC? = null
    private var miniVlcPlayer: MediaPlayer? = null
    /**
     * Stream id last handed to the mini-player. Together with isPlaying, it lets
     * scheduleMiniPlayer and startMiniPlayer skip restarting the channel that is already playing.
     */
    private var currentPlayingStreamId: Int? = null
    private val previewHandler = Handler(Looper.getMainLooper())
    /**
     * Read only when previewRunnable fires. scheduleMiniPlayer overwrites it and reposts the
     * runnable, so only the last channel requested within the 400 ms delay gets played.
     */
    private var pendingPreviewChannel: StreamItem? = null
    private val previewRunnable = Runnable {
        val ch = pendingPreviewChannel
        if (ch != null) startMiniPlayer(ch)
    }

    // ---------- Données ----------
    internal var categories: List<LiveCategory> = listOf()
    internal var allChannels: List<StreamItem> = listOf()
    internal var displayedChannels: List<StreamItem> = listOf()
    private var selectedCategoryId: String? = null

    // Cache EPG par stream_id (limité aux chaînes chargées à l'écran)
    private val epgCache = ConcurrentHashMap<Int, List<EpgListing>>()
    /**
     * Holds the ids whose fetch is still running. A false result from add() is what stops
     * prefetchVisibleEpg from launching a second fetch for the same id.
     */
    private val epgLoadingIds = ConcurrentHashMap.newKeySet<Int>()

    // Fenêtre temporelle affichée (en secondes UNIX)
    private var windowStartSec: Long = 0L
    private var windowEndSec: Long = 0L
    /**
     * The window is 720 minutes long, which gives 43,200 seconds between windowStartSec and
     * windowEndSec.
     */
    private val totalMinutes = 12 * 60L            // 12 heures de fenêtre

    // ---------- DIMENSIONS DE LA GRILLE ----------
    // Échelle px/min et largeur totale, recalculées dans onCreate selon le type d'appareil
    private var pxPerMin = 4f
    /**
     * Set in onCreate to totalMinutes * pxPerMin, truncated. For example, a phone at density 2.0
     * gets 3.8 * 2.0 = 7.6 px/min, so 720 * 7.6 = 5472 px. The header, the rows RecyclerView and
     * every row view use this width.
     */
    private var totalWidthPx: Int = 0

    /**
     * Formats epoch seconds multiplied by 1000 as a 24-hour HH:mm label in the default locale and
     * time zone.
     */
    private val timeFmt = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val tickHandler = Handler(Looper.getMainLooper())
    /**
     * Runs once right away from onCreate, then reposts itself every 15 s. Only onDestroy removes
     * it, so it keeps ticking while the activity is paused.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            updateNowIndicator()
            tickHandler.postDelayed(this, 15_000L) // mise à jour ligne "maintenant" toutes les 15s
        }
    }

    /**
     * scrollBy on one list fires that list's own onScrolled. While this flag is set, the second
     * listener returns at once, so the mirrored scroll is not bounced back to the first list in an
     * endless loop.
     */
    private var isSyncingScroll = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epg_guide)

        val density = resources.displayMetrics.density
        // The scale is in physical pixels per minute. At density 2.0 a TV gets 9.0 px/min and a
        // phone 7.6 px/min, so a 30-minute cell is 270 px or 228 px wide.
        pxPerMin = (if (PrefManager.deviceType == "tv") 4.5f else 3.8f) * density
        totalWidthPx = (totalMinutes * pxPerMin).toInt()

        // The order matters. The scale must exist before any row view is created, buildTimeHeader
        // needs the window and the views, and the scroll listeners need both lists before channels
        // arrive.
        initViews()
        initTimeWindow()
        buildTimeHeader()
        setupSyncScroll()
        loadLiveChannels()

        tickHandler.post(tickRunnable)
    }

    override fun onPause() {
        super.onPause()
        // Cancels a pending debounced start so it cannot begin playback while the activity is in
        // the background.
        previewHandler.removeCallbacks(previewRunnable)
        // Le mini-lecteur peut être absent si son initialisation a échoué
        miniVlcPlayer?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        tickHandler.removeCallbacks(tickRunnable)
        previewHandler.removeCallbacks(previewRunnable)
        try {
            // The player is stopped, detached and released before the LibVLC instance that created
            // it. Any exception during teardown is swallowed.
            miniVlcPlayer?.let { it.stop(); it.detachViews(); it.release() }
            miniVlcPlayer = null
            libVLC?.release()
            libVLC = null
        } catch (_: Exception) {}
    }

    // ====================================================================
    // INITIALISATION DES VUES
    // ====================================================================
    private fun initViews() {
        rvEpgChannels       = findViewById(R.id.rvEpgChannels)
        rvEpgRows           = findViewById(R.id.rvEpgRows)
        hsvEpgTimeline      = findViewById(R.id.hsvEpgTimeline)
        flTimeHeader        = findViewById(R.id.flTimeHeader)
        flTimelineContainer = findViewById(R.id.flTimelineContainer)
        vNowLine            = findViewById(R.id.vNowLine)
        tvNowBadge          = findViewById(R.id.tvNowBadge)
        pbEpgLoading        = findViewById(R.id.pbEpgLoading)
        tvEpgEmpty          = findViewById(R.id.tvEpgEmpty)
        tvEpgChannelCount   = findViewById(R.id.tvEpgChannelCount)
        tvEpgClock          = findViewById(R.id.tvEpgClock)
        btnEpgCategory      = findViewById(R.id.btnEpgCategory)
        btnEpgNow           = findViewById(R.id.btnEpgNow)

        flEpgMiniPlayer     = findViewById(R.id.flEpgMiniPlayer)
        vlcMiniVideoLayout  = findViewById(R.id.vlcMiniVideoLayout)
        pbEpgMiniBuffering  = findViewById(R.id.pbEpgMiniBuffering)

        ivEpgPreviewLogo    = findViewById(R.id.ivEpgPreviewLogo)
        tvEpgPreviewChannel = findViewById(R.id.tvEpgPreviewChannel)
        tvEpgPreviewTime    = findViewById(R.id.tvEpgPreviewTime)
        tvEpgPreviewTitle   = findViewById(R.id.tvEpgPreviewTitle)

        // Setting isSelected is what lets a TextView with marquee ellipsizing scroll, if the
        // layout gives it that mode.
        tvEpgPreviewTitle.isSelected = true
        pbEpgPreview        = findViewById(R.id.pbEpgPreview)
        tvEpgPreviewDesc    = findViewById(R.id.tvEpgPreviewDesc)
        btnEpgWatch         = findViewById(R.id.btnEpgWatch)

        // Mini-player VLC (initialisé mais ne joue que sur sélection manuelle)
        initMiniPlayer()
        // Tapping the video opens the channel shown in the detail panel full screen. It does
        // nothing before any channel has been selected.
        flEpgMiniPlayer.setOnClickListener {
            selectedChannel?.let { ch -> playChannel(ch) }
        }

        // Going through the dispatcher means any back callbacks registered on it run instead of a
        // plain finish.
        findViewById<ImageView>(R.id.ivEpgBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        btnEpgNow.setOnClickListener { scrollToNow(smooth = true) }
        btnEpgCategory.setOnClickListener { showCategoryPicker() }
        btnEpgWatch.setOnClickListener { selectedChannel?.let { ch -> playChannel(ch) } }

        // The first click on a channel records its id, fills the panel and starts the mini-player
        // at once, with no debounce. A consecutive click with the same id opens it full screen. A
        // null streamId never counts as a repeat, and focus landing on another channel clears the
        // recorded id, so the two-step sequence starts over.
        channelAdapter = ChannelColumnAdapter(
            // 1er clic : sélectionne + mini-player.
            // 2eme clic consecutif : ouvre la chaine en plein ecran
            onClick = { ch ->
                if (lastClickedChannelId == ch.streamId && ch.streamId != null) {
                    playChannel(ch)
                } else {
                    lastClickedChannelId = ch.streamId
                    // findCurrentProgram returns null until this stream's listings are cached. In
                    // that case the panel shows the generic live text.
                    updatePreview(ch, findCurrentProgram(ch.streamId))
                    startMiniPlayer(ch)
                }
            },
            onFocus = { ch ->
                if (lastClickedChannelId != ch.streamId) lastClickedChannelId = null
                updatePreview(ch, findCurrentProgram(ch.streamId), autoPlayVideo = false)
            }
        )
        rvEpgChannels.layoutManager = LinearLayoutManager(this)
        rvEpgChannels.adapter = channelAdapter

        // Uses the same two-click rule as the channel column, keyed on the channel rather than the
        // listing, so a click on any block of the same channel counts as the second click. The
        // panel shows the clicked listing, not the current one.
        rowAdapter = TimelineRowsAdapter(
            onProgramClick = { ch, listing ->
                if (lastClickedChannelId == ch.streamId && ch.streamId != null) {
                    playChannel(ch)
                } else {
                    lastClickedChannelId = ch.streamId
                    updatePreview(ch, listing)
                    startMiniPlayer(ch)
                }
            },
            onProgramFocus = { ch, listing ->
                if (lastClickedChannelId != ch.streamId) lastClickedChannelId = null
                updatePreview(ch, listing, autoPlayVideo = false)
            }
        )
        rvEpgRows.layoutManager = LinearLayoutManager(this)
        rvEpgRows.adapter = rowAdapter
    }

    /**
     * Both adapters are assigned inside initViews, so applyFilter and the click handlers must not
     * run before it.
     */
    private lateinit var channelAdapter: ChannelColumnAdapter
    internal lateinit var rowAdapter: TimelineRowsAdapter

    // ====================================================================
    // TEMPS & ÉCHELLE
    // ====================================================================
    private fun initTimeWindow() {
        // Fenêtre commence ~2h avant "maintenant" (pour voir le passé proche)
        val nowSec = System.currentTimeMillis() / 1000L
        // Worked example: at 10:47:20 UTC, going back 2 h gives 08:47:20. The remainder modulo
        // 1800 is 1040 s, so the window starts at 08:30:00 and ends 12 h later at 20:30:00. The
        // modulo works on epoch seconds, so boundaries fall on UTC half-hours.
        windowStartSec = nowSec - 2 * 3600L
        // Arrondi à la demi-heure précédente pour des blocs propres
        windowStartSec -= windowStartSec % 1800L
        windowEndSec = windowStartSec + totalMinutes * 60L
    }

    private fun buildTimeHeader() {
        // Aligner largeur du header et des rows sur la même largeur -> scroll synchronisé
        flTimeHeader.removeAllViews()
        val totalW = totalWidthPx
        // The header gets exactly the width of the rows, so both scroll over the same pixel range.
        flTimeHeader.layoutParams = flTimeHeader.layoutParams.apply { width = totalW }

        // Graduations toutes les 30 min
        val stepMin = 30L
        // 720 / 30 gives 24 cells. stepPx is truncated once, for example 30 * 7.6 = 228 px, and
        // cell i starts at i * 228.
        val count = (totalMinutes / stepMin).toInt()
        val stepPx = (stepMin * pxPerMin).toInt()

        for (i in 0 until count) {
            // Start time of cell i. For example, i = 3 in a window from 08:30 is labelled 10:00.
            val tStart = windowStartSec + i * stepMin * 60L
            // cellule de temps
            val tv = TextView(this).apply {
                text = timeFmt.format(Date(tStart * 1000L))
                setTextColor(Color.parseColor("#B3FFFFFF"))
                textSize = 12f
                gravity = Gravity.CENTER_VERTICAL
                setPadding((8 * resources.displayMetrics.density).toInt(), 0, 0, 0)
            }
            // In a FrameLayout each label is placed absolutely by its start margin, so cells need
            // no ordering or weights.
            val lp = FrameLayout.LayoutParams(stepPx, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                marginStart = i * stepPx
            }
            flTimeHeader.addView(tv, lp)

            // Trait séparateur
            val sep = View(this).apply { setBackgroundColor(Color.parseColor("#33FFFFFF")) }
            // The separator shares the label's left edge and is 1 dp wide, with a floor of 1 px so
            // it stays visible at low density.
            val lpSep = FrameLayout.LayoutParams((1 * resources.displayMetrics.density).toInt().coerceAtLeast(1), FrameLayout.LayoutParams.MATCH_PARENT).apply {
                marginStart = i * stepPx
            }
            flTimeHeader.addView(sep, lpSep)
        }

        // Largeur du conteneur des programmes
        rvEpgRows.layoutParams = rvEpgRows.layoutParams.apply { width = totalW }
    }

    // ====================================================================
    // PANNEAU DÉTAIL (chaîne / programme sélectionné)
    // ====================================================================
    internal fun updatePreview(channel: StreamItem, program: EpgListing?, autoPlayVideo: Boolean = false) {
        // Stores the channel that the Watch button and the mini-player tap will play. The logo
        // view only gets its image here; its visibility is restored by startMiniPlayer after the
        // player events have hidden it.
        selectedChannel = channel
        tvEpgPreviewChannel.text = channel.name
        // Lancement vidéo différé uniquement si demandé explicitement
        if (autoPlayVideo) {
            scheduleMiniPlayer(channel)
        }
        // Logo de la chaîne
        if (!channel.streamIcon.isNullOrEmpty()) {
            Glide.with(this)
                .load(channel.streamIcon)
                .placeholder(R.drawable.ic_live_tv_modern)
                .error(R.drawable.ic_live_tv_modern)
                .into(ivEpgPreviewLogo)
        } else {
            ivEpgPreviewLogo.setImageResource(R.drawable.ic_live_tv_modern)
        }

        // Without a listing, the panel shows live-channel text and no time or progress. This is
        // the case whenever the stream's EPG is not cached yet.
        if (program == null) {
            tvEpgPreviewTime.text = ""
            tvEpgPreviewTitle.text = "Direct — ${channel.name}"
            tvEpgPreviewDesc.text = "Appuyez pour lancer la diffusion en direct"
            pbEpgPreview.visibility = View.GONE
            return
        }
        // An empty decoded title falls back to a generic label, and an empty description gets a
        // placeholder below.
        val title = StreamRepository.decodeEpgText(program.title).ifEmpty { "Programme en direct" }
        val desc  = StreamRepository.decodeEpgText(program.description)
        // Timestamps début/fin résolus par le dépôt
        val (startSec, endSec) = StreamRepository.resolveTimestamps(program)

        tvEpgPreviewTitle.text = title
        tvEpgPreviewDesc.text = desc.ifEmpty { "Aucune description disponible" }

        // Time and progress appear only when the resolved range is valid. Example: 20:00–21:00
        // viewed at 20:15 gives (900 * 100) / 3600 = 25 %. Outside the range, including a
        // programme that has not started yet, the bar is hidden.
        if (startSec > 0 && endSec > startSec) {
            tvEpgPreviewTime.text = timeFmt.format(Date(startSec * 1000L)) +
                    " - " + timeFmt.format(Date(endSec * 1000L))
            val nowSec = System.currentTimeMillis() / 1000L
            if (nowSec in startSec..endSec) {
                val pct = (((nowSec - startSec) * 100L) / (endSec - startSec)).toInt().coerceIn(0, 100)
                pbEpgPreview.progress = pct
                pbEpgPreview.visibility = View.VISIBLE
            } else {
                pbEpgPreview.visibility = View.GONE
            }
        } else {
            tvEpgPreviewTime.text = ""
            pbEpgPreview.visibility = View.GONE
        }
    }

    /**
     * Written only by updatePreview, and read by the play buttons and by triggerPreview to skip
     * reselecting the same channel.
     */
    internal var selectedChannel: StreamItem? = null
    // Suivi du dernier channel cliqué pour gérer le double-clic (tap-to-play)
    private var lastClickedChannelId: Int? = null

    // ====================================================================
    // LIGNE "HEURE ACTUELLE" + SCROLL VERS MAINTENANT
    // ====================================================================
    internal fun updateNowIndicator() {
        val nowSec = System.currentTimeMillis() / 1000L
        val fmt = timeFmt.format(Date(nowSec * 1000L))
        tvEpgClock.text = fmt
        tvNowBadge.text = fmt

        // Position X de la ligne (en px dans le contenu du scroll)
        val offsetMin = ((nowSec - windowStartSec) / 60f).coerceIn(0f, totalMinutes.toFloat())
        val xPx = offsetMin * pxPerMin

        // Place la ligne + badge dans le container (position absolue)
        vNowLine.translationX = xPx
        // Centre le badge au-dessus de la ligne
        tvNowBadge.post {
            val wShift = tvNowBadge.width / 2f
            tvNowBadge.translationX = (xPx - wShift).coerceAtLeast(0f)
        }
    }

    /**
     * Places now a quarter of the visible width from the left edge. Example: xPx 1041 with a 1600
     * px viewport gives 1041 − 400 = 641. Before layout, when the scroll view width is 0, it uses
     * the screen width minus 150 dp instead.
     */
    internal fun scrollToNow(smooth: Boolean) {
        val nowSec = System.currentTimeMillis() / 1000L
        val offsetMin = ((nowSec - windowStartSec) / 60f).coerceIn(0f, totalMinutes.toFloat())
        val xPx = (offsetMin * pxPerMin).toInt()
        // On cale le scroll de façon à ce que 1/4 de la largeur disponible
        // soit AVANT maintenant (passé contextuel)
        val visibleW = hsvEpgTimeline.width.takeIf { it > 0 } ?: (resources.displayMetrics.widthPixels - (150*resources.displayMetrics.density).toInt())
        val target = (xPx - visibleW / 4).coerceAtLeast(0)
        if (smooth) hsvEpgTimeline.smoothScrollTo(target, 0) else hsvEpgTimeline.scrollTo(target, 0)
    }

    // ====================================================================
    // MINI-PLAYER VLC (preview live)
    // ====================================================================
    private fun initMiniPlayer() {
        // Creates one LibVLC instance and one MediaPlayer for the whole activity, bound to
        // vlcMiniVideoLayout. startMiniPlayer only swaps the media on this player, and onDestroy
        // releases it. Any failure is swallowed, leaving the logo as the only preview.
        try {
            val options = arrayListOf(
                // Reconnexion + buffer réseau
                "--http-reconnect",
                "--network-caching=2500",
                "--live-caching=2500",
                // Décodage matériel
                "--codec=mediacodec_jni,mediacodec_ndk,all",
                "--avcodec-hw=any",
                // Horloge : jitter buffer large
                "--clock-jitter=3000",
                "--clock-synchro=0",
                // Pas de drop de frames
                "--no-drop-late-frames",
                "--no-skip-frames",
                "",
                "--no-stats",
                "--no-sub-autodetect-file",
                "--no-video-title-show"
            )
            val instance = LibVLC(this, options)
            libVLC = instance
            val mp = MediaPlayer(instance)
            mp.attachViews(vlcMiniVideoLayout, null, false, false)
            mp.setEventListener { e ->
                // Les events MediaPlayer arrivent hors thread UI : toute action
                // sur les vues est donc postée sur le MainThread.
                runOnUiThread {
                    when (e.type) {
                        MediaPlayer.Event.Buffering -> {
                            // The buffering percentage drives the spinner: it shows while below
                            // 100 and hides at 100.
                            if (e.buffering < 100f) pbEpgMiniBuffering.visibility = View.VISIBLE
                            else pbEpgMiniBuffering.visibility = View.GONE
                        }
                        // The first Playing or video-output event hides both the spinner and the
                        // logo overlay, uncovering the video.
                        MediaPlayer.Event.Playing,
                        MediaPlayer.Event.Vout -> {
                            pbEpgMiniBuffering.visibility = View.GONE
                            ivEpgPreviewLogo.visibility = View.GONE
                        }
                        MediaPlayer.Event.Stopped,
                        MediaPlayer.Event.EncounteredError -> {
                            pbEpgMiniBuffering.visibility = View.GONE
                        }
                    }
                }
            }
            miniVlcPlayer = mp
        } catch (_: Exception) {
            // Init VLC mini-player echoue => le logo reste affiché
        }
    }

    /**
     * Debounced start of the mini-player. A new request within 400 ms cancels the previous one. It
     * returns early if this channel is already playing.
     */
    private fun scheduleMiniPlayer(channel: StreamItem) {
        // Si c'est deja la chaine jouee & en train de jouer => rien
        if (currentPlayingStreamId == channel.streamId && miniVlcPlayer?.isPlaying == true) return
        pendingPreviewChannel = channel
        previewHandler.removeCallbacks(previewRunnable)
        previewHandler.postDelayed(previewRunnable, 400L) // debounce
    }

    private fun startMiniPlayer(channel: StreamItem) {
        // Évite le redémarrage si c'est déjà la bonne chaîne qui joue
        if (channel.streamId != null && channel.streamId == currentPlayingStreamId && miniVlcPlayer?.isPlaying == true) return
        currentPlayingStreamId = channel.streamId

        // Prefers the stream's direct URL. Otherwise it builds a /live/username/password/streamId
        // path from the saved server settings, the same rule playChannel uses.
        val url = channel.directUrl
            ?: "${PrefManager.serverUrl}/live/${PrefManager.username}/${PrefManager.password}/${channel.streamId}"
        if (url.isBlank()) return

        // Affiche logo en attendant le 1er frame
        ivEpgPreviewLogo.visibility = View.VISIBLE
        pbEpgMiniBuffering.visibility = View.VISIBLE
        try {
            val instance = libVLC ?: return
            val mp = miniVlcPlayer ?: return
            // Stops the previous stream before new media is set on the same player.
            mp.stop()
            val media = Media(instance, Uri.parse(url))
            // Force HW decode complet
            media.setHWDecoderEnabled(true, true)
            media.addOption(":codec=mediacodec_jni,mediacodec_ndk,all")
            // Horloge stable
            media.addOption(":clock-jitter=3000")
            media.addOption(":clock-synchro=0")
            media.addOption(":no-drop-late-frames")
            media.addOption(":no-skip-frames")
            media.addOption(":network-caching=2500")
            media.addOption(":live-caching=2500")
            media.addOption(":http-reconnect")
            mp.setMedia(media)
            // After setMedia the player keeps its own reference, so the local Media is released
            // right away.
            media.release()
            mp.play()
        } catch (_: Exception) {
            pbEpgMiniBuffering.visibility = View.GONE
        }
    }

    // ====================================================================
    // SYNCHRONISATION DU SCROLL VERTICAL (colonne gauche ⇄ grille droite)
    // ====================================================================
    private fun setupSyncScroll() {
        // Prefers the first fully visible row and falls back to the first partly visible one.
        // Returns null when neither exists, which the layout manager reports as −1, for example on
        // an empty list.
        fun getFirstVisibleIndex(rv: RecyclerView): Int? {
            val lm = rv.layoutManager as? LinearLayoutManager ?: return null
            val i = lm.findFirstCompletelyVisibleItemPosition()
            val j = lm.findFirstVisibleItemPosition()
            return (if (i >= 0) i else j).takeIf { it >= 0 }
        }

        // Fonction d'auto-preview depuis une position RecyclerView
        fun triggerPreview(rv: RecyclerView) {
            // The adapter position indexes displayedChannels directly, because applyFilter hands
            // that same list to both adapters. The panel is only refreshed when the top row shows
            // a different stream from the selected one.
            val idx = getFirstVisibleIndex(rv) ?: return
            if (idx < displayedChannels.size) {
                val ch = displayedChannels[idx]
                if (selectedChannel?.streamId != ch.streamId) {
                    updatePreview(ch, findCurrentProgram(ch.streamId), autoPlayVideo = false)
                }
            }
        }

        // Only vertical movement is mirrored, since horizontal time scrolling is done by
        // hsvEpgTimeline. Each mirrored step also triggers an EPG prefetch for the rows that have
        // come into view.
        rvEpgChannels.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                if (isSyncingScroll) return
                if (dy != 0) {
                    isSyncingScroll = true
                    rvEpgRows.scrollBy(0, dy)
                    isSyncingScroll = false
                    prefetchVisibleEpg()
                }
            }
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // When a scroll settles, the channel at the top of the list becomes the selected
                // one in the panel.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) triggerPreview(rv)
            }
        })

        // Si l'utilisateur scrolle la grille (D-pad / gesture), on synchronise la colonne
        rvEpgRows.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                if (isSyncingScroll) return
                if (dy != 0) {
                    isSyncingScroll = true
                    rvEpgChannels.scrollBy(0, dy)
                    isSyncingScroll = false
                    prefetchVisibleEpg()
                }
            }
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) triggerPreview(rv)
            }
        })
    }

    // ====================================================================
    // CHARGEMENT DES CATEGORIES + CHAINES + EPG
    // ====================================================================
    private fun loadLiveChannels() {
        // Shows the spinner and clears any previous error message before the load starts.
        pbEpgLoading.visibility = View.VISIBLE
        tvEpgEmpty.visibility = View.GONE

        // Fetches both categories and all live streams off the main thread, then applies them on
        // Main. Any exception replaces the list with an error message that includes the exception
        // text.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val cats = StreamRepository.getCategories(
                    this@EpgGuideActivity, "live",
                    PrefManager.serverUrl, PrefManager.username, PrefManager.password
                )
                val streams = StreamRepository.getStreams(
                    this@EpgGuideActivity, "live", null,   // null => toutes
                    PrefManager.serverUrl, PrefManager.username, PrefManager.password
                )
                withContext(Dispatchers.Main) {
                    // Streams are sorted by channel number, and those without one go last through
                    // Int.MAX_VALUE. sortedBy is stable, so equal numbers keep the server order.
                    applyLoadedChannels(cats, streams.sortedBy { it.num ?: Int.MAX_VALUE })
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    pbEpgLoading.visibility = View.GONE
                    tvEpgEmpty.visibility = View.VISIBLE
                    tvEpgEmpty.text = "Erreur de chargement : ${e.message ?: "inconnue"}\n\nReessayez ou verifiez votre connexion."
                }
            }
        }
    }

    /**
     * Filters allChannels by category id, with null meaning all channels. It then relabels the
     * button, updates the count and rebinds both adapters with the same list, so row positions
     * stay aligned.
     */
    internal fun applyFilter(categoryId: String?) {
        selectedCategoryId = categoryId
        displayedChannels = if (categoryId == null) allChannels
                            else allChannels.filter { it.categoryId == categoryId }

        val catName = when {
            categoryId == null -> "Toutes"
            else -> categories.find { it.categoryId == categoryId }?.categoryName ?: "Catégorie"
        }
        btnEpgCategory.text = catName
        tvEpgChannelCount.text = "${displayedChannels.size} chaînes"

        channelAdapter.submitList(displayedChannels)
        rowAdapter.submitList(displayedChannels)

        if (displayedChannels.isEmpty()) {
            tvEpgEmpty.visibility = View.VISIBLE
        } else {
            tvEpgEmpty.visibility = View.GONE
            // Sélectionne la 1ère chaîne => panneau détail
            val first = displayedChannels.first()
            // The first channel is selected without autoplay. Its current programme is usually
            // null here, because its EPG has not been fetched yet.
            updatePreview(first, findCurrentProgram(first.streamId), autoPlayVideo = false)
            // Précharge EPG des premières chaînes visibles
            rvEpgRows.post { prefetchVisibleEpg() }
        }
    }

    private fun showCategoryPicker() {
        // Entry 0 is the "all" choice, so choice n maps to categories[n − 1]. The list holds
        // String? because a category name may be null.
        val items = mutableListOf<String?>("Toutes les chaînes (${allChannels.size})")
        items.addAll(categories.map { it.categoryName })
        AlertDialog.Builder(this)
            .setTitle("Filtrer par catégorie")
            .setItems(items.toTypedArray()) { _, which ->
                if (which == 0) applyFilter(null)
                else applyFilter(categories[which - 1].categoryId)
            }
            .show()
    }

    // ====================================================================
    // EPG : préchargement à la volée pour la fenêtre visible
    // ====================================================================
    private fun prefetchVisibleEpg() {
        // Covers the visible rows plus 12 more. Example: visible rows 5–14 prefetch 5–26, capped
        // at the last index. An empty list gives a cap of −1, so the loop does nothing.
        val layoutManager = rvEpgRows.layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition().coerceAtLeast(0)
        val last = layoutManager.findLastVisibleItemPosition().coerceAtLeast(first)
        // Précharge 12 lignes au-delà de la dernière visible pour fluidifier le scroll
        val to = (last + 12).coerceAtMost(displayedChannels.size - 1)
        for (i in first..to) {
            val ch = displayedChannels.getOrNull(i) ?: continue
            val sid = ch.streamId ?: continue
            // Skips streams that are cached or already being fetched. Otherwise add() marks the id
            // as in flight, and each id gets its own IO coroutine.
            if (epgCache.containsKey(sid) || !epgLoadingIds.add(sid)) continue
            lifecycleScope.launch(Dispatchers.IO) {
                val list = StreamRepository.getShortEpgForStream(this@EpgGuideActivity, sid, 8)
                // The cache is written before the id leaves the in-flight set, so a concurrent
                // prefetch always sees the id in one of the two and never starts a duplicate
                // fetch.
                epgCache[sid] = list
                epgLoadingIds.remove(sid)
                withContext(Dispatchers.Main) {
                    refreshEpgRow(sid)
                }
            }
        }
    }

    /**
     * Returns null for a null id or for a stream whose listings are not cached yet. Otherwise the
     * choice of the current listing is left to StreamRepository.
     */
    fun findCurrentProgram(streamId: Int?): EpgListing? {
        if (streamId == null) return null
        val list = epgCache[streamId] ?: return null
        return StreamRepository.findCurrentEpgListing(list)
    }

    // ====================================================================
    // LECTURE PLEIN ÉCRAN
    // ====================================================================
    private fun playChannel(channel: StreamItem) {
        // Arrêter le mini-player AVANT que PlayerActivity prenne le relais
        previewHandler.removeCallbacks(previewRunnable)
        miniVlcPlayer?.stop()
        // Uses the same URL rule as startMiniPlayer.
        val streamUrl = channel.directUrl
            ?: "${PrefManager.serverUrl}/live/${PrefManager.username}/${PrefManager.password}/${channel.streamId}"
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("STREAM_URL", streamUrl)
            putExtra("STREAM_NAME", channel.name)
            // The category falls back from the channel's own id, to the active filter, to "all".
            // STREAM_ID falls back to −1 when the stream has no id.
            putExtra("CATEGORY_ID", channel.categoryId ?: (selectedCategoryId ?: "all"))
            putExtra("CATEGORY_NAME", btnEpgCategory.text?.toString() ?: "")
            putExtra("CONTENT_TYPE", "live")
            putExtra("STREAM_ID", channel.streamId ?: -1)
            putExtra("IS_LIVE", true)
        }
        safeStartActivity(intent)
    }

    // ====================================================================
    // ADAPTER — COLONNE GAUCHE (CHAINES FIXES)
    // ====================================================================
    private inner class ChannelColumnAdapter(
        private val onClick: (StreamItem) -> Unit,
        private val onFocus: (StreamItem) -> Unit
    ) : RecyclerView.Adapter<ChannelColumnAdapter.VH>() {

        /**
         * Replaced wholesale by submitList, and notifyDataSetChanged rebinds every visible row.
         */
        private var items: List<StreamItem> = listOf()

        fun submitList(newItems: List<StreamItem>) {
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_epg_channel_row, parent, false)
            return VH(v)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val ch = items[position]
            // A channel without a number shows its position plus one.
            holder.tvNum.text = (ch.num ?: (position + 1)).toString()
            holder.tvName.text = ch.name
            holder.tvName.isSelected = true

            if (!ch.streamIcon.isNullOrEmpty()) {
                Glide.with(holder.itemView)
                    .load(ch.streamIcon)
                    .placeholder(R.drawable.ic_live_tv_modern)
                    .error(R.drawable.ic_live_tv_modern)
                    .into(holder.ivLogo)
            } else {
                holder.ivLogo.setImageResource(R.drawable.ic_live_tv_modern)
            }

            // Listeners are set again on every bind so a recycled holder calls back with the
            // channel it now shows.
            holder.itemView.setOnClickListener { onClick(ch) }
            holder.itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onFocus(ch) }
        }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tvNum: TextView = v.findViewById(R.id.tvEpgChNum)
            val ivLogo: ImageView = v.findViewById(R.id.ivEpgChLogo)
            val tvName: TextView = v.findViewById(R.id.tvEpgChName)
        }
    }

    // ====================================================================
    // ADAPTER — LIGNES TIMELINE (à droite, scroll horizontal total)
    // ====================================================================
    internal inner class TimelineRowsAdapter(
        private val onProgramClick: (StreamItem, EpgListing?) -> Unit,
        private val onProgramFocus: (StreamItem, EpgListing?) -> Unit
    ) : RecyclerView.Adapter<TimelineRowsAdapter.VH>() {

        /**
         * Holds the same list as the channel column, so position n here and there is the same
         * channel.
         */
        private var items: List<StreamItem> = listOf()

        fun submitList(newItems: List<StreamItem>) {
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_epg_timeline_row, parent, false)
            // Force la largeur totale pour que le RV produise bien des lignes full-width
            v.layoutParams = RecyclerView.LayoutParams(totalWidthPx, v.layoutParams.height)
            return VH(v)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val ch = items[position]
            // A recycled row still holds the previous channel's blocks, so they are cleared before
            // building new ones.
            holder.flRow.removeAllViews()
            val sid = ch.streamId
            val epg = if (sid != null) epgCache[sid] else null
            val nowSec = System.currentTimeMillis() / 1000L
            val density = holder.flRow.resources.displayMetrics.density

            // With no listings, a single live block starts at now and is 180 minutes wide, for
            // example 180 * 7.6 = 1368 px, with a floor of 180 px. The title shows the "Direct"
            // text once the fetch has finished empty, and the loading text before that.
            if (epg.isNullOrEmpty()) {
                // Aucun EPG : bloc "EN DIRECT" à partir de maintenant
                val startPx = ((nowSec - windowStartSec) / 60f * pxPerMin).toInt()
                val widthPx = (180 * pxPerMin).toInt().coerceAtLeast(180)
                val block = buildProgramBlock(
                    title = if (sid != null && epgCache.containsKey(sid)) "Direct — ${ch.name}" else "Chargement EPG...",
                    timeText = "EN DIRECT", isLive = true, widthPx = widthPx, marginStartPx = startPx.coerceAtLeast(0),
                    padH = (10 * density).toInt()
                )
                block.setOnClickListener { onProgramClick(ch, null) }
                block.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onProgramFocus(ch, null) }
                holder.flRow.addView(block)
                return
            }

            var addedAny = false
            for (p in epg) {
                // Listings without a valid range are skipped, as are those entirely outside the
                // window. The rest are clamped to the window edges.
                val (s, e) = StreamRepository.resolveTimestamps(p)
                if (s <= 0 || e <= s) continue
                // Filtre : programme hors fenêtre de la timeline
                if (e <= windowStartSec || s >= windowEndSec) continue
                val clampedStart = s.coerceAtLeast(windowStartSec)
                val clampedEnd = e.coerceAtMost(windowEndSec)
                val leftPx = ((clampedStart - windowStartSec) / 60f * pxPerMin).toInt()
                // Width is the clamped duration minus a 3 dp gap. Example at density 2.0:
                // 08:00–09:00 in a window starting 08:30 becomes 30 * 7.6 = 228 − 6 = 222 px at
                // left 0. Very short programmes are widened to at least 56 dp.
                val widthPx = ((clampedEnd - clampedStart) / 60f * pxPerMin).toInt() - (3 * density).toInt()
                // A listing counts as live if the server flags it or now lies in [s, e). The end
                // is excluded here, while updatePreview includes it.
                val isLive = p.now_playing == 1 || (nowSec in s until e)
                val title = StreamRepository.decodeEpgText(p.title).ifEmpty { "Programme" }
                val timeText = "${timeFmt.format(Date(s * 1000L))} - ${timeFmt.format(Date(e * 1000L))}"

                val block = buildProgramBlock(title, timeText, isLive, widthPx.coerceAtLeast((56 * density).toInt()), leftPx, (10 * density).toInt())
                block.setOnClickListener { onProgramClick(ch, p) }
                block.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onProgramFocus(ch, p) }
                holder.flRow.addView(block)
                addedAny = true
            }

            // Si l'EPG ne couvre pas la fenêtre, ajoute un bloc "EN DIRECT" à partir de "maintenant"
            if (!addedAny) {
                val title = "Direct — ${ch.name}"
                val block = buildProgramBlock(title, "EN DIRECT", isLive = true,
                    widthPx = (180 * pxPerMin).toInt().coerceAtLeast(180),
                    marginStartPx = ((nowSec - windowStartSec) / 60f * pxPerMin).toInt().coerceAtLeast(0),
                    padH = (10 * density).toInt())
                block.setOnClickListener { onProgramClick(ch, null) }
                block.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onProgramFocus(ch, null) }
                holder.flRow.addView(block)
            }
        }

        /**
         * Builds one absolutely placed, focusable block for a row FrameLayout. It holds two
         * single-line ellipsized texts, with colours and background chosen by isLive. The
         * horizontal padding is the padH argument, while the vertical padding is a fixed 4 raw
         * pixels.
         */
        private fun buildProgramBlock(
            title: String, timeText: String, isLive: Boolean,
            widthPx: Int, marginStartPx: Int, padH: Int
        ): LinearLayout {
            val container = LinearLayout(this@EpgGuideActivity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_VERTICAL
                isClickable = true
                isFocusable = true
                setPadding(padH, 4, padH, 4)
                setBackgroundResource(
                    if (isLive) R.drawable.bg_epg_program_live else R.drawable.bg_epg_program_normal
                )
                layoutParams = FrameLayout.LayoutParams(widthPx, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                    marginStart = marginStartPx
                }
            }
            val tvTitle = TextView(container.context).apply {
                text = title
                setTextColor(Color.parseColor(if (isLive) "#FFFFFF" else "#E0E0E0"))
                textSize = 13f
                setTypeface(null, Typeface.BOLD)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }
            container.addView(tvTitle)
            val tvTime = TextView(container.context).apply {
                text = timeText
                setTextColor(Color.parseColor(if (isLive) "#FFD54F" else "#9E9E9E"))
                textSize = 11f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }
            container.addView(tvTime)
            return container
        }

        /**
         * flEpgRowPrograms is the FrameLayout that receives the program blocks.
         */
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val flRow: FrameLayout = v.findViewById(R.id.flEpgRowPrograms)
        }
    }
}
