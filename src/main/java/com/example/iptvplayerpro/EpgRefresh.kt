package com.example.iptvplayerpro

import android.content.res.Configuration

import android.view.View
import com.example.iptvplayerpro.models.EpgListing

internal fun PlayerActivity.refreshEpgListings(listings: List<EpgListing>) {
    zappingAdapter.refreshChannelEpg(streamId)
    // Only refresh the banner when it is already showing, so an EPG update never opens it.
    if (llZapBanner?.visibility == View.VISIBLE) showZapBanner(listings)
    // TV mode never counts as landscape, so orientation cannot hide the dock there.
    val isLandscape = !isTvMode() && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The EPG dock is only shown in windowed portrait (or TV) mode; otherwise it is hidden
    if (!isFullscreenMode && !isLandscape) renderEpgDock(listings)
    else llEpgContainer.visibility = View.GONE
}
