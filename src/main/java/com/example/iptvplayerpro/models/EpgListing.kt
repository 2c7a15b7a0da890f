package com.example.iptvplayerpro.models

import com.google.gson.annotations.SerializedName

/** One programme of a channel's guide; title and description come Base64-encoded from the panel. */
data class EpgListing(
    val id: String?,
    @SerializedName("channel_id") val channelId: String?,
    val title: String?,
    val description: String?,
    val start: String?,
    val end: String?,
    @SerializedName("lang") val language: String?,
    @SerializedName("start_timestamp") val startTimestamp: Long?,
    @SerializedName("stop_timestamp") val stopTimestamp: Long?,
    val now_playing: Int?,
    @SerializedName("has_archive") val hasArchive: Int?
)

/** The panel's answer to get_short_epg and get_simple_data_table. */
data class EpgResponse(
    @SerializedName("epg_listings") val listings: List<EpgListing>?
)
