/*
 * Shows details for a movie or series picked elsewhere. onCreate reads the Intent extras into
 * fields and sets the title and play button. fetchTmdbDetails then looks the name up on TMDb on
 * the IO dispatcher and switches back to Main to fill the views. The populate methods build the
 * info line and pass the image paths, videos and credits to loadImages, setupTrailer and
 * setupCast. setupTrailer keeps the WebView in wvTrailer, and playMedia, onPause and onDestroy
 * blank it so the background trailer stops whenever the user leaves.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.iptvplayerpro.network.TmdbCredits
import com.example.iptvplayerpro.network.TmdbMovieDetails
import com.example.iptvplayerpro.network.TmdbTvDetails
import com.example.iptvplayerpro.network.TmdbVideos
import com.example.iptvplayerpro.utils.TmdbManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Views are bound once in onCreate, right after setContentView, so the lateinit view fields must
 * not be read before that point or they throw UninitializedPropertyAccessException.
 */
class MediaDetailsActivity : BaseActivity() {

    private lateinit var ivBackground: ImageView
    private lateinit var ivPoster: ImageView
    private lateinit var tvTitle: TextView
    /**
     * These views are internal rather than private, like the two populate methods, so code
     * elsewhere in the module can reach them.
     */
    internal lateinit var tvInfo: TextView
    internal lateinit var tvOverview: TextView
    private lateinit var btnPlay: Button
    private lateinit var btnTrailer: Button
    internal lateinit var progressBar: ProgressBar
    internal lateinit var contentScrollView: ScrollView

    // Vues Acteurs
    private lateinit var llCastContainer: LinearLayout
    private lateinit var tvCastTitle: TextView
    private lateinit var hsvCast: HorizontalScrollView

    // Paramètres passés par l'Intent
    private var streamId: Int = -1
    /**
     * -1 means the extra was absent; playMedia falls back to streamId when seriesId stays at -1.
     */
    private var seriesId: Int = -1
    /**
     * Only the exact value "series" selects the TV path everywhere in this class; null or any
     * other value is handled as a movie.
     */
    private var contentType: String? = null
    private var streamName: String? = null
    private var streamUrl: String? = null
    private var categoryId: String? = null
    private var categoryName: String? = null
    private var isFromFavorites: Boolean = false
    
