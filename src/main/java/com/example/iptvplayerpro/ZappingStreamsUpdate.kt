/*
 * Loads streams into the zapping list, then runs a pending voice search once, or else focuses the
 * current stream's row.
 */
package com.example.iptvplayerpro

import com.example.iptvplayerpro.models.StreamItem

internal fun PlayerActivity.applyZappingStreams(streams: List<StreamItem>) {
    cachedStreams = streams
    zappingAdapter.updateData(streams)
    zappingAdapter.setCurrentStream(streamId)

    val pendingVoiceQuery = intent.getStringExtra("VOICE_SEARCH_QUERY")
    if (!pendingVoiceQuery.isNullOrBlank()) {
        // Removed first so that a later load does not rerun the search.
        intent.removeExtra("VOICE_SEARCH_QUERY")
        performVoiceSearchAndZap(pendingVoiceQuery)
        return
    }

    val idx = zappingAdapter.getCurrentStreamPosition()
    if (idx >= 0) {
        rvZappingStreams.scrollToPosition(idx)
        // Posted so that the scrolled item is laid out before it is focused.
        rvZappingStreams.post {
            rvZappingStreams.layoutManager?.findViewByPosition(idx)?.requestFocus()
                ?: rvZappingStreams.requestFocus()
        }
    } else rvZappingStreams.requestFocus()
}
