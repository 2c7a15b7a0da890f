/*
 * Caches IPTV catalogue data per server. Stream lists and category lists live in memory and as
 * JSON files in the app cache directory, per-stream EPG listings live in memory only, and the
 * object also keeps per-category item counts and live channel numbering. getStreams and
 * getCategories check the memory map, then the disk file, each against its own TTL, and only then
 * build data from the demo catalogue, an M3U playlist (empty username and password) or the API
 * service; non-empty results are written back to both layers. Fetching the unfiltered live list
 * rebuilds the global channel numbers that filtered live lists then reuse, and fetching any
 * unfiltered list refreshes the persisted counts. clearAll resets every in-memory table but leaves
 * the disk files.
 */
package com.example.iptvplayerpro.utils

import android.content.Context
import android.text.Html
import android.util.Base64
import com.example.iptvplayerpro.models.EpgListing
import com.example.iptvplayerpro.models.LiveCategory
import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.network.ApiClient
import com.example.iptvplayerpro.network.XtreamApiService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Semaphore

object StreamRepository {

    private val gson = Gson()

    // ── Caches ────────────────────────────────────────────────────────────────

    data class StreamEntry(val streams: List<StreamItem>, val timestamp: Long)
    /**
     * Keyed by streamKey; entries are replaced whole and never expire on their own, so callers
     * compare timestamp with TTL_STREAMS_MS.
     */
    private val streamCache = mutableMapOf<String, StreamEntry>()

    // Numéros de chaîne globaux — table complète live (streamId → numéro dans la liste complète, toutes catégories)
    private val globalLiveNumberMap = ConcurrentHashMap<Int, Int>()

    // Offset de numérotation par catégorie : catégorie → premier numéro global de la catégorie.
    // Ex : si "French" commence à #42, categoryOffsets["French"] = 42.
    // Permet d'afficher les vrais numéros globaux même en vue par catégorie filtrée.
    private val categoryOffsets = ConcurrentHashMap<String, Int>()

    // Compteurs persistés sur disque pour afficher les chiffres "X films / Y séries"
    // sans avoir à charger la liste complète des streams
    data class CountsData(val totalCount: Int, val categoryCounts: Map<String, Int>, val timestamp: Long)
    /**
     * Holds counts keyed by countsKey; filled from the counts file or by computeAndSaveCounts.
     */
    private val countsMemoryCache = ConcurrentHashMap<String, CountsData>()

    /**
     * The server URL is reduced to its hashCode, so two URLs with equal hashes share one counts
     * entry.
     */
    private fun countsKey(contentType: String, serverUrl: String) = "$contentType|counts|${serverUrl.hashCode()}"

    /**
     * Counts items per non-empty categoryId, while items without a category still add to
     * totalCount. Example: three streams in categories "1", "1" and null give totalCount 3 and
     * {"1"=2}. An empty list returns early so it never overwrites earlier counts. Disk write
     * errors are swallowed, leaving only the memory copy.
     */
    fun computeAndSaveCounts(context: Context, contentType: String, serverUrl: String, streams: List<StreamItem>) {
        if (streams.isEmpty()) return
        val total = streams.size
        val counts = mutableMapOf<String, Int>()
        for (s in streams) {
            val cid = s.categoryId
            if (!cid.isNullOrEmpty()) counts[cid] = (counts[cid] ?: 0) + 1
        }
        val data = CountsData(total, counts, System.currentTimeMillis())
        val key = countsKey(contentType, serverUrl)
        countsMemoryCache[key] = data
        try { File(context.cacheDir, "counts_${key.hashCode()}.json").writeText(gson.toJson(data)) } catch (_: Exception) {}
    }

