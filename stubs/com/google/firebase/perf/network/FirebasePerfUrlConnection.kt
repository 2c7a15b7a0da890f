// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection of Firebase
// Performance, which no registry serves. It measures nothing: the connection is handed back
// unchanged, so the request is really made.
package com.google.firebase.perf.network

import java.net.URLConnection

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: URLConnection): URLConnection = connection
}
