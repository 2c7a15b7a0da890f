/*
 * Fills in the dashboard's live, movie and series totals. Each count passed in as zero is fetched
 * from the server through StreamRepository.fetchAndCacheCounts, with the credentials from
 * PrefManager and the server URL from the caller. Counts passed in above zero are treated as known
 * and are neither refetched nor recached. After the fetches, every total above zero is
 * digit-grouped with nf and written into its TextView on the main thread, and that view is made
 * visible.
 */
package com.example.iptvplayerpro

import android.view.View
import android.widget.TextView

import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository

import java.text.NumberFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Server fetches run in the caller's context; only the view updates switch to the main thread.
 */
internal suspend fun MainActivity.fetchMissingDashboardCounts(
    liveCount: Int,
    serverUrl: String,
    movieCount: Int,
    seriesCount: Int,
    tvLiveCount: TextView?,
    nf: NumberFormat,
    tvMovieCount: TextView?,
    tvSeriesCount: TextView?
) {
    // Any exception ends the update silently, and views not yet set keep their previous state.
    try {
        // Local copies, so a fetched value can replace a zero before the display step reads all
        // three.
        var totalLive = liveCount
        var totalMovies = movieCount
        var totalSeries = seriesCount
        // Missing counts are fetched from the server and cached
        if (totalLive == 0) {
            val pair = StreamRepository.fetchAndCacheCounts(this, "live", serverUrl, PrefManager.username, PrefManager.password)
            // Only the first value of the returned pair is used.
            totalLive = pair.first
        }
        if (totalMovies == 0) {
            val pair = StreamRepository.fetchAndCacheCounts(this, "vod", serverUrl, PrefManager.username, PrefManager.password)
            totalMovies = pair.first
        }
        if (totalSeries == 0) {
            val pair = StreamRepository.fetchAndCacheCounts(this, "series", serverUrl, PrefManager.username, PrefManager.password)
            totalSeries = pair.first
        }
        // Views may only be touched on the UI thread, and a null TextView is skipped by the safe
        // calls.
        withContext(Dispatchers.Main) {
            // A count still zero after fetching leaves its view unchanged.
            if (totalLive > 0) {
                // nf groups the digits, e.g. 12345 shows as "12,345" in a US-style format.
                tvLiveCount?.text = getString(R.string.channels_count, nf.format(totalLive))
                // Visibility changes only together with the text, so a view hidden by its layout
                // stays hidden until a positive count is known.
                tvLiveCount?.visibility = View.VISIBLE
            }
            if (totalMovies > 0) {
                tvMovieCount?.text = getString(R.string.movies_count, nf.format(totalMovies))
                tvMovieCount?.visibility = View.VISIBLE
            }
            if (totalSeries > 0) {
                tvSeriesCount?.text = getString(R.string.series_count, nf.format(totalSeries))
                tvSeriesCount?.visibility = View.VISIBLE
            }
        }
    } catch (e: Exception) {
    }
}
