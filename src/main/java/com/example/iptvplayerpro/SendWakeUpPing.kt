/*
 * Sends one HEAD request to the URL with Firebase Performance tracing, discarding the response and
 * any exception.
 */
package com.example.iptvplayerpro

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

// ── Ping de réveil ────────────────────────────────────────────────────────────
internal fun sendWakeUpPing(url: String) {
        try {
            // Synchronous call: 500 ms connect and read limits cap the wait, and the response is
            // closed unread.
            FirebasePerfOkHttpClient.execute(OkHttpClient.Builder()
                .connectTimeout(500, TimeUnit.MILLISECONDS)
                .readTimeout(500, TimeUnit.MILLISECONDS)
                .build()
                .newCall(Request.Builder().url(url).head().build()))
                .close()
        } catch (_: Exception) {}
    }