    /**
     * Looks in memory, then in the counts file, then derives counts from the unfiltered stream
     * list (memory or disk, with no TTL check), stopping at the first non-empty result. Returns an
     * empty map when none of the three yields data.
     */
    fun getCachedCategoryCounts(context: Context, contentType: String, serverUrl: String): Map<String, Int> {
        val key = countsKey(contentType, serverUrl)
        countsMemoryCache[key]?.let { return it.categoryCounts }
        try {
            val f = File(context.cacheDir, "counts_${key.hashCode()}.json")
            if (f.exists()) {
                val d: CountsData? = gson.fromJson(f.readText(), CountsData::class.java)
                // A file whose map is empty is ignored so that the stream-list fallback below can
                // still run.
                if (d != null && d.categoryCounts.isNotEmpty()) { countsMemoryCache[key] = d; return d.categoryCounts }
            }
        } catch (_: Exception) {}
        // Fallback: compute from the cached global stream list (memory or disk)
        val streamKey = streamKey(contentType, null, serverUrl)
        val entry = streamCache[streamKey] ?: loadStreamsFromDisk(context, streamKey)
        if (entry != null && entry.streams.isNotEmpty()) {
            computeAndSaveCounts(context, contentType, serverUrl, entry.streams)
            return countsMemoryCache[key]?.categoryCounts ?: emptyMap()
        }
        return emptyMap()
    }

    /**
     * Same three-step lookup as getCachedCategoryCounts, but here a stored total of zero counts as
     * missing.
     */
    fun getCachedTotalCount(context: Context, contentType: String, serverUrl: String): Int {
        val key = countsKey(contentType, serverUrl)
        countsMemoryCache[key]?.let { return it.totalCount }
        try {
            val f = File(context.cacheDir, "counts_${key.hashCode()}.json")
            if (f.exists()) {
                val d: CountsData? = gson.fromJson(f.readText(), CountsData::class.java)
                if (d != null && d.totalCount > 0) { countsMemoryCache[key] = d; return d.totalCount }
            }
        } catch (_: Exception) {}
        // Fallback: compute from StreamRepository cache
        val streamKey = streamKey(contentType, null, serverUrl)
        val entry = streamCache[streamKey] ?: loadStreamsFromDisk(context, streamKey)
        if (entry != null && entry.streams.isNotEmpty()) {
            computeAndSaveCounts(context, contentType, serverUrl, entry.streams)
            // The size of the stream list is the fallback if the counts entry cannot be read right
            // after it was computed.
            return countsMemoryCache[key]?.totalCount ?: entry.streams.size
        }
        return 0
    }

    // ── Preload : compteurs en cache, sinon chargement des streams ──

    suspend fun fetchAndCacheCounts(context: Context, contentType: String, serverUrl: String, username: String, password: String): Pair<Int, Map<String, Int>> {
        // Both lookups may already compute counts from cached streams. Only when either still
        // comes back empty does this load the unfiltered list through getStreams, which saves
        // counts as a side effect, and then re-read the category map. Any failure yields (0,
        // emptyMap).
        val cached = getCachedTotalCount(context, contentType, serverUrl)
        val cachedCats = getCachedCategoryCounts(context, contentType, serverUrl)
        if (cached > 0 && cachedCats.isNotEmpty()) return Pair(cached, cachedCats)
        try {
            val streams = getStreams(context, contentType, null, serverUrl, username, password)
            // The total is taken from the returned list directly, so it is right even when
            // getStreams returned cached data and saved no new counts.
            return Pair(streams.size, getCachedCategoryCounts(context, contentType, serverUrl))
        } catch (_: Exception) {}
        return Pair(0, emptyMap())
    }

    // ── Numérotation de chaîne ─────────────────────────────────────────────────

    /** Appelé avec les streams de la vue globale (sans catégorie).
     * Calcule simultanément les numéros globaux ET les offsets de catégorie.
     * Permet ensuite d'afficher les vrais numéros (#42, #43...) même en vue filtrée. */
    fun registerGlobalLiveStreams(streams: List<StreamItem>) {
        // An empty list returns early and keeps the previous numbering. Numbers are 1-based
        // positions, so the fifth stream gets 5.
        if (streams.isEmpty()) return
        // Offsets are rebuilt from scratch for each new list; globalLiveNumberMap is only
        // overwritten per stream id, not cleared.
        categoryOffsets.clear()
        streams.forEachIndexed { index, stream ->
            val globalNum = index + 1
            stream.globalChannelNumber = globalNum
            val sid = stream.streamId
            if (sid != null) globalLiveNumberMap[sid] = globalNum
            // Enregistrer le premier numéro de chaque catégorie = offset pour l'affichage filtré
            val cid = stream.categoryId
            // Only the first position of each category in this list is kept.
            if (cid != null && !categoryOffsets.containsKey(cid)) {
                categoryOffsets[cid] = globalNum
            }
        }
    }

