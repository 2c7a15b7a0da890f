/*
 * Zaps to a channel found by voice search, or toasts that none was found. A channel in another
 * category first switches the category and reloads that category's streams on the IO dispatcher. A
 * channel in the current category is zapped at once. Both paths then scroll the zapping list to
 * the channel.
 */
package com.example.iptvplayerpro

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.iptvplayerpro.models.StreamItem
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun voiceSearchZap(activity: PlayerActivity, globalMatch: StreamItem?) {
        if (globalMatch != null) {
            // A category change needs a fresh stream list, so the zap waits for the reload.
            if (globalMatch.categoryId != activity.categoryId) {
                activity.categoryId = globalMatch.categoryId
                activity.categoryName = activity.allCategories.find { it.categoryId == globalMatch.categoryId }?.categoryName ?: "Catégorie"
                activity.tvZappingCategoryName.text = activity.categoryName
                activity.showStreams()
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    val newList = StreamRepository.getStreams(activity, activity.contentType, activity.categoryId, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
                    // The cache and adapter are replaced before zapping, so the lookup below
                    // searches the new list.
                    withContext(Dispatchers.Main) {
                        activity.cachedStreams = newList
                        activity.zappingAdapter.updateData(activity.cachedStreams)
                        activity.zapToStream(globalMatch)
                        // indexOf gives -1 when the channel isn't in the list, which skips the
                        // scroll.
                        val idx = activity.cachedStreams.indexOf(globalMatch)
                        if (idx != -1) activity.rvZappingStreams.scrollToPosition(idx)
                    }
                }
            } else {
                activity.zapToStream(globalMatch)
                val idx = activity.cachedStreams.indexOf(globalMatch)
                if (idx != -1) activity.rvZappingStreams.scrollToPosition(idx)
            }
        } else Toast.makeText(activity, activity.getString(R.string.no_channel_found), Toast.LENGTH_SHORT).show()
    }
