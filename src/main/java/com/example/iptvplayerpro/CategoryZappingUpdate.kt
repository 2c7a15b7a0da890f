/*
 * Stores the new categories on the activity, pushes them to the category adapter, and applies
 * counts only when non-empty.
 */
package com.example.iptvplayerpro

import com.example.iptvplayerpro.models.LiveCategory

internal fun PlayerActivity.updateZappingCategories(categories: List<LiveCategory>, counts: Map<String, Int>) {
    allCategories = categories
    categoryAdapter.updateData(categories)
    if (counts.isNotEmpty()) categoryAdapter.updateCounts(counts)
}