    /** Garantit que globalLiveNumberMap et categoryOffsets sont peuplés.
     * Charge les streams live globaux (cache mémoire / disque, ou API si tout le reste est absent). */
    private suspend fun ensureGlobalLiveNumbers(
        context: Context,
        service: XtreamApiService,
        username: String,
        password: String,
        serverUrl: String
    ) {
        // Any entry at all counts as populated, so the numbers are built once per process unless
        // clearAll is called.
        if (globalLiveNumberMap.isNotEmpty()) return

        // Charger depuis le cache si disponible (évite un appel API inutile)
        val key = streamKey("live", null, serverUrl)
        // The cached unfiltered list is used regardless of its age, since only its order is
        // needed.
        val entry = streamCache[key] ?: loadStreamsFromDisk(context, key)
        if (entry != null && entry.streams.isNotEmpty()) {
            registerGlobalLiveStreams(entry.streams)
            return
        }

        // Dernier recours : appel API global (catégorie null)
        try {
            // Network errors are swallowed; the caller then falls back to per-category offsets or
            // to offset 1.
            val allLive = service.getLiveStreams(username, password, "get_live_streams", null)
            if (allLive.isNotEmpty()) {
                registerGlobalLiveStreams(allLive)
                val newEntry = StreamEntry(allLive, System.currentTimeMillis())
                streamCache[key] = newEntry
                saveStreamsToDisk(context, key, newEntry)
            }
        } catch (_: Exception) {}
    }

    /** Assigne les numéros de chaîne à une liste de streams live.
     * Priorité au numéro global connu de globalLiveNumberMap ; sinon
     * localIndex + offset de la catégorie (1 si inconnu). */
    fun ensureChannelNumbersPopulated(streams: List<StreamItem>, categoryId: String?) {
        // Example: with category offset 42, a stream with no known global number at local index 3
        // gets 3 + 42 = 45. With a null or unknown category the offset is 1, so numbering becomes
        // the 1-based position in the given list.
        val offset = (if (categoryId != null) categoryOffsets[categoryId] else null) ?: 1
        streams.forEachIndexed { localIndex, stream ->
            val sid = stream.streamId
            stream.globalChannelNumber = (if (sid != null) globalLiveNumberMap[sid] else null) ?: (localIndex + offset)
        }
    }

    /**
     * Returns null for a null id or for an id never seen in an unfiltered live list.
     */
    fun getGlobalChannelNumber(streamId: Int?): Int? {
        if (streamId == null) return null
        return globalLiveNumberMap[streamId]
    }

    /** Retourne le premier numéro global d'une catégorie (offset d'affichage). */
    fun getCategoryOffset(categoryId: String?): Int? {
        // Null when the category did not appear in the last unfiltered live list registered.
        if (categoryId == null) return null
        return categoryOffsets[categoryId]
    }

    /**
     * Keyed by categoryKey, which depends only on content type and server and not on any category
     * id.
     */
    private val categoryCache = mutableMapOf<String, CategoryEntry>()
    private val epgCache = ConcurrentHashMap<Int, EpgCacheEntry>()

    data class CategoryEntry(val categories: List<LiveCategory>, val timestamp: Long)
    // EPG listings are cached in memory only
    data class EpgCacheEntry(val listings: List<EpgListing>, val timestamp: Long)

    /**
     * Lifetimes: streams 10 minutes, categories 30 minutes, EPG 5 minutes.
     */
    private const val TTL_STREAMS_MS   = 10 * 60 * 1000L
    private const val TTL_CATEGORIES_MS = 30 * 60 * 1000L
    private const val TTL_EPG_MS       = 5 * 60 * 1000L

    // Max 1 concurrent EPG network request
    private val epgSemaphore = Semaphore(1)

