/*
 * Retrofit interface and Gson models for the TMDb v3 API. Callers search movies or series by text,
 * then fetch details with videos and credits appended, or a person's combined credits. Each call
 * is a suspend function that passes the API key as a query parameter. Field names such as
 * poster_path match the JSON keys directly.
 */
package com.example.iptvplayerpro.network

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TmdbApi {

    /**
     * The paths have no leading '/', so they resolve under the base URL's path, which must end
     * with '/'.
     */
    @GET("3/search/movie")
    suspend fun searchMovie(@Query("api_key") apiKey: String, @Query("query") query: String): TmdbSearchResponse

    @GET("3/search/tv")
    suspend fun searchSeries(@Query("api_key") apiKey: String, @Query("query") query: String): TmdbSearchResponse

    /**
     * Retrofit merges the fixed query in the path with the api_key parameter, giving
     * 3/movie/550?append_to_response=videos,credits&api_key=....
     */
    @GET("3/movie/{id}?append_to_response=videos,credits")
    suspend fun getMovieDetails(@Path("id") id: Int, @Query("api_key") apiKey: String): TmdbMovieDetails

    @GET("3/tv/{id}?append_to_response=videos,credits")
    suspend fun getTvDetails(@Path("id") id: Int, @Query("api_key") apiKey: String): TmdbTvDetails

    @GET("3/person/{id}/combined_credits")
    suspend fun getPersonCredits(@Path("id") id: Int, @Query("api_key") apiKey: String): TmdbPersonCreditsResponse
}

/**
 * results is null when the key is absent from the answer.
 */
data class TmdbSearchResponse(val results: List<TmdbSearchResult>?)

/**
 * vote_average is TMDb's score on a 0 to 10 scale.
 */
data class TmdbSearchResult(val id: Int, val poster_path: String?, val vote_average: Double?)

data class TmdbMovieDetails(
    val title: String?,
    val release_date: String?,
    val genres: List<TmdbGenre>?,
    val vote_average: Double?,
    val overview: String?,
    val poster_path: String?,
    val backdrop_path: String?,
    val videos: TmdbVideos?,
    val credits: TmdbCredits?
)

data class TmdbTvDetails(
    val name: String?,
    val first_air_date: String?,
    val genres: List<TmdbGenre>?,
    val vote_average: Double?,
    val overview: String?,
    val poster_path: String?,
    val backdrop_path: String?,
    val videos: TmdbVideos?,
    val credits: TmdbCredits?
)

data class TmdbGenre(val name: String)

data class TmdbVideos(val results: List<TmdbVideo>?)

data class TmdbVideo(val key: String?, val site: String?, val type: String?)

data class TmdbCredits(val cast: List<TmdbCastMember>?)

data class TmdbCastMember(val id: Int, val name: String?, val character: String?, val profile_path: String?)

data class TmdbPersonCreditsResponse(val cast: List<TmdbPersonCredit>?)

/** A film has a title, a series a name. */
data class TmdbPersonCredit(val title: String?, val name: String?)
