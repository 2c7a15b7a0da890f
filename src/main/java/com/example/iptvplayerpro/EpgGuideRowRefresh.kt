/*
 * Finds the channel's position in displayedChannels and asks rowAdapter to redraw that position,
 * so the adapter must show exactly this list in the same order. The preview is rebuilt from the
 * same list entry and from findCurrentProgram(sid).
 */
package com.example.iptvplayerpro

/** Rafraîchit la ligne du canal [sid] et, s'il est sélectionné, son aperçu. */
internal fun EpgGuideActivity.refreshEpgRow(sid: Int) {
    val idx = displayedChannels.indexOfFirst { it.streamId == sid }
    // A channel outside the current filtered list has no row to refresh.
    if (idx >= 0) {
        rowAdapter.notifyItemChanged(idx)
        // Only the selected channel's preview is rebuilt.
        if (selectedChannel?.streamId == sid) {
            updatePreview(displayedChannels[idx], findCurrentProgram(sid))
        }
    }
}