    /**
     * A null category maps to "all", so the unfiltered list has its own slot; the string "null"
     * gets a separate key.
     */
    private fun streamKey(contentType: String, categoryId: String?, serverUrl: String) =
        "$contentType|${categoryId ?: "all"}|${serverUrl.hashCode()}"

    /**
     * Returns null when the file is absent or is unreadable JSON; the TTL is checked by the
     * caller, not here.
     */
    private fun loadStreamsFromDisk(context: Context, key: String): StreamEntry? {
        val file = File(context.cacheDir, "streams_${key.hashCode()}.json")
        if (!file.exists()) return null
        return try {
            gson.fromJson(file.readText(), object : TypeToken<StreamEntry>() {}.type)
        } catch (_: Exception) { null }
    }

    private fun saveStreamsToDisk(context: Context, key: String, entry: StreamEntry) {
        try {
            File(context.cacheDir, "streams_${key.hashCode()}.json").writeText(gson.toJson(entry))
        } catch (_: Exception) { }
    }

    /**
     * Lookup order is memory cache, then disk cache, then a fresh build. forceRefresh skips both
     * cache reads and also asks the API for a no-cache response. Cached live lists have their
     * channel numbers reassigned on every return, because numbers stored with the cache may
     * predate the current global table. Empty results are returned but never cached, so the next
     * call tries the source again.
     */
    suspend fun getStreams(
        context: Context,
        contentType: String,
        categoryId: String?,
        serverUrl: String,
        username: String,
        password: String,
        forceRefresh: Boolean = false
    ): List<StreamItem> {
        val key = streamKey(contentType, categoryId, serverUrl)
        val now = System.currentTimeMillis()

        if (!forceRefresh) {
            // 1. Memory stream cache: return if TTL is still valid
            val entry = streamCache[key]
            if (entry != null && now - entry.timestamp < TTL_STREAMS_MS) {
                if (contentType == "live") ensureChannelNumbersPopulated(entry.streams, categoryId)
                return entry.streams
            }

            // 2. Disk cache: restore from previous session, still within TTL
            val diskEntry = loadStreamsFromDisk(context, key)
            if (diskEntry != null && now - diskEntry.timestamp < TTL_STREAMS_MS) {
                streamCache[key] = diskEntry  // warm the memory cache
                if (contentType == "live") ensureChannelNumbersPopulated(diskEntry.streams, categoryId)
                return diskEntry.streams
            }
        }

        val streams: List<StreamItem>
        // Demo credentials are matched case-insensitively and bypass the network entirely.
        if (username.equals("demo", ignoreCase = true) && password.equals("demo", ignoreCase = true)) {
            // Compte Démo : catalogue fictif immédiat
            streams = getDemoStreams(contentType, categoryId)
        } else {
            // 3. Network: M3U playlist or Xtream API
            if (username.isEmpty() && password.isEmpty()) {
                // M3U playlist mode
                streams = try {
                    val playlist = M3uParser.parse(serverUrl)
                    // The literal string "null" is treated like a missing category, matching how
                    // counts are handled below.
                    if (categoryId != null && categoryId != "null") {
                        playlist.streams.filter { it.categoryId == categoryId }
                    } else {
                        // Without a category the playlist is split by type; "series" and unknown
                        // content types yield nothing in playlist mode.
                        playlist.streams.filter { 
                            if (contentType == "live") it.streamType == "live"
                            else if (contentType == "vod") it.streamType == "movie"
                            else false
                        }
                    }
                } catch (_: Exception) { emptyList() }
            } else {
                val service = ApiClient.getService(context, serverUrl)
                val cacheMode = if (forceRefresh) "no-cache" else null
                streams = when (contentType) {
                    "live" -> {
                        // The filtered request is made first. Numbering may then trigger a second,
                        // unfiltered request inside ensureGlobalLiveNumbers when no global table
                        // or cached list exists.
                        val live = service.getLiveStreams(username, password, "get_live_streams", categoryId, cacheMode)
                        if (categoryId != null && categoryId != "null") {
                            // S'assurer que globalLiveNumberMap est peuplé avant d'assigner les numéros
                            ensureGlobalLiveNumbers(context, service, username, password, serverUrl)
                            ensureChannelNumbersPopulated(live, categoryId)  // assigner les vrais numéros
                        } else {
                            registerGlobalLiveStreams(live)   // vue globale : reconstruire les offsets
                        }
                        live
                    }
                    "vod"   -> {
                        // Items without a streamId sort as 0, so they end up after any positive
                        // ids.
                        val items = service.getVodStreams(username, password, "get_vod_streams", categoryId, cacheMode)
                        // Sort by stream_id descending
                        items.sortedByDescending { it.streamId ?: 0 }
                    }
                    "series"-> {
                        val items = service.getSeries(username, password, "get_series", categoryId, cacheMode)
                        // Sort by series_id descending
                        items.sortedByDescending { it.seriesId ?: 0 }
                    }
                    else    -> emptyList()
                }
            }
        }

        if (streams.isNotEmpty()) {
            val entry = StreamEntry(streams, now)
            streamCache[key] = entry
            saveStreamsToDisk(context, key, entry)
            // Compute and save category counts for global queries (no category filter)
            if (categoryId == null || categoryId == "null") {
                computeAndSaveCounts(context, contentType, serverUrl, streams)
            }
        }
        return streams
    }

