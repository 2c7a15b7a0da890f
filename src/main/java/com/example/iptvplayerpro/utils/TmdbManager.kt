/*
 * Looks up posters, ratings and full details for IPTV titles on TMDb, through one lazily built
 * Retrofit client and a Room cache. Raw names always pass through cleanTitle first, and an empty
 * result stops the lookup. getMediaInfo reads the cache and only calls the search endpoint when
 * the entry is missing or older than 30 days, then stores what it found. The detail methods
 * search, then fetch by the first hit's id, with no caching. Network exceptions are logged and
 * turned into null.
 */
package com.example.iptvplayerpro.utils

import android.content.Context
import android.util.Log
import com.example.iptvplayerpro.data.AppDatabase
import com.example.iptvplayerpro.data.TmdbCacheEntity
import com.example.iptvplayerpro.network.TmdbApi
import com.example.iptvplayerpro.network.TmdbMovieDetails
import com.example.iptvplayerpro.network.TmdbPersonCreditsResponse
import com.example.iptvplayerpro.network.TmdbTvDetails
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object TmdbManager {
    private const val TMDB_BASE_URL = "https://api.themoviedb.org/"
    private const val TMDB_API_KEY = "YOUR_TMDB_API_KEY"
    private const val TMDB_IMAGE_BASE_URL = "https://image.tmdb.org/t/p/w500"
    /**
     * The L suffix keeps the product in Long, since 30 days in milliseconds (2,592,000,000) is
     * above Int's maximum.
     */
    private const val CACHE_TTL_MS = 30L * 24 * 60 * 60 * 1000 // Cache valide 30 jours

    data class TmdbMediaInfo(
        val posterUrl: String?,
        val rating: String?
    )

    /**
     * Built on first access, so the client with 15-second connect and read timeouts and the Gson
     * converter are created once and shared by every call.
     */
    private val api: TmdbApi by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(TMDB_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TmdbApi::class.java)
    }

    // Nettoie le titre brut pour maximiser les chances de match sur TMDb
    fun cleanTitle(rawName: String?): String {
        if (rawName == null) return ""
        var name: String = rawName
        // 1. Retirer l'extension (.mkv, .mp4, etc.)
        name = name.replace(Regex("\\.[a-zA-Z0-9]{3,4}$"), "")
        
        // 2. Retirer les qualités, langues et marqueurs courants (insensible à la casse)
        val junkWords = listOf(
            "HD", "FHD", "4K", "UHD", "1080p", "720p", "VF", "VOSTFR", "TRUEFRENCH",
            "MULTi", "BDRip", "BluRay", "WEBRip", "WEB-DL", "HDRip", "VOD", "HEVC",
            "H264", "H265", "x264", "x265", "FR", "EN", "ES", "PT"
        )
        for (word in junkWords) {
            // The \b boundaries remove a word only as a whole token. "FR" goes but "FRANCE" stays.
            // Example: "Dune.2021.1080p.mkv" loses ".mkv" in step 1, then "1080p" here, leaving
            // "Dune.2021.".
            name = name.replace(Regex("(?i)\\b$word\\b"), "")
        }
        
        // 3. Retirer les crochets ou parenthèses contenant une date
        name = name.replace(Regex("\\(\\d{4}\\)"), "")
        name = name.replace(Regex("\\[\\d{4}\\]"), "")
        
        // 4. Retirer l'année isolée en fin de titre (19xx / 20xx), sauf si elle est tout le titre
        val endOfTitlePattern = Regex("(?<=.)\\b(19|20)\\d{2}\\b\\W*$")
        // The lookbehind needs at least one character before the year, so a title that is only
        // "1984" keeps it. "Dune.2021." loses "2021." here, since \W* also takes the trailing dot.
        name = name.replace(endOfTitlePattern, "")
        
        // 5. Remplacer les tirets, underscores et points par des espaces pour optimiser la recherche TMDb
        name = name.replace(Regex("[-_.]"), " ").trim()
        
        // 6. Nettoyer les espaces multiples
        name = name.replace(Regex("\\s+"), " ")
        
        // Returns an empty string when nothing is left. Callers treat that as no match.
        return name
    }

    suspend fun getMediaInfo(context: Context, rawName: String, isSeries: Boolean): TmdbMediaInfo? {
        val cleanedName = cleanTitle(rawName)
        if (cleanedName.isEmpty()) return null

        val dao = AppDatabase.getDatabase(context).tmdbDao()

        // 1. Vérifier le cache de la base de données Room
        val cacheKey = if (isSeries) "series:$cleanedName" else cleanedName
        // The "series:" prefix keeps a film and a series with the same cleaned title in separate
        // cache rows.
        val cache = dao.getCache(cacheKey)
        val now = System.currentTimeMillis()
        // A row is reused only while younger than CACHE_TTL_MS. An older row falls through to the
        // API, and a new row is inserted under the same key.
        if (cache != null && (now - cache.timestampMs) < CACHE_TTL_MS) {
            return TmdbMediaInfo(cache.posterUrl, cache.rating)
        }

        // 2. Pas dans le cache ou périmé : Requête API TMDb
        if (TMDB_API_KEY.isEmpty()) return null

        return try {
            val response = if (isSeries) {
                api.searchSeries(TMDB_API_KEY, cleanedName)
            } else {
                api.searchMovie(TMDB_API_KEY, cleanedName)
            }

            // Only the first search result is used. With no results, both fields end up null.
            val firstResult = response.results?.firstOrNull()
            val posterPath = firstResult?.poster_path
            val posterUrl = if (!posterPath.isNullOrEmpty()) "$TMDB_IMAGE_BASE_URL$posterPath" else null
            // Locale.US forces a dot separator, so 7.456 becomes "7.5" on any device. A score of 0
            // or less gives null.
            val rating = firstResult?.vote_average?.let { if (it > 0) String.format(Locale.US, "%.1f", it) else null }

            // Insérer dans le cache Room
            dao.insertCache(TmdbCacheEntity(cacheKey, posterUrl, rating, now))
            TmdbMediaInfo(posterUrl, rating)
        } catch (e: Exception) {
            Log.e("TMDb", "Erreur API pour $cleanedName: ${e.message}")
            null
        }
    }

    /**
     * Goes through getMediaInfo, so it shares the same cache and the same null cases.
     */
    suspend fun getPosterUrl(context: Context, rawName: String, isSeries: Boolean): String? {
        return getMediaInfo(context, rawName, isSeries)?.posterUrl
    }

    /**
     * Costs two requests, a search and a details fetch, and nothing is cached.
     */
    suspend fun getMovieDetails(rawName: String): TmdbMovieDetails? {
        val cleanedName = cleanTitle(rawName)
        if (cleanedName.isEmpty() || TMDB_API_KEY.isEmpty()) return null

        return try {
            val response = api.searchMovie(TMDB_API_KEY, cleanedName)
            val movieId = response.results?.firstOrNull()?.id
            if (movieId != null) {
                api.getMovieDetails(movieId, TMDB_API_KEY)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("TMDb", "Erreur API details pour $cleanedName: ${e.message}")
            null
        }
    }

    suspend fun getTvDetails(rawName: String): TmdbTvDetails? {
        val cleanedName = cleanTitle(rawName)
        if (cleanedName.isEmpty() || TMDB_API_KEY.isEmpty()) return null

        return try {
            val response = api.searchSeries(TMDB_API_KEY, cleanedName)
            val seriesId = response.results?.firstOrNull()?.id
            if (seriesId != null) {
                api.getTvDetails(seriesId, TMDB_API_KEY)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("TMDb", "Erreur API details pour $cleanedName: ${e.message}")
            null
        }
    }

    suspend fun getPersonCredits(personId: Int): TmdbPersonCreditsResponse? {
        // An id of zero or below returns null without a request.
        if (TMDB_API_KEY.isEmpty() || personId <= 0) return null
        return try {
            api.getPersonCredits(personId, TMDB_API_KEY)
        } catch (e: Exception) {
            Log.e("TMDb", "Erreur API person credits $personId: ${e.message}")
            null
        }
    }
}
