/*
 * Gson models for one episode of a series. The nested info object carries only the episode's image
 * URL.
 */
package com.example.iptvplayerpro.models

import com.google.gson.annotations.SerializedName

/** One episode of a season in the panel's get_series_info answer. */
data class Episode(
    val id: String?,
    val title: String?,
    @SerializedName("episode_num") val episodeNum: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    val info: EpisodeInfo?
)

data class EpisodeInfo(
    val movie_image: String?
)
