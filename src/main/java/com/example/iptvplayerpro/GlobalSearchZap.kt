/*
 * Zaps to a global-search result. When the match sits in another category, the activity switches
 * to that category, shows the streams view, loads that category's streams on the IO dispatcher and
 * applies them on the main thread before zapping. Otherwise it zaps at once. A null match only
 * shows a toast.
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

internal suspend fun PlayerActivity.loadCategoryAndZap(globalMatch: StreamItem) {
    // Uses the categoryId that zapToGlobalMatch set just before launching, so it fetches the
    // match's category.
    val newCatStreams = StreamRepository.getStreams(this, contentType, categoryId, PrefManager.serverUrl, PrefManager.username, PrefManager.password)
    withContext(Dispatchers.Main) {
        applyGlobalSearchMatch(newCatStreams, globalMatch)
    }
}

internal fun zapToGlobalMatch(activity: PlayerActivity, globalMatch: StreamItem?, query: String) {
        if (globalMatch != null) {
            if (globalMatch.categoryId != activity.categoryId) {
                activity.categoryId = globalMatch.categoryId
                // Unknown categories get a label built from the search query.
                activity.categoryName = activity.allCategories.find { it.categoryId == globalMatch.categoryId }?.categoryName ?: "Recherche: $query"
                activity.tvZappingCategoryName.text = activity.categoryName
                activity.showStreams()
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    activity.loadCategoryAndZap(globalMatch)
                }
            } else {
                activity.zapToStream(globalMatch)
            }
        } else Toast.makeText(activity, activity.getString(R.string.no_channel_found), Toast.LENGTH_SHORT).show()
    }