    // Instance du WebView du trailer pour la gestion globale du cycle de vie
    private var wvTrailer: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_details)

        // Initialisation des vues
        ivBackground = findViewById(R.id.ivBackground)
        ivPoster = findViewById(R.id.ivPoster)
        tvTitle = findViewById(R.id.tvTitle)
        tvInfo = findViewById(R.id.tvInfo)
        tvOverview = findViewById(R.id.tvOverview)
        btnPlay = findViewById(R.id.btnPlay)
        btnTrailer = findViewById(R.id.btnTrailer)
        progressBar = findViewById(R.id.progressBar)
        contentScrollView = findViewById(R.id.contentScrollView)
        llCastContainer = findViewById(R.id.llCastContainer)
        tvCastTitle = findViewById(R.id.tvCastTitle)
        hsvCast = findViewById(R.id.hsvCast)

        // Récupération des arguments de l'Intent
        streamName = intent.getStringExtra("STREAM_NAME")
        contentType = intent.getStringExtra("CONTENT_TYPE")
        // getIntExtra returns the -1 default when the key is missing, matching the field's
        // sentinel.
        streamId = intent.getIntExtra("STREAM_ID", -1)
        seriesId = intent.getIntExtra("SERIES_ID", -1)
        streamUrl = intent.getStringExtra("STREAM_URL")
        categoryId = intent.getStringExtra("CATEGORY_ID")
        categoryName = intent.getStringExtra("CATEGORY_NAME")
        isFromFavorites = intent.getBooleanExtra("IS_FROM_FAVORITES", false)
        val streamIcon = intent.getStringExtra("STREAM_ICON")

        // The stream name is shown at once; populateMovieDetails or populateTvDetails replace it
        // with the TMDb title or name when one is found.
        tvTitle.text = streamName

        // Bouton de lecture
        if (contentType == "series") {
            btnPlay.text = "▶ Voir les Épisodes"
        } else {
            btnPlay.text = "▶ Lancer le Film"
        }

        btnPlay.setOnClickListener {
            playMedia()
        }

        // Focus initial sur le bouton de lecture
        btnPlay.requestFocus()

        // Charger l'image Glide en direct si présente
        if (!streamIcon.isNullOrEmpty()) {
            Glide.with(this).load(streamIcon).into(ivPoster)
        }

        // Interroger l'API TMDb en arrière-plan
        fetchTmdbDetails()
    }

    private fun playMedia() {
        // Arrêter le trailer WebView en arrière-plan avant d'ouvrir n'importe quel lecteur
        try {
            // wvTrailer stays null until setupTrailer finds a trailer, so the safe calls do
            // nothing then; exceptions from the WebView are ignored so navigation still goes
            // ahead.
            wvTrailer?.loadUrl("about:blank")
            wvTrailer?.onPause()
        } catch (e: Exception) {
        }

        if (contentType == "series") {
            val intent = Intent(this, EpisodeListActivity::class.java).apply {
                // Example: seriesId 42 sends 42; seriesId -1 with streamId 7 sends 7.
                putExtra("SERIES_ID", if (seriesId != -1) seriesId else streamId)
                putExtra("SERIES_NAME", streamName)
            }
            safeStartActivity(intent)
        } else {
            val intent = Intent(this, PlayerActivity::class.java).apply {
                putExtra("STREAM_URL", streamUrl)
                putExtra("CATEGORY_ID", categoryId)
                putExtra("CATEGORY_NAME", categoryName)
                putExtra("CONTENT_TYPE", contentType)
                putExtra("STREAM_ID", streamId)
                putExtra("STREAM_NAME", streamName)
                // The favorites flag is added only when true; otherwise the key is absent from the
                // Intent.
                if (isFromFavorites) {
                    putExtra("IS_FROM_FAVORITES", true)
                }
            }
            safeStartActivity(intent)
        }
    }

    /**
     * The spinner shows and the content hides until the lookup returns; both branches below
     * restore visibility before filling the views, so a null result still reveals the screen with
     * fallback text.
     */
    private fun fetchTmdbDetails() {
        progressBar.visibility = View.VISIBLE
        contentScrollView.visibility = View.GONE

        // lifecycleScope cancels this coroutine when the activity is destroyed. The view updates
        // are wrapped in withContext(Main) because views may only be touched on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            if (contentType != "series") {
                // A null stream name is searched as an empty string.
                val details = TmdbManager.getMovieDetails(streamName.orEmpty())
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    contentScrollView.visibility = View.VISIBLE
                    if (details != null) {
                        populateMovieDetails(details)
                    } else {
                        tvInfo.text = "Film VOD"
                        tvOverview.text = "Aucune description détaillée trouvée sur The Movie Database."
                    }
                }
            } else {
                val details = TmdbManager.getTvDetails(streamName.orEmpty())
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    contentScrollView.visibility = View.VISIBLE
                    if (details != null) {
                        populateTvDetails(details)
                    } else {
                        tvInfo.text = "Série"
                        tvOverview.text = "Aucune description détaillée trouvée sur The Movie Database."
                    }
                }
            }
        }
    }

    /**
     * Missing fields become empty strings here so the checks below can drop them. Example:
     * release_date "2014-11-05" gives year "2014", and vote_average 8.43 formats to "8.4" in the
     * default locale.
     */
    internal fun populateMovieDetails(details: TmdbMovieDetails) {
        tvTitle.text = details.title ?: streamName
        
        val year = details.release_date?.take(4) ?: ""
        val genres = details.genres?.joinToString(", ") { it.name } ?: ""
        val rating = details.vote_average?.let { String.format("%.1f", it) } ?: ""

        val infoParts = mutableListOf<String>()
        if (year.isNotEmpty()) infoParts.add(year)
        if (genres.isNotEmpty()) infoParts.add(genres)
        // Empty parts are skipped so no separator is left dangling. For example, "2014 • Drame,
        // Aventure • ⭐ 8.4/10". A rating that formats to zero ("0.0", or "0,0" in French) is left
        // out.
        if (rating.isNotEmpty() && rating != String.format("%.1f", 0.0)) infoParts.add("⭐ $rating/10")

        // With no parts at all the info line is set to an empty string.
        tvInfo.text = infoParts.joinToString(" • ")
        // Only a null overview gets the fallback text; an empty overview is shown as empty.
        tvOverview.text = details.overview ?: "Aucune description fournie par TMDb."

        // Images, trailer and cast are set up independently, each handling its own missing data.
        loadImages(details.poster_path, details.backdrop_path)
        setupTrailer(details.videos)
        setupCast(details.credits)
    }

    /**
     * This mirrors populateMovieDetails but reads name and first_air_date, the TV fields.
     */
    internal fun populateTvDetails(details: TmdbTvDetails) {
        tvTitle.text = details.name ?: streamName
        
        val year = details.first_air_date?.take(4) ?: ""
        val genres = details.genres?.joinToString(", ") { it.name } ?: ""
        val rating = details.vote_average?.let { String.format("%.1f", it) } ?: ""

        val infoParts = mutableListOf<String>()
        if (year.isNotEmpty()) infoParts.add(year)
        if (genres.isNotEmpty()) infoParts.add(genres)
        if (rating.isNotEmpty() && rating != String.format("%.1f", 0.0)) infoParts.add("⭐ $rating/10")

        tvInfo.text = infoParts.joinToString(" • ")
        tvOverview.text = details.overview ?: "Aucune description fournie par TMDb."

        loadImages(details.poster_path, details.backdrop_path)
        setupTrailer(details.videos)
        setupCast(details.credits)
    }

    /**
     * TMDb image paths start with a slash, so they are appended straight after the size segment:
     * w500 for the poster, original for the background.
     */
    private fun loadImages(posterPath: String?, backdropPath: String?) {
        // Charger l'affiche
        if (!posterPath.isNullOrEmpty()) {
            val posterUrl = "https://image.tmdb.org/t/p/w500$posterPath"
            Glide.with(this)
                .load(posterUrl)
                .transition(DrawableTransitionOptions.withCrossFade()) // Fondu enchaîné
                .into(ivPoster)
        }
        // Charger le fond d'écran original
        if (!backdropPath.isNullOrEmpty()) {
            // If neither path is present, ivBackground keeps whatever the layout gave it.
            val backdropUrl = "https://image.tmdb.org/t/p/original$backdropPath"
            Glide.with(this)
                .load(backdropUrl)
                .transition(DrawableTransitionOptions.withCrossFade(1000)) // Fondu enchaîné de 1 seconde
                .into(ivBackground)
        } else if (!posterPath.isNullOrEmpty()) {
            // Fallback si pas de fond TMDb : utiliser l'affiche en Original avec fondu
            val posterUrl = "https://image.tmdb.org/t/p/original$posterPath"
            Glide.with(this)
                .load(posterUrl)
                .transition(DrawableTransitionOptions.withCrossFade(1000))
                .into(ivBackground)
        }
    }

    /**
     * With no YouTube video at all, the trailer button and background card are left as the layout
     * sets them.
     */
    private fun setupTrailer(videos: TmdbVideos?) {
        val trailers = videos?.results
        // Recherche d'un trailer YouTube, sinon de la première vidéo YouTube
        val trailer = trailers?.find { it.site == "YouTube" && it.type.equals("Trailer", ignoreCase = true) }
            ?: trailers?.find { it.site == "YouTube" }

        // Example: results [YouTube Teaser, Vimeo Trailer, YouTube Trailer] pick the third; with
        // only [YouTube Teaser] the teaser is used.
        if (trailer != null) {
            btnTrailer.visibility = View.VISIBLE
            btnTrailer.setOnClickListener {
                // ACTION_VIEW on the watch URL lets the system choose the YouTube app or a
                // browser.
                val url = "https://www.youtube.com/watch?v=${trailer.key}"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                safeStartActivity(intent)
            }

            // Lancement automatique du trailer en arrière-plan
            val cardTrailerBackground = findViewById<CardView>(R.id.cardTrailerBackground)
            val wv = findViewById<WebView>(R.id.wvTrailer)
            this.wvTrailer = wv
            if (wv != null) {
                // JavaScript is needed for the iframe API script in the page below, and DOM
                // storage is enabled alongside it for the embedded player.
                wv.settings.javaScriptEnabled = true
                wv.settings.domStorageEnabled = true
                wv.settings.mediaPlaybackRequiresUserGesture = false // Autoriser la lecture immédiate sans geste utilisateur
                wv.setBackgroundColor(0) // Transparent

                // loop=1 together with playlist set to the same key makes the single video repeat;
                // the onReady handler unmutes it, sets volume to 85 and starts playback.
                val html = """
                    <!DOCTYPE html>
                    <html>
                    <head>
                    <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                    <style>
                        * { margin:0; padding:0; overflow:hidden; background-color:transparent; }
                        html, body { width:100%; height:100%; background:transparent; }
                        iframe { width:100%; height:100%; border:none; }
                    </style>
                    </head>
                    <body>
                        <iframe id="ytTrailerPlayer" src="https://www.youtube-nocookie.com/embed/${trailer.key}?autoplay=1&mute=0&controls=0&loop=1&playlist=${trailer.key}&playsinline=1&enablejsapi=1&modestbranding=1&rel=0&iv_load_policy=3" 
                                frameborder="0" allow="autoplay; encrypted-media; sound"></iframe>
                        <script>
                            var tag = document.createElement('script');
                            tag.src = "https://www.youtube.com/iframe_api";
                            var firstScriptTag = document.getElementsByTagName('script')[0];
                            firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);
                            var player;
                            function onYouTubeIframeAPIReady() {
                                player = new YT.Player('ytTrailerPlayer', {
                                    events: {
                                        'onReady': function(event) {
                                            event.target.unMute();
                                            event.target.setVolume(85);
                                            event.target.playVideo();
                                        }
                                    }
                                });
                            }
                        </script>
                    </body>
                    </html>
                """.trimIndent()
                
                // The HTML string is loaded as if served from that https origin, which the
                // embedded iframe and API script then see as the page origin.
                wv.loadDataWithBaseURL("https://www.youtube-nocookie.com", html, "text/html", "UTF-8", null)
            }

            // The card fades from 0 to 0.65 alpha over 1200 ms, so the trailer stays partly
            // see-through behind the details.
            cardTrailerBackground?.let {
                it.visibility = View.VISIBLE
                it.alpha = 0f
                it.animate().alpha(0.65f).setDuration(1200).start() // Fondu d'apparition du fond du trailer
            }
        }
    }

    /**
     * At most the first 10 cast members are shown; with none, the cast title and scroller keep
     * their layout visibility.
     */
    private fun setupCast(credits: TmdbCredits?) {
        val cast = credits?.cast?.take(10) ?: emptyList()
        if (cast.isNotEmpty()) {
            tvCastTitle.visibility = View.VISIBLE
            hsvCast.visibility = View.VISIBLE
            // Clearing first means a repeated call replaces the items instead of appending
            // duplicates.
            llCastContainer.removeAllViews()

            for (actor in cast) {
                // Inflating with attachToRoot false gives the item layout params from the
                // container; it is attached later by addView.
                val itemLayout = LayoutInflater.from(this).inflate(R.layout.item_cast, llCastContainer, false)
                val ivActor = itemLayout.findViewById<ImageView>(R.id.ivActor)
                val tvActorName = itemLayout.findViewById<TextView>(R.id.tvActorName)
                val tvActorRole = itemLayout.findViewById<TextView>(R.id.tvActorRole)

                tvActorName.text = actor.name
                tvActorRole.text = actor.character ?: ""

                // Without a profile path, the item keeps the image defined in item_cast.
                if (!actor.profile_path.isNullOrEmpty()) {
                    val url = "https://image.tmdb.org/t/p/w185${actor.profile_path}"
                    Glide.with(this)
                        .load(url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(ivActor)
                }

                // Rendre cliquable et focusable pour la navigation au D-Pad
                itemLayout.isFocusable = true
                itemLayout.isClickable = true
                // Clicking an actor opens StreamListActivity with the actor's name as search
                // query, plus the id; a null contentType is sent as "vod".
                itemLayout.setOnClickListener {
                    val intent = Intent(this, StreamListActivity::class.java).apply {
                        putExtra("CATEGORY_NAME", "Films avec ${actor.name}")
                        putExtra("CONTENT_TYPE", contentType ?: "vod")
                        putExtra("SEARCH_QUERY", actor.name)
                        putExtra("ACTOR_ID", actor.id)
                        putExtra("ACTOR_NAME", actor.name)
                    }
                    safeStartActivity(intent)
                }

                llCastContainer.addView(itemLayout)
            }
        }
    }

    /**
     * This also runs when any started activity covers this one, so the trailer audio stops however
     * the user leaves; WebView exceptions are ignored.
     */
    override fun onPause() {
        super.onPause()
        try {
            wvTrailer?.loadUrl("about:blank") // Stopper le son et l'animation
            wvTrailer?.onPause()
        } catch (e: Exception) {
        }
    }

    /**
     * The WebView is stopped, blanked and destroyed before super.onDestroy, and the field is
     * nulled so later safe calls on it do nothing.
     */
    override fun onDestroy() {
        try {
            // Détruire le lecteur WebView pour libérer la mémoire et couper le son
            wvTrailer?.let {
                it.stopLoading()
                it.loadUrl("about:blank")
                it.destroy()
                wvTrailer = null
            }
        } catch (e: Exception) {
        }
        super.onDestroy()
    }
}
