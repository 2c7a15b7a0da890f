/*
 * Drives the home dashboard. onCreate wires the views, click handlers and voice-search permission
 * flow, and starts the start-up jobs: update check, clock, weather, connectivity toast, first-run
 * profile picker, daily account refresh and optional auto-start of live TV. onResume then calls
 * refreshUI to repaint the profile, activation, account and catalog counts from PrefManager.
 * Network work runs in Dispatchers.IO coroutines, and results return through
 * withContext(Dispatchers.Main) before any view is touched. Two local broadcast receivers are
 * registered in onResume and unregistered in onPause, and the clock runnable is posted in onCreate
 * and removed in onDestroy.
 */
package com.example.iptvplayerpro

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.iptvplayerpro.network.ApiClient
import com.example.iptvplayerpro.utils.LocaleHelper
import com.example.iptvplayerpro.utils.PlaylistSyncManager
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import com.example.iptvplayerpro.utils.UpdateChecker
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity() {
    
    /**
     * Created on the first call to updateRgbToggleIcon and reused by every later call, so the hue
     * cycle keeps running across refreshUI passes instead of restarting.
     */
    private var rgbAnimator: ValueAnimator? = null
    private val clockHandler = Handler(Looper.getMainLooper())
    /**
     * The runnable reposts itself after each tick, so the single post in onCreate keeps the clock
     * running until onDestroy removes it; posting it a second time would start a second, parallel
     * chain.
     */
    private val clockRunnable = object : Runnable {
        override fun run() {
            updateTvClock()
            clockHandler.postDelayed(this, 30_000) // Actualiser toutes les 30 secondes
        }
    }

    /**
     * Only switches tvAppStatus to the activated text in green. It is registered only between
     * onResume and onPause, so an activation that happens while this screen is paused shows up
     * through refreshUI on the next resume instead.
     */
    private val premiumActivationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.example.iptvplayerpro.ACTION_PREMIUM_ACTIVATED") {
                findViewById<TextView>(R.id.tvAppStatus)?.apply {
                    text = getString(R.string.app_status_activated)
                    setTextColor(Color.parseColor("#10B981"))
                }
            }
        }
    }

    /**
     * Assigned in onCreate; the voice-search click handler relies on that, because reading a
     * lateinit property before assignment throws.
     */
    private lateinit var audioPermissionLauncher: ActivityResultLauncher<String>

    /**
     * Shared by every instance in the process, so a recreated activity can reuse the last weather
     * text; cachedWeatherTime 0 means nothing has been fetched yet, and fetchWeather treats
     * entries under 30 minutes old as fresh.
     */
    companion object {
        private var cachedWeatherText: String? = null
        private var cachedWeatherTime: Long = 0L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why the launcher is built here rather than inside the click listener. When permission is
        // granted, the callback opens the same VoiceSearchDialog as the already-granted path and
        // sends the query to PlayerActivity as live content.
        audioPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                val dialog = VoiceSearchDialog { query ->
                    val intent = Intent(this, PlayerActivity::class.java).apply {
                        putExtra("CONTENT_TYPE", "live")
                        putExtra("VOICE_SEARCH_QUERY", query)
                    }
                    startActivity(intent)
                }
                dialog.show(supportFragmentManager, "VoiceSearchDialog")
            } else {
                Toast.makeText(this, getString(R.string.audio_permission_required), Toast.LENGTH_SHORT).show()
            }
        }

        val tvWelcome = findViewById<TextView>(R.id.tvWelcome)
        val tvLastUpdate = findViewById<TextView>(R.id.tvLastUpdate)
        val ivRefresh = findViewById<ImageView>(R.id.ivRefresh)
        
        val tvAccountStatus = findViewById<TextView>(R.id.tvAccountStatus)
        val tvExpDate = findViewById<TextView>(R.id.tvExpDate)
        val tvMaxConn = findViewById<TextView>(R.id.tvMaxConn)

        val cardLiveTv = findViewById<CardView>(R.id.cardLiveTv)
        val cardMovies = findViewById<CardView>(R.id.cardMovies)
        val cardSeries = findViewById<CardView>(R.id.cardSeries)
        val cardEpg = findViewById<CardView>(R.id.cardEpg)
        val cardFavorites = findViewById<CardView>(R.id.cardFavorites)
        val llChangeProfile = findViewById<LinearLayout>(R.id.llChangeProfile)
        val ivSettings = findViewById<ImageView>(R.id.ivSettings)
        
        val ivCurrentProfileAvatar = findViewById<ImageView>(R.id.ivCurrentProfileAvatar)

        val tvAppStatus = findViewById<TextView>(R.id.tvAppStatus)
        val ivRgbToggle = findViewById<ImageView>(R.id.ivRgbToggle)
        val ivSpeedTest = findViewById<ImageView>(R.id.ivSpeedTest)

        // Ajuster dynamiquement le padding de l'accueil selon le type d'appareil
        val isTv = PrefManager.deviceType == "tv"
        val llDashboardCards = findViewById<LinearLayout>(R.id.llDashboardCards)
        
        // 20dp pour TV, 14dp pour les autres appareils
        val sidePaddingDp = if (isTv) 20 else 14
        val density = resources.displayMetrics.density
        // Worked numbers: on a TV with density 2.0, 20dp becomes 40px; on a phone with density
        // 3.0, 14dp becomes 42px. Only left and right change; the layout's own top and bottom
        // padding are passed back unchanged.
        val sidePaddingPx = (sidePaddingDp * density).toInt()
        
        llDashboardCards?.setPadding(
            sidePaddingPx,
            llDashboardCards.paddingTop,
            sidePaddingPx,
            llDashboardCards.paddingBottom
        )

        // Flips the persisted flag first so that refreshRgbBorder and updateRgbToggleIcon both
        // read the new value when they run right after.
        ivRgbToggle?.setOnClickListener {
            PrefManager.rgbBorderEnabled = !PrefManager.rgbBorderEnabled
            // Rafraîchir immédiatement la bordure sans recréer l'activité
            refreshRgbBorder()
            updateRgbToggleIcon(ivRgbToggle)
            Toast.makeText(this, if (PrefManager.rgbBorderEnabled) "RGB ON" else "RGB OFF", Toast.LENGTH_SHORT).show()
        }

        ivSpeedTest?.setOnClickListener {
            startActivity(Intent(this, NetworkDiagnosticActivity::class.java))
        }

        // Vérifier les mises à jour automatiques au démarrage
        UpdateChecker.checkForUpdates(this, false)
        
        // Runs the first tick at once so the date and clock are filled before the 30-second repeat
        // starts.
        clockHandler.post(clockRunnable)
        fetchWeather()

        // Contrôle connexion Internet au lancement
        checkInternetConnection()

        // Au premier lancement, ouvrir la sélection de profil
        val prefs = getSharedPreferences("iptv_guide_prefs", Context.MODE_PRIVATE)
        // The flag is written before the delayed launch, so a recreation inside the 800 ms window
        // does not schedule the profile picker again; it opens at most once per install of these
        // preferences.
        if (!prefs.getBoolean("guide_shown", false)) {
            prefs.edit().putBoolean("guide_shown", true).apply()
            findViewById<View>(R.id.cardLiveTv).postDelayed({
                safeStartActivity(Intent(this, ProfileSelectionActivity::class.java))
            }, 800)
        }

        // Chargement des données de compte
        // Rafraîchissement automatique s'il n'a pas été fait depuis 24h
        val lastRefresh = PrefManager.lastRefreshDate
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an Int. A lastRefreshDate of 0
        // (never refreshed) always exceeds it, so the first start always fetches account data.
        if (System.currentTimeMillis() - lastRefresh > 24 * 60 * 60 * 1000) {
            refreshAccountData(tvAccountStatus, tvExpDate, tvMaxConn, tvLastUpdate)
        }

        // The manual refresh skips the 24-hour rule and always calls the server; the 360° spin is
        // cosmetic and does not wait for the result.
        ivRefresh.setOnClickListener { btn ->
            btn.animate().rotationBy(360f).setDuration(500).start()
            refreshAccountData(tvAccountStatus, tvExpDate, tvMaxConn, tvLastUpdate)
        }

        setupNavigation(cardLiveTv, cardMovies, cardSeries, cardEpg, cardFavorites, llChangeProfile, ivSettings)

        // A null savedInstanceState means a fresh launch, so auto-start does not fire again after
        // rotation or a restore from saved state.
        if (savedInstanceState == null) {
        if (PrefManager.autoStartLiveTv) {
            // Resuming the last channel needs the resume option on, a stored stream id other than
            // -1 and a non-empty URL. If any of these is missing, the live category list opens
            // instead.
            if (PrefManager.autoResumeLastChannel && PrefManager.lastPlayedStreamId != -1 && PrefManager.lastPlayedStreamUrl.isNotEmpty()) {
                val intent = Intent(this, PlayerActivity::class.java).apply {
                    putExtra("STREAM_ID", PrefManager.lastPlayedStreamId)
                    putExtra("STREAM_URL", PrefManager.lastPlayedStreamUrl)
                    putExtra("STREAM_NAME", PrefManager.lastPlayedStreamName)
                    putExtra("CATEGORY_ID", PrefManager.lastPlayedCategoryId)
                    putExtra("CONTENT_TYPE", PrefManager.lastPlayedContentType)
                }
                safeStartActivity(intent)
            } else {
                val intent = Intent(this, CategoryListActivity::class.java).apply {
                    putExtra("CONTENT_TYPE", "live")
                }
                safeStartActivity(intent)
            }
        }
    }

        // Setup Voice Search
        val ivVoiceSearch = findViewById<ImageView>(R.id.ivVoiceSearch)
        // The icon may be absent from some layouts, so the color animation and click handling are
        // set up only when it exists.
        ivVoiceSearch?.let { iv ->
            // Initial icon color: white
            iv.setColorFilter(Color.parseColor("#FFFFFF"))

            // Animate the microphone icon color (white, magenta, cyan, white)
            val colorAnimator = ObjectAnimator.ofObject(
                iv,
                "colorFilter",
                ArgbEvaluator(),
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#FF00FF"),
                Color.parseColor("#00FFFF"),
                Color.parseColor("#FFFFFF")
            )
            // Rendre l'animation très lente et progressive (comme l'animation RGB globale)
            colorAnimator.duration = 25000
            colorAnimator.repeatCount = ValueAnimator.INFINITE
            colorAnimator.start()

            iv.setOnClickListener {
                // If RECORD_AUDIO is already granted, the dialog opens at once; otherwise the
                // launcher asks, and its callback registered in onCreate opens the same dialog on
                // approval or shows a toast on refusal.
                if (ContextCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val dialog = VoiceSearchDialog { query ->
                        val intent = Intent(this, PlayerActivity::class.java).apply {
                            putExtra("CONTENT_TYPE", "live")
                            putExtra("VOICE_SEARCH_QUERY", query)
                        }
                        startActivity(intent)
                    }
                    dialog.show(supportFragmentManager, "VoiceSearchDialog")
                } else {
                    audioPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the self-reposting clock chain; without this the main-looper Handler would keep
        // calling updateTvClock on a destroyed activity.
        clockHandler.removeCallbacks(clockRunnable)
        // The RGB animator repeats forever and its listener holds the toggle icon.
        rgbAnimator?.cancel()
    }

    /**
     * refreshUI runs on every resume so that changes made in settings, profile or sync screens
     * appear on return. The receivers registered here are paired with the unregister calls in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        refreshUI()
        showTrialNotification()
        val filter = IntentFilter().apply {
            addAction(PlaylistSyncManager.ACTION_PROFILE_SYNCED)
            addAction(PlaylistSyncManager.ACTION_PROFILE_SYNC_FAILED)
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(profileSyncReceiver, filter)
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(premiumActivationReceiver, android.content.IntentFilter("com.example.iptvplayerpro.ACTION_PREMIUM_ACTIVATED"))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileSyncReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(premiumActivationReceiver)
    }

    /**
     * Shows the trial toast on every resume while the app is not activated and at least one day is
     * left; an expired trial or an activated app shows nothing here.
     */
    private fun showTrialNotification() {
        if (!com.example.iptvplayerpro.utils.ActivationManager.isActivated()) {
            val daysLeft = com.example.iptvplayerpro.utils.ActivationManager.getTrialDaysLeft()
            if (daysLeft > 0) {
                Toast.makeText(this, getString(R.string.trial_active_notification, daysLeft.toInt()), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Paints the toggle icon with a hue cycle: 0→360 over 25 s with linear timing at full
     * saturation and value, so at hue 120 the icon is pure green. The listener keeps the ImageView
     * passed on the first call. Each call restarts the pulse animation, then sets the speed-test
     * icon, settings icon and clock to gold or back to their defaults according to
     * rgbBorderEnabled.
     */
    private fun updateRgbToggleIcon(iv: ImageView?) {
        if (iv == null) return
        
        if (rgbAnimator == null) {
            rgbAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
                duration = 25000 // Cycle complet en 25 secondes
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener { anim ->
                    val hue = anim.animatedValue as Float
                    val color = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))
                    iv.setColorFilter(color)
                }
            }
        }
        
        // Starting only when the animator is stopped keeps repeated refreshUI calls from resetting
        // the hue to 0.
        if (rgbAnimator?.isRunning == false) {
            rgbAnimator?.start()
        }
        
        val pulse = AnimationUtils.loadAnimation(this, R.anim.rgb_pulse)
        iv.startAnimation(pulse)

        val ivSpeedTest = findViewById<ImageView>(R.id.ivSpeedTest)
        val ivSettings = findViewById<ImageView>(R.id.ivSettings)
        val tvMainClock = findViewById<TextView>(R.id.tvMainClock)

        if (PrefManager.rgbBorderEnabled) {
            // Mode ON : icônes et horloge en doré
            val goldColor = Color.parseColor("#D4AF37")
            ivSpeedTest?.setColorFilter(goldColor)
            ivSettings?.setColorFilter(goldColor)
            tvMainClock?.setTextColor(goldColor)
            // L'animateur de couleur tournera en arrière-plan sans être réinitialisé ici !
            ivSpeedTest?.clearAnimation()
        } else {
            // Mode OFF : on éteint et on enlève le clignotement
            ivSpeedTest?.clearColorFilter()
            ivSettings?.clearColorFilter()
            tvMainClock?.setTextColor(Color.WHITE)
            ivSpeedTest?.clearAnimation()
        }
    }

    /**
     * Rebuilds every dashboard field from PrefManager and ActivationManager: name, avatar,
     * last-update text, RGB styling, app activation status, account status, expiry date,
     * connection count and catalog counts. It also starts an account refresh when the last one is
     * more than 24 hours old.
     */
    private fun refreshUI() {
        val tvWelcome = findViewById<TextView>(R.id.tvWelcome)
        val tvLastUpdate = findViewById<TextView>(R.id.tvLastUpdate)
        val tvAccountStatus = findViewById<TextView>(R.id.tvAccountStatus)
        val tvExpDate = findViewById<TextView>(R.id.tvExpDate)
        val tvMaxConn = findViewById<TextView>(R.id.tvMaxConn)
        val ivCurrentProfileAvatar = findViewById<ImageView>(R.id.ivCurrentProfileAvatar)

        // Name fallback order: profile alias, then username, then the profile_m3u string.
        val alias = PrefManager.profileAlias.ifEmpty { 
            PrefManager.username.ifEmpty { getString(R.string.profile_m3u) } 
        }
        tvWelcome.text = alias.ifEmpty { getString(R.string.default_user) }

        val idAvatar = PrefManager.avatarId
        // Avatar ids 1 to 5 map to their drawables; any other stored value, including an unset
        // one, shows the default avatar.
        val resId = when (idAvatar) {
            1 -> R.drawable.ic_avatar_smile
            2 -> R.drawable.ic_avatar_star
            3 -> R.drawable.ic_avatar_alien
            4 -> R.drawable.ic_avatar_sport
            5 -> R.drawable.ic_avatar_crown
            else -> R.drawable.ic_avatar_default
        }
        ivCurrentProfileAvatar.setImageResource(resId)

        updateLastRefreshText(tvLastUpdate)

        // Rafraîchissement automatique s'il n'a pas été fait depuis 24h
        val lastRefresh = PrefManager.lastRefreshDate
        if (System.currentTimeMillis() - lastRefresh > 24 * 60 * 60 * 1000) {
            refreshAccountData(tvAccountStatus, tvExpDate, tvMaxConn, tvLastUpdate)
        }

        val tvAppStatus = findViewById<TextView>(R.id.tvAppStatus)
        
        // Mettre à jour l'icône RGB
        val ivRgbToggle = findViewById<ImageView>(R.id.ivRgbToggle)
        updateRgbToggleIcon(ivRgbToggle)

        // Vérifier le statut Premium/Essai
        if (com.example.iptvplayerpro.utils.ActivationManager.isActivated()) {
            tvAppStatus?.text = getString(R.string.app_status_activated)
            tvAppStatus?.setTextColor(Color.parseColor("#10B981"))
        } else {
            val daysLeft = com.example.iptvplayerpro.utils.ActivationManager.getTrialDaysLeft()
            if (daysLeft > 0) {
                tvAppStatus?.text = getString(R.string.app_status_trial) + getString(R.string.trial_days_left, daysLeft)
                tvAppStatus?.setTextColor(Color.parseColor("#EAB308"))
            } else {
                tvAppStatus?.text = getString(R.string.activation_status_expired)
                tvAppStatus?.setTextColor(Color.parseColor("#EF4444"))
            }
        }

        // Matching ignores case, so "active" or "ACTIVE" also counts; any other value, including
        // empty, shows inactive.
        if (PrefManager.accountStatus.equals("Active", true)) {
            tvAccountStatus.text = getString(R.string.active)
            tvAccountStatus.setTextColor(Color.parseColor("#10B981"))
        } else {
            tvAccountStatus.text = getString(R.string.inactive)
            tvAccountStatus.setTextColor(Color.parseColor("#EF4444"))
        }

        try {
            val expTimestamp = PrefManager.expDateTimestamp
            // "0", an empty string and "Unlimited" all mean no expiry.
            if (expTimestamp == "0" || expTimestamp.isEmpty() || expTimestamp == "Unlimited") {
                tvExpDate.text = getString(R.string.unlimited)
            } else {
                // The value is read as Unix seconds. A longer string is cut to its first 10
                // characters, so a 13-digit millisecond value like "1700000000123" becomes
                // "1700000000", then × 1000 for Date. Non-numeric text makes toLong throw, and the
                // catch shows not_defined.
                val cleanTimestamp = if (expTimestamp.length > 10) expTimestamp.substring(0, 10) else expTimestamp
                val date = Date(cleanTimestamp.toLong() * 1000)
                val sdf = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
                tvExpDate.text = sdf.format(date)
            }
        } catch (e: Exception) {
            tvExpDate.text = getString(R.string.not_defined)
        }
        tvMaxConn.text = getString(R.string.screens_format, PrefManager.maxConnections)

        val tvLiveCount = findViewById<TextView>(R.id.tvTotalLiveCount)
        val tvMoviesCount = findViewById<TextView>(R.id.tvTotalMoviesCount)
        val tvSeriesCount = findViewById<TextView>(R.id.tvTotalSeriesCount)
        updateDashboardCounts(tvLiveCount, tvMoviesCount, tvSeriesCount)
    }

    /**
     * Reads the cached per-type totals for the current server and shows each one formatted with
     * locale grouping (12345 becomes "12,345" in an English locale), or hides it when it is 0.
     * With no server URL it returns before touching the views, so they keep their previous state.
     */
    private fun updateDashboardCounts(tvLive: TextView?, tvMovies: TextView?, tvSeries: TextView?) {
        val numberFormat = NumberFormat.getIntegerInstance()
        val serverUrl = PrefManager.serverUrl
        if (serverUrl.isBlank()) return

        // Compteurs calculés depuis le cache
        val liveCount = StreamRepository.getCachedTotalCount(this, "live", serverUrl)
        val vodCount = StreamRepository.getCachedTotalCount(this, "vod", serverUrl)
        val seriesCount = StreamRepository.getCachedTotalCount(this, "series", serverUrl)

        if (liveCount > 0) {
            tvLive?.text = getString(R.string.channels_count, numberFormat.format(liveCount))
            tvLive?.visibility = View.VISIBLE
        } else {
            tvLive?.visibility = View.GONE
        }

        if (vodCount > 0) {
            tvMovies?.text = getString(R.string.movies_count, numberFormat.format(vodCount))
            tvMovies?.visibility = View.VISIBLE
        } else {
            tvMovies?.visibility = View.GONE
        }

        if (seriesCount > 0) {
            tvSeries?.text = getString(R.string.series_count, numberFormat.format(seriesCount))
            tvSeries?.visibility = View.VISIBLE
        } else {
            tvSeries?.visibility = View.GONE
        }

        // Si un des compteurs est 0, recompter en arrière-plan puis mettre à jour l'affichage
        if (liveCount == 0 || vodCount == 0 || seriesCount == 0) {
            lifecycleScope.launch(Dispatchers.IO) {
                fetchMissingDashboardCounts(liveCount, serverUrl, vodCount, seriesCount, tvLive, numberFormat, tvMovies, tvSeries)
            }
        }
    }

    /**
     * Binds each dashboard entry to its screen. Movies, series, EPG, favorites and settings slide
     * in from the right, while live TV opens with the default transition. The two profile entries
     * call finish(), so going back from the profile picker does not return to this dashboard.
     * cardEpg and the lookups done here are nullable because those views may be absent from the
     * layout.
     */
    private fun setupNavigation(cardLiveTv: CardView, cardMovies: CardView, cardSeries: CardView, cardEpg: CardView?, cardFavorites: CardView, llChangeProfile: LinearLayout, ivSettings: ImageView) {
        cardLiveTv.setOnClickListener {
            val intent = Intent(this, CategoryListActivity::class.java).apply {
                putExtra("CONTENT_TYPE", "live")
            }
            safeStartActivity(intent)
        }

        cardMovies.setOnClickListener {
            val intent = Intent(this, VodCatalogActivity::class.java).apply {
                putExtra("CONTENT_TYPE", "vod")
            }
            safeStartActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        cardSeries.setOnClickListener {
            val intent = Intent(this, VodCatalogActivity::class.java).apply {
                putExtra("CONTENT_TYPE", "series")
            }
            safeStartActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        cardEpg?.setOnClickListener {
            safeStartActivity(Intent(this, EpgGuideActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        cardFavorites.setOnClickListener {
            val intent = Intent(this, StreamListActivity::class.java).apply {
                putExtra("CONTENT_TYPE", "favorites")
            }
            safeStartActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        ivSettings.setOnClickListener {
            safeStartActivity(Intent(this, SettingsActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        llChangeProfile.setOnClickListener {
            safeStartActivity(Intent(this, ProfileSelectionActivity::class.java))
            finish()
        }

        findViewById<ImageView>(R.id.ivCurrentProfileAvatar)?.setOnClickListener {
            safeStartActivity(Intent(this, ProfileSelectionActivity::class.java))
            finish()
        }

        // The card and the row open the same dialog, whichever of the two the layout provides.
        findViewById<CardView>(R.id.cardManagePlaylist)?.setOnClickListener {
            showManagePlaylistDialog()
        }

        findViewById<LinearLayout>(R.id.llManagePlaylist)?.setOnClickListener {
            showManagePlaylistDialog()
        }
    }

    /**
     * Applies the chosen or detected language to the resources before inflating through a
     * locale-wrapped context, so the guide text follows the app language. It shows full screen,
     * and both buttons only dismiss it.
     */
    private fun showQuickGuideDialog() {
        val currentLang = PrefManager.appLanguage ?: LocaleHelper.getSelectedLanguageCode(this)
        LocaleHelper.applyLocaleToResources(resources, currentLang)
        val wrappedContext = LocaleHelper.wrap(this)
        
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(wrappedContext).inflate(R.layout.dialog_guide, null)
        dialog.setContentView(view)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        view.findViewById<View>(R.id.btnGuideBackTop)?.setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btnGuideGotIt)?.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Builds the device's management URL from website_url with the URI-encoded device id passed as
     * both mac and id, plus the PIN and the language code. It shows that URL as a QR code, and the
     * Xstream and M3U buttons open it with an extra type parameter. For example, a device id
     * containing a space is sent as %20 through Uri.encode.
     */
    private fun showManagePlaylistDialog() {
        val deviceId = com.example.iptvplayerpro.utils.ActivationManager.getDeviceId()
        val devicePin = com.example.iptvplayerpro.utils.ActivationManager.getDevicePin()
        val encodedId = Uri.encode(deviceId)
        val currentLang = PrefManager.appLanguage ?: Locale.getDefault().language
        val fullUrl = "${getString(R.string.website_url)}?mac=$encodedId&id=$encodedId&pin=$devicePin&lang=$currentLang"

        val inflater = LayoutInflater.from(LocaleHelper.wrap(this))
        val view = inflater.inflate(R.layout.dialog_manage_playlist, null)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvDeviceId = dialog.findViewById<TextView>(R.id.tvDeviceId)
        val tvVirtualMac = dialog.findViewById<TextView>(R.id.tvVirtualMac)
        val tvDevicePin = dialog.findViewById<TextView>(R.id.tvDevicePin)
        val tvManageInstructions = dialog.findViewById<TextView>(R.id.tvManageInstructions)
        val ivQrCode = dialog.findViewById<ImageView>(R.id.ivQrCode)
        val btnOpenWebsite = dialog.findViewById<Button>(R.id.btnOpenWebsite)
        val btnXstream = dialog.findViewById<Button>(R.id.btnXstream)
        val btnM3U = dialog.findViewById<Button>(R.id.btnM3U)
        val btnSpeedClose = dialog.findViewById<Button>(R.id.btnSpeedClose)

        tvDeviceId.text = deviceId
        tvVirtualMac?.visibility = View.GONE
        tvDevicePin?.text = getString(R.string.device_pin_label, devicePin)

        // A device counts as a TV if the saved device type says so or if the system UI mode
        // reports a television.
        val isTv = PrefManager.deviceType == "tv" || (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION

        ivQrCode?.visibility = View.VISIBLE
        // If QR encoding throws, the stack trace is printed and the image view stays visible with
        // no bitmap.
        try {
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.encodeBitmap(fullUrl, BarcodeFormat.QR_CODE, 500, 500)
            ivQrCode?.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Both branches set the same instruction text; the only difference is that touch devices
        // get a button that opens the URL in a browser.
        if (!isTv) {
            btnOpenWebsite?.visibility = View.VISIBLE
            btnOpenWebsite?.text = getString(R.string.activate_manage_playlist_btn)
            tvManageInstructions?.text = getString(R.string.manage_playlist_qr_instructions)
        } else {
            btnOpenWebsite?.visibility = View.GONE
            tvManageInstructions?.text = getString(R.string.manage_playlist_qr_instructions)
        }

        btnOpenWebsite?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl))
            startActivity(intent)
        }

        btnXstream?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$fullUrl&type=xstream"))
            startActivity(intent)
        }

        btnM3U?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$fullUrl&type=m3u"))
            startActivity(intent)
        }

        btnSpeedClose?.setOnClickListener { dialog.dismiss() }

        // The width is applied after show() so that it sets the size of the window that is
        // actually displayed.
        dialog.show()

        val metrics = resources.displayMetrics
        val maxWidthDp = if (isTv) 540 else 440
        val maxWidthPx = (maxWidthDp * metrics.density).toInt()
        val widthRatio = if (isTv) 0.65f else 0.88f
        // Width is a share of the screen capped in dp. On a 1920px TV at density 2.0: 1920 × 0.65
        // = 1248, capped at 540 × 2 = 1080. On a 1080px phone at density 3.0: 1080 × 0.88 = 950,
        // under the 1320 cap, so 950.
        val targetWidth = (metrics.widthPixels * widthRatio).toInt().coerceAtMost(maxWidthPx)
        dialog.window?.setLayout(targetWidth, WindowManager.LayoutParams.WRAP_CONTENT)

        // A slight scale-up on focus shows which button a remote's D-pad has selected.
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            v.animate().scaleX(if(hasFocus) 1.03f else 1.0f).scaleY(if(hasFocus) 1.03f else 1.0f).setDuration(120).start()
        }
        btnSpeedClose?.onFocusChangeListener = focusListener
        // Posted so the focus request runs after the dialog has been laid out, leaving Close
        // focused first on remote-driven devices.
        btnSpeedClose?.post { btnSpeedClose?.requestFocus() }
    }

    /**
     * A stored time of 0 means no refresh has been recorded; any other value is epoch
     * milliseconds, formatted as day/month/year and 24-hour time.
     */
    fun updateLastRefreshText(tvLastUpdate: TextView) {
        val lastDate = PrefManager.lastRefreshDate
        if (lastDate == 0L) {
            tvLastUpdate.text = getString(R.string.never_updated)
        } else {
            val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            tvLastUpdate.text = getString(R.string.updated_on, sdf.format(Date(lastDate)))
        }
    }

    /**
     * Shows one toast for each of three failures: no active network, no readable capabilities, or
     * a network that lacks INTERNET or has not been VALIDATED by the system. A fully working
     * connection shows nothing, and any exception is swallowed.
     */
    private fun checkInternetConnection() {
        try {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork == null) {
                Toast.makeText(this, getString(R.string.no_internet_error), Toast.LENGTH_LONG).show()
                return
            }
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            if (capabilities == null) {
                Toast.makeText(this, getString(R.string.internet_unavailable), Toast.LENGTH_LONG).show()
                return
            }
            val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            if (!hasInternet || !isValidated) {
                Toast.makeText(this, getString(R.string.limited_connection), Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {}
    }

    /**
     * Called every 30 s by clockRunnable. The full date is written on every device type, but the
     * HH:mm clock is filled and made visible only when the saved device type is "tv". Exceptions
     * are ignored so that one bad tick does not stop the chain.
     */
    private fun updateTvClock() {
        try {
            val now = Date()
            val tvMainFullDate = findViewById<TextView>(R.id.tvMainFullDate)
            tvMainFullDate?.let { tv ->
                val sdfDate = SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault())
                val dateStr = sdfDate.format(now)
                // Only the first character is title-cased, for locales whose day names start in
                // lower case; the rest of the string is left as formatted.
                val capitalizedDate = if (dateStr.isNotEmpty()) {
                    dateStr.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                } else {
                    dateStr
                }
                tv.text = capitalizedDate
            }

            if (PrefManager.deviceType == "tv") {
                // Afficher l'heure sur TV
                val tvMainClock = findViewById<TextView>(R.id.tvMainClock)
                tvMainClock?.let { tv ->
                    val sdfTime = SimpleDateFormat("HH:mm", Locale.getDefault())
                    tv.text = sdfTime.format(now)
                    tv.visibility = View.VISIBLE
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * Shows the cached text when it is under 30 minutes old. Otherwise it finds a location by IP
     * (a primary geolocation service, then a fallback), asks the Open-Meteo forecast API for the
     * current temperature and weather code, caches the formatted line and shows it on the main
     * thread. Every failure is silent and leaves the view as it was.
     */
    private fun fetchWeather() {
        val tvMainWeather = findViewById<TextView>(R.id.tvMainWeather) ?: return
        cachedWeatherText?.let { cached ->
            if (System.currentTimeMillis() - cachedWeatherTime < 30 * 60 * 1000) {
                showWeather(cached)
                return
            }
        }
        // This uses its own CoroutineScope rather than lifecycleScope, so the request is not
        // cancelled when the activity is destroyed, and the companion cache is still written.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val client = okhttp3.OkHttpClient.Builder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .build()
                var lat = 0.0; var lon = 0.0; var city = ""
                var geoFound = false
                try {
                    val geoReq = okhttp3.Request.Builder().url("https://ipwho.is/").build()
                    FirebasePerfOkHttpClient.execute(client.newCall(geoReq)).use { geoResp ->
                        if (geoResp.isSuccessful) {
                            val geoJson = org.json.JSONObject(geoResp.body?.string() ?: "{}")
                            if (geoJson.optBoolean("success", false)) {
                                city = geoJson.optString("city", "")
                                lat = geoJson.optDouble("latitude", 0.0)
                                lon = geoJson.optDouble("longitude", 0.0)
                                // The primary lookup counts only if its success flag is true and
                                // the coordinates are not exactly 0,0, which is the default when
                                // the fields are missing.
                                geoFound = !(lat == 0.0 && lon == 0.0)
                            }
                        }
                    }
                } catch (_: Exception) {}
                if (!geoFound) {
                    try {
                        val fallbackReq = okhttp3.Request.Builder().url("https://ipapi.co/json/").build()
                        FirebasePerfOkHttpClient.execute(client.newCall(fallbackReq)).use { fallbackResp ->
                            if (fallbackResp.isSuccessful) {
                                val json = org.json.JSONObject(fallbackResp.body?.string() ?: "{}")
                                city = json.optString("city", "")
                                lat = json.optDouble("latitude", 0.0)
                                lon = json.optDouble("longitude", 0.0)
                                // The fallback accepts any non-null latitude and longitude,
                                // because its response is not checked for a success flag.
                                geoFound = !json.isNull("latitude") && !json.isNull("longitude")
                            }
                        }
                    } catch (_: Exception) {}
                }
                // Without coordinates, no forecast is requested and the weather view keeps
                // whatever text it already had.
                if (!geoFound) return@launch
                val url = "https://api.open-meteo.com/v1/forecast?latitude=$lat&longitude=$lon" +
                    "&current=temperature_2m,weather_code&timezone=auto"
                val req = okhttp3.Request.Builder().url(url).build()
                FirebasePerfOkHttpClient.execute(client.newCall(req)).use { response ->
                    if (response.isSuccessful) {
                        val json = org.json.JSONObject(response.body?.string() ?: "{}")
                        val current = json.optJSONObject("current") ?: return@launch
                        // Math.round rounds half up, so 21.5 becomes 22 and -0.4 becomes 0; a
                        // missing temperature shows as 0°C.
                        val temp = Math.round(current.optDouble("temperature_2m", 0.0))
                        val emoji = wmoToEmoji(current.optInt("weather_code", 0))
                        val formatted = if (city.isNotBlank()) "$emoji $temp°C · $city" else "$emoji $temp°C"
                        // The cache is written on the IO thread before the switch to Main, so the
                        // next fetchWeather within 30 minutes skips the network entirely.
                        cachedWeatherText = formatted
                        cachedWeatherTime = System.currentTimeMillis()
                        withContext(Dispatchers.Main) {
                            showWeather(formatted)
                        }
                    }
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Maps the forecast's weather_code groups to emoji, and any code outside the listed groups
     * gets the default. Because the caller uses optInt with a default of 0, a missing code shows
     * the 0 (sun) emoji.
     */
    private fun wmoToEmoji(code: Int): String = when (code) {
        0 -> "☀️"
        1, 2 -> "⛅"
        3 -> "☁️"
        45, 48 -> "🌫️"
        51, 53, 55, 56, 57 -> "🌦️"
        61, 63, 65, 66, 67 -> "🌧️"
        71, 73, 75, 77, 85, 86 -> "❄️"
        80, 81, 82 -> "🌧️"
        95, 96, 99 -> "⛈️"
        else -> "🌤️"
    }

    /**
     * Initialized when the activity is constructed, so it already exists when onResume registers
     * it. On a successful sync it shows a toast and runs refreshUI to repaint counts and account
     * data; on failure it shows the error extra, or a generic message if the extra is absent.
     */
    private val profileSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == PlaylistSyncManager.ACTION_PROFILE_SYNCED) {
                Toast.makeText(this@MainActivity, getString(R.string.playlist_synced), Toast.LENGTH_SHORT).show()
                refreshUI()
            } else if (intent?.action == PlaylistSyncManager.ACTION_PROFILE_SYNC_FAILED) {
                val errorMsg = intent.getStringExtra(PlaylistSyncManager.EXTRA_ERROR_MESSAGE) ?: "Erreur de synchronisation"
                Toast.makeText(this@MainActivity, "⚠️ Sync Error: $errorMsg", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Re-authenticates with the stored username and password, passing "no-cache" as the third
     * argument, and hands the response to refreshAccountViews on the main thread. On any exception
     * the handler does nothing, so the values already shown stay in place.
     */
    private fun refreshAccountData(
        tvAccountStatus: TextView,
        tvExpDate: TextView,
        tvMaxConn: TextView,
        tvLastUpdate: TextView
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = ApiClient.getService(this@MainActivity, PrefManager.serverUrl)
                val response = api.authenticate(PrefManager.username, PrefManager.password, "no-cache")
                withContext(Dispatchers.Main) {
                    refreshAccountViews(response, tvAccountStatus, tvExpDate, tvMaxConn, tvLastUpdate)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Échec silencieux : les données déjà affichées restent en place
                }
            }
        }
    }

    /**
     * Replaces the default back action with a confirmation dialog. Cancel only dismisses it, while
     * Confirm runs the normal back handling and then finishAffinity() so that every activity of
     * this task below this one with the same affinity closes as well.
     */
    override fun onBackPressed() {
        val wrappedContext = LocaleHelper.wrap(this)
        val view = LayoutInflater.from(wrappedContext).inflate(R.layout.dialog_exit, null)
        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnCancel = view.findViewById<Button>(R.id.btnCancelExit)
        val btnConfirm = view.findViewById<Button>(R.id.btnConfirmExit)

        btnCancel.setOnClickListener { dialog.dismiss() }
        btnConfirm.setOnClickListener {
            dialog.dismiss()
            super.onBackPressed()
            this@MainActivity.finishAffinity()
        }

        dialog.show()
        
        val metrics = resources.displayMetrics
        val deviceType = PrefManager.deviceType
        // A device counts as a TV if the saved device type says so or if the system reports the
        // leanback feature.
        val isTv = deviceType == "tv" || packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        // On TV it uses 500dp capped at 70% of the screen: density 2.0 on a 1920px screen gives
        // 1000 against 1344, so 1000. On phones it uses 90% of the screen capped at 420dp: 1080px
        // at density 3.0 gives 972 against 1260, so 972.
        val targetWidth = if (isTv) {
            (500 * metrics.density).toInt().coerceAtMost((metrics.widthPixels * 0.7f).toInt())
        } else {
            (metrics.widthPixels * 0.90f).toInt().coerceAtMost((420 * metrics.density).toInt())
        }

        dialog.window?.setLayout(targetWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            v.animate().scaleX(if(hasFocus) 1.03f else 1.0f).scaleY(if(hasFocus) 1.03f else 1.0f).setDuration(120).start()
        }
        btnCancel.onFocusChangeListener = focusListener
        btnConfirm.onFocusChangeListener = focusListener

        // Initial focus goes to Cancel after layout, so pressing select on a remote straight away
        // dismisses the dialog rather than exiting.
        btnCancel.post { btnCancel.requestFocus() }
    }
}
