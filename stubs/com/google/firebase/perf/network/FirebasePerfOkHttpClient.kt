// Stand-in for com.google.firebase.perf.network.FirebasePerfOkHttpClient of Firebase Performance,
// which no registry serves. It measures nothing: the call is executed as given.
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Response

object FirebasePerfOkHttpClient {
    @JvmStatic
    fun execute(call: Call): Response = call.execute()
}
