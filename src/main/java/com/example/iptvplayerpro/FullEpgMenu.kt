/*
 * Shows the given listings in the full EPG list, scrolled to the adapter's current program; an
 * empty list leaves the view untouched.
 */
package com.example.iptvplayerpro

import com.example.iptvplayerpro.models.EpgListing

internal fun showFullEpgMenu(activity: PlayerActivity, listings: List<EpgListing>) {
        if (listings.isNotEmpty()) {
            val epgAdapter = EpgAdapter(listings)
            activity.rvEpgFull.adapter = epgAdapter
            activity.rvEpgFull.scrollToPosition(epgAdapter.getCurrentProgramIndex())
        }
    }
