/*
 * Declares the Xtream panel calls as Retrofit suspend functions, each a GET to the same
 * player_api.php, with the operation chosen by the action query value and the credentials sent on
 * every request. Callers await them from coroutines and get the body parsed into the app's model
 * types; series info alone comes back as a raw JsonElement. Category and stream lists work as a
 * pair: a category call supplies ids that the matching stream call then passes as category_id. The
 * guide calls default their action, while the list calls take it from the caller.
 */
package com.example.iptvplayerpro.network

import com.example.iptvplayerpro.models.EpgResponse
import com.example.iptvplayerpro.models.LiveCategory
import com.example.iptvplayerpro.models.LoginResponse
import com.example.iptvplayerpro.models.StreamItem
import com.google.gson.JsonElement
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * The Xtream panel's player_api.php. A null query is left out of the request; a cacheControl such
 * as "no-cache" makes the disk cache ask the panel again.
 */
interface XtreamApiService {

    /**
     * Sends no action, so the request carries only the credentials. The cacheControl default lets
     * a plain login call leave the header out.
     */
    @GET("player_api.php")
    suspend fun authenticate(
        @Query("username") username: String,
        @Query("password") password: String,
        @Header("Cache-Control") cacheControl: String? = null
    ): LoginResponse

    /**
     * The action comes from the caller rather than from a default, and cacheControl has no
     * default, so every caller states whether to bypass the disk cache.
     */
    @GET("player_api.php")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String,
        @Header("Cache-Control") cacheControl: String?
    ): List<LiveCategory>

    /**
     * Returns the same LiveCategory type as the live call, so one category model serves live, VOD
     * and series lists.
     */
    @GET("player_api.php")
    suspend fun getVodCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String,
        @Header("Cache-Control") cacheControl: String?
    ): List<LiveCategory>

    /**
     * Shares its shape with the other two category calls; only the action value the caller passes
     * tells them apart.
     */
    @GET("player_api.php")
    suspend fun getSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String,
        @Header("Cache-Control") cacheControl: String?
    ): List<LiveCategory>

    /**
     * A null categoryId leaves category_id out of the query. Among the stream calls, only this one
     * lets callers omit the Cache-Control argument.
     */
    @GET("player_api.php")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String,
        @Query("category_id") categoryId: String?,
        @Header("Cache-Control") cacheControl: String? = null
    ): List<StreamItem>

    /**
     * Has the same parameters as getLiveStreams, but cacheControl must be given explicitly.
     */
    @GET("player_api.php")
    suspend fun getVodStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String,
        @Query("category_id") categoryId: String?,
        @Header("Cache-Control") cacheControl: String?
    ): List<StreamItem>

    /**
     * Returns series entries as StreamItem. Their ids are what getSeriesInfo takes as seriesId.
     */
    @GET("player_api.php")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String,
        @Query("category_id") categoryId: String?,
        @Header("Cache-Control") cacheControl: String?
    ): List<StreamItem>

    /**
     * Because action has a default but comes before streamId and limit, callers must pass those
     * two as named arguments. limit is sent as the number of entries asked for.
     */
    @GET("player_api.php")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_short_epg",
        @Query("stream_id") streamId: Int,
        @Query("limit") limit: Int
    ): EpgResponse

    /** The channel's whole guide. */
    @GET("player_api.php")
    suspend fun getEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_simple_data_table",
        @Query("stream_id") streamId: Int
    ): EpgResponse

    /** Seasons and episodes, read field by field by EpisodeListActivity. */
    @GET("player_api.php")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series_info",
        @Query("series_id") seriesId: Int
    ): JsonElement
}
