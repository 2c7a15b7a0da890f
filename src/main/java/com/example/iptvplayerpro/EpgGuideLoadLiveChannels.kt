/*
 * Stores the loaded categories and channels on the guide screen and filters to the first category
 * that has a channel. It then scrolls the timeline to the current time. If no category has a
 * channel, applyFilter gets null.
 */
package com.example.iptvplayerpro

import android.view.View
import com.example.iptvplayerpro.models.LiveCategory
import com.example.iptvplayerpro.models.StreamItem

internal fun EpgGuideActivity.applyLoadedChannels(cats: List<LiveCategory>, streams: List<StreamItem>): Boolean {
    pbEpgLoading.visibility = View.GONE
    categories = cats
    allChannels = streams
    // Première catégorie qui contient au moins une chaîne
    val initialCat = cats.firstOrNull { c -> streams.any { it.categoryId == c.categoryId } }
    applyFilter(initialCat?.categoryId)

    // Posting waits until the timeline has been laid out before placing the now indicator and
    // scrolling. The returned Boolean is whether post queued the runnable.
    return hsvEpgTimeline.post {
        updateNowIndicator()
        scrollToNow(false)
    }
}
