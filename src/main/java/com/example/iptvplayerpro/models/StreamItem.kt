package com.example.iptvplayerpro.models

import com.google.gson.annotations.SerializedName

/** A live channel, movie or series from the Xtream panel, an M3U playlist or the demo catalogue. */
data class StreamItem(
    @SerializedName("stream_id") val streamId: Int? = null,
    val name: String,
    @SerializedName("stream_type") val streamType: String? = null,
    val num: Int? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("series_id") val seriesId: Int? = null,
    val cover: String? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    /** Playable URL given by the source itself (M3U, demo); Xtream streams build theirs from the server. */
    val directUrl: String? = null,
    var globalChannelNumber: Int? = null
)