    /** Returns true if there is any valid (non-expired) cached data for this key */
    fun hasCachedData(contentType: String, categoryId: String?, serverUrl: String): Boolean {
        // Checks memory only; a valid disk file does not count here.
        val entry = streamCache[streamKey(contentType, categoryId, serverUrl)] ?: return false
        return System.currentTimeMillis() - entry.timestamp < TTL_STREAMS_MS
    }

    /** Returns the cached stream list immediately, or empty if none or expired */
    fun getCachedStreams(contentType: String, categoryId: String?, serverUrl: String): List<StreamItem> {
        // Memory only, like hasCachedData, and no channel numbers are reassigned on this path.
        val entry = streamCache[streamKey(contentType, categoryId, serverUrl)] ?: return emptyList()
        return if (System.currentTimeMillis() - entry.timestamp < TTL_STREAMS_MS) entry.streams else emptyList()
    }

    /**
     * Removes only the memory entry; the disk file stays and can still satisfy getStreams within
     * its TTL.
     */
    fun invalidate(contentType: String, categoryId: String?, serverUrl: String) {
        streamCache.remove(streamKey(contentType, categoryId, serverUrl))
    }

    // ── Categories ────────────────────────────────────────────────────────────

    private fun categoryKey(contentType: String, serverUrl: String) =
        "$contentType|${serverUrl.hashCode()}"

    /**
     * Same pattern as loadStreamsFromDisk, with a "cats_" file prefix.
     */
    private fun loadCategoriesFromDisk(context: Context, key: String): CategoryEntry? {
        val file = File(context.cacheDir, "cats_${key.hashCode()}.json")
        if (!file.exists()) return null
        return try {
            gson.fromJson(file.readText(), object : TypeToken<CategoryEntry>() {}.type)
        } catch (_: Exception) { null }
    }

    private fun saveCategoriesToDisk(context: Context, key: String, entry: CategoryEntry) {
        try {
            File(context.cacheDir, "cats_${key.hashCode()}.json").writeText(gson.toJson(entry))
        } catch (_: Exception) { }
    }

