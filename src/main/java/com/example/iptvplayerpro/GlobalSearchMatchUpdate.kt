/*
 * Caches and lists the new category's streams first, then zaps to the matched stream.
 */
package com.example.iptvplayerpro

import com.example.iptvplayerpro.models.StreamItem

internal fun PlayerActivity.applyGlobalSearchMatch(newCatStreams: List<StreamItem>, globalMatch: StreamItem) {
    cachedStreams = newCatStreams
    zappingAdapter.updateData(newCatStreams)
    zapToStream(globalMatch)
}
