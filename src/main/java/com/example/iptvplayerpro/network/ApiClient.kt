/*
 * Builds Retrofit services for panel URLs. All of them share one OkHttp client with a 50 MB disk
 * cache in the app's cache directory.
 */
package com.example.iptvplayerpro.network

import android.content.Context
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private const val CACHE_SIZE_BYTES = 50L * 1024 * 1024

    /** One client for every panel, since two caches must not share a directory. */
    private var client: OkHttpClient? = null

    /**
     * Synchronized, so concurrent first calls create only one client and one Cache on the
     * directory.
     */
    @Synchronized
    private fun client(context: Context): OkHttpClient = client ?: OkHttpClient.Builder()
        .cache(Cache(File(context.applicationContext.cacheDir, "http_cache"), CACHE_SIZE_BYTES))
        .build()
        .also { client = it }

    /** serverUrl is stored without a trailing '/', which Retrofit's base URL needs. */
    fun getService(context: Context, baseUrl: String): XtreamApiService =
        Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + "/")
            .client(client(context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(XtreamApiService::class.java)

    fun clearDiskCache(context: Context) {
        // Creates the client first if needed, then empties its disk cache.
        client(context).cache?.evictAll()
    }
}