    /**
     * Follows the same memory, disk, demo, M3U, API order as getStreams, with the 30-minute TTL.
     * In playlist mode the parsed playlist categories are returned whatever the content type,
     * since no filtering by contentType is done there. Empty lists are not cached.
     */
    suspend fun getCategories(
        context: Context,
        contentType: String,
        serverUrl: String,
        username: String,
        password: String,
        forceRefresh: Boolean = false
    ): List<LiveCategory> {
        val key = categoryKey(contentType, serverUrl)
        val now = System.currentTimeMillis()

        if (!forceRefresh) {
            val entry = categoryCache[key]
            if (entry != null && now - entry.timestamp < TTL_CATEGORIES_MS) {
                return entry.categories
            }
            val diskEntry = loadCategoriesFromDisk(context, key)
            if (diskEntry != null && now - diskEntry.timestamp < TTL_CATEGORIES_MS) {
                categoryCache[key] = diskEntry
                return diskEntry.categories
            }
        }

        val cats: List<LiveCategory>
        if (username.equals("demo", ignoreCase = true) && password.equals("demo", ignoreCase = true)) {
            cats = getDemoCategories(contentType)
        } else {
            if (username.isEmpty() && password.isEmpty()) {
                // M3U playlist mode
                cats = try {
                    val playlist = M3uParser.parse(serverUrl)
                    playlist.categories
                } catch (_: Exception) { emptyList() }
            } else {
                val service = ApiClient.getService(context, serverUrl)
                val cacheMode = if (forceRefresh) "no-cache" else null
                cats = when (contentType) {
                    "live"   -> service.getLiveCategories(username, password, "get_live_categories", cacheMode)
                    "vod"    -> service.getVodCategories(username, password, "get_vod_categories", cacheMode)
                    "series" -> service.getSeriesCategories(username, password, "get_series_categories", cacheMode)
                    else     -> emptyList()
                }
            }
        }
        if (cats.isNotEmpty()) {
            val entry = CategoryEntry(cats, now)
            categoryCache[key] = entry
            saveCategoriesToDisk(context, key, entry)
        }
        return cats
    }

    /**
     * Memory only; disk files are ignored.
     */
    fun hasCachedCategories(contentType: String, serverUrl: String): Boolean {
        val entry = categoryCache[categoryKey(contentType, serverUrl)] ?: return false
        return System.currentTimeMillis() - entry.timestamp < TTL_CATEGORIES_MS
    }

    /**
     * Returns the memory entry regardless of age, unlike hasCachedCategories.
     */
    fun getCachedCategories(contentType: String, serverUrl: String): List<LiveCategory> {
        return categoryCache[categoryKey(contentType, serverUrl)]?.categories ?: emptyList()
    }

    // ── EPG (in-memory only — no disk persistence) ────

    /** Clears all cached EPG data */
    fun clearEpgCache() { epgCache.clear() }

    /** Returns cached EPG listings for a stream, or null if not cached / expired */
    fun getCachedEpg(streamId: Int): List<EpgListing>? {
        // An entry exactly TTL_EPG_MS old is already treated as expired.
        val entry = epgCache[streamId] ?: return null
        if (System.currentTimeMillis() - entry.timestamp >= TTL_EPG_MS) return null
        return entry.listings
    }

    /** Fetches (or returns cached) EPG listings for a single stream from the network.
     *  Returns an empty list instantly when credentials are missing. */
    suspend fun getShortEpgForStream(
        context: Context,
        streamId: Int,
        limit: Int = 20
    ): List<EpgListing> {
        // Non-positive ids return an empty list without caching. Credentials and server URL are
        // read from PrefManager rather than passed in.
        if (streamId <= 0) return emptyList()
        val now = System.currentTimeMillis()

        // 1. Memory cache fast-path
        val memEntry = epgCache[streamId]
        if (memEntry != null && now - memEntry.timestamp < TTL_EPG_MS) {
            return memEntry.listings
        }

        // 2. Demo account: provide instant offline sample guide
        val username = PrefManager.username
        val password = PrefManager.password
        // Demo listings are cached like network results, so repeated calls within five minutes get
        // the same slots.
        if (username.equals("demo", ignoreCase = true) && password.equals("demo", ignoreCase = true)) {
            val listings = getDemoEpg(streamId)
            epgCache[streamId] = EpgCacheEntry(listings, now)
            return listings
        }

        // 3. Fail fast when credentials are absent — never attempt a network call
        if (username.isEmpty() || password.isEmpty() || PrefManager.serverUrl.isEmpty()) {
            // Do not cache the empty result
            return emptyList()
        }

        // 4. Network fetch — serialised (max 1 concurrent)
        epgSemaphore.acquire()
        // The semaphore makes concurrent callers for any stream wait in line. The release in
        // finally runs on every return and on cancellation, so a failed request cannot block later
        // ones.
        try {
            // Re-check cache inside the semaphore (another coroutine may have filled it)
            val rechecked = epgCache[streamId]
            if (rechecked != null && System.currentTimeMillis() - rechecked.timestamp < TTL_EPG_MS) {
                return rechecked.listings
            }

            // 5. Network fetch; failures are cached as an empty list
            val listings = try {
                val service = ApiClient.getService(
                    context,
                    PrefManager.serverUrl
                )
                val response = service.getShortEpg(
                    PrefManager.username,
                    PrefManager.password,
                    streamId = streamId,
                    limit = limit
                )
                // A null listings field in the response is treated as an empty schedule.
                response.listings ?: emptyList()
            } catch (_: Exception) {
                emptyList()
            }

            // An empty list from a failed request is cached too, so the same stream is not retried
            // for five minutes.
            epgCache[streamId] = EpgCacheEntry(listings, System.currentTimeMillis())
            return listings
        } finally {
            epgSemaphore.release()
        }
    }

