/*
 * Fills the VOD info panel, using the stream name when no title came back, and cross-fades in a
 * backdrop only when an image path exists.
 */
package com.example.iptvplayerpro

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

internal fun PlayerActivity.applyVodInfo(titleText: String?, overviewText: String?, streamNameQuery: String, imagePath: String?) {
    // Without a title or an overview, only the title changes.
    if (titleText == null && overviewText == null) { tvVodInfoTitle.text = streamNameQuery; return }
    tvVodInfoTitle.text = titleText ?: streamNameQuery
    tvVodInfoOverview.text = overviewText ?: ""
    if (imagePath != null) Glide.with(this).load("https://image.tmdb.org/t/p/w780$imagePath").transition(DrawableTransitionOptions.withCrossFade(800)).into(ivVodInfoBackground)
}
