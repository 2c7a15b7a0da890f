package com.example.iptvplayerpro

import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerActivity.searchAndZapGlobally(globalMatch: StreamItem) {
    val newCatStreams = StreamRepository.getStreams(this, contentType, categoryId, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
    // The stream fetch runs outside this block; only the view updates switch to the main thread.
    withContext(Dispatchers.Main) {
        applyGlobalSearchMatch(newCatStreams, globalMatch)
    }
}