    /** Decodes an optionally Base64-encoded EPG text field to plain text. */
    fun decodeEpgText(input: String?): String {
        // Null or blank input gives an empty string.
        if (input.isNullOrBlank()) return ""
        val trimmed = input.trim()
        val decoded = try {
            // Plain text that is not valid Base64 throws and falls through to the trimmed input.
            // Text that does decode is kept only if the result has no replacement characters and
            // no control characters other than newline, carriage return and tab.
            val bytes = Base64.decode(trimmed, Base64.DEFAULT)
            val str = String(bytes, Charsets.UTF_8)
            // Accept the decoded value only if it is non-blank and looks like text
            // (no control characters other than newline/CR/tab).
            if (str.isBlank() || str.any { c ->
                    c == '\uFFFD' || (c.code < 0x20 && c != '\n' && c != '\r' && c != '\t')
                }
            ) trimmed else str
        } catch (_: Exception) {
            trimmed
        }
        // Strip any HTML markup
        return Html.fromHtml(decoded, Html.FROM_HTML_MODE_LEGACY).toString().trim()
    }

    /** Returns (startTimestamp, stopTimestamp) in Unix seconds for an EpgListing,
     *  converting from the datetime string when the int timestamp is absent. */
    fun resolveTimestamps(item: EpgListing): Pair<Long, Long> {
        // Missing or non-positive stored values are replaced by parsing the text fields with the
        // device's default locale and time zone, then converting milliseconds to seconds. A field
        // that cannot be parsed leaves its value at 0.
        var start = item.startTimestamp ?: 0L
        var stop  = item.stopTimestamp  ?: 0L
        if (start <= 0L || stop <= 0L) {
            try {
                val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                if (start <= 0L && !item.start.isNullOrEmpty()) start = (fmt.parse(item.start)?.time ?: 0L) / 1000L
                if (stop  <= 0L && !item.end.isNullOrEmpty())   stop  = (fmt.parse(item.end)?.time   ?: 0L) / 1000L
            } catch (_: Exception) { }
        }
        return Pair(start, stop)
    }

    /** Finds the currently-airing listing in a list (Xtream "now" field or time-range match). */
    fun findCurrentEpgListing(listings: List<EpgListing>): EpgListing? {
        // Returns the first listing flagged now_playing, else the first whose start ≤ now < stop,
        // else the first listing; so it is null only for an empty list.
        if (listings.isEmpty()) return null
        val nowSec = System.currentTimeMillis() / 1000L
        return listings.firstOrNull { item ->
            if (item.now_playing == 1) return@firstOrNull true
            val (s, e) = resolveTimestamps(item)
            s > 0L && e > s && s <= nowSec && nowSec < e
        } ?: listings.firstOrNull()
    }

    /**
     * These ids match the categoryId values used by getDemoStreams, so filtering by category finds
     * items. Series and other types return empty lists.
     */
    private fun getDemoCategories(contentType: String): List<LiveCategory> {
        return when (contentType) {
            "live" -> listOf(
                LiveCategory("demo_live_1", "Chaînes Open Source HD", 0),
                LiveCategory("demo_live_2", "Animation & Documentaires", 0)
            )
            "vod" -> listOf(
                LiveCategory("demo_vod_1", "Courts-Métrages Creative Commons", 0)
            )
            else -> emptyList()
        }
    }

    /**
     * Only live and vod have demo items, and stream ids restart at 1 for each type.
     */
    private fun getDemoStreams(contentType: String, categoryId: String?): List<StreamItem> {
        val streams = when (contentType) {
            "live" -> listOf(
                StreamItem(
                    streamId = 1,
                    name = "Blender Open Channel FHD",
                    streamType = "live",
                    num = 9001,
                    categoryId = "demo_live_1",
                    containerExtension = "m3u8",
                    directUrl = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8"
                ),
                StreamItem(
                    streamId = 2,
                    name = "Sintel Cinema Live HD",
                    streamType = "live",
                    num = 9002,
                    categoryId = "demo_live_1",
                    containerExtension = "m3u8",
                    directUrl = "https://bitdash-a.akamaihd.net/content/sintel/hls/playlist.m3u8"
                ),
                StreamItem(
                    streamId = 3,
                    name = "Tears of Steel Sci-Fi TV",
                    streamType = "live",
                    num = 9003,
                    categoryId = "demo_live_2",
                    containerExtension = "m3u8",
                    directUrl = "https://demo.unified-streaming.com/k8s/features/stable/video/tears-of-steel/tears-of-steel.ism/.m3u8"
                )
            )
            "vod" -> listOf(
                StreamItem(
                    streamId = 1,
                    name = "Big Buck Bunny (4K Open Movie)",
                    streamType = "movie",
                    num = 9101,
                    categoryId = "demo_vod_1",
                    containerExtension = "mp4",
                    directUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"
                ),
                StreamItem(
                    streamId = 2,
                    name = "Elephants Dream (Open Movie)",
                    streamType = "movie",
                    num = 9102,
                    categoryId = "demo_vod_1",
                    containerExtension = "mp4",
                    directUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ElephantsDream.mp4"
                )
            )
            else -> emptyList()
        }
        // Unlike the M3U path, an empty category string is also treated as no filter.
        return if (!categoryId.isNullOrEmpty() && categoryId != "null") {
            streams.filter { it.categoryId == categoryId }
        } else {
            streams
        }
    }

    /**
     * Produces six consecutive 30-minute slots covering three hours. Titles and descriptions are
     * Base64-encoded so they pass through decodeEpgText like server data.
     */
    private fun getDemoEpg(streamId: Int): List<EpgListing> {
        val nowSec = System.currentTimeMillis() / 1000L
        // Example: nowSec 3700 gives 3700 % 1800 = 100, so baseSec is 3600 and the first slot runs
        // 3600–5400, which contains the current time.
        val baseSec = nowSec - (nowSec % 1800L) // start aligned to 30 min boundary (prev slot)
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return List(6) { i ->
            val slotStart = baseSec + (i * 1800L) // each slot is 30 min
            val slotStop  = slotStart + 1800L
            // Rotates through four titles. Stream 1 at slot 0 gives (1 + 0) % 4 = 1, so
            // neighbouring channels show different programmes in the same slot.
            val titleText = when ((streamId + i) % 4) {
                0 -> "Big Buck Bunny — Édition Spéciale"
                1 -> "Sintel : La Quête du Dragon"
                2 -> "Tears of Steel : Making-Of 4K"
                else -> "Magazine du Cinéma Libre"
            }
            EpgListing(
                id = "${streamId}_$i",
                channelId = streamId.toString(),
                title = Base64.encodeToString(titleText.toByteArray(Charsets.UTF_8), Base64.NO_WRAP),
                description = Base64.encodeToString(
                    "Diffusion officielle libre de droits (Creative Commons Blender Foundation) en Haute Définition.".toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                ),
                start = sdf.format(Date(slotStart * 1000L)),
                end = sdf.format(Date(slotStop * 1000L)),
                language = "fr",
                startTimestamp = slotStart,
                stopTimestamp = slotStop,
                now_playing = if (i == 0) 1 else 0,
                hasArchive = 0
            )
        }
    }

    /**
     * Clears memory only; disk files for streams, categories and counts remain and are read back
     * on the next lookups.
     */
    fun clearAll() {
        streamCache.clear()
        categoryCache.clear()
        epgCache.clear()
        countsMemoryCache.clear()
        globalLiveNumberMap.clear()
        categoryOffsets.clear()
    }
}
