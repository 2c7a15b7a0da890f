// Stand-in for org.videolan.libvlc.LibVLC, whose native player cannot load on the JVM. Written
// from the app's callers: made from a context and a list of options, which it does not use, and
// released.
package org.videolan.libvlc

import android.content.Context

class LibVLC(context: Context, options: List<String>) {
    /**
     * Frees nothing, unlike LibVLC, whose release() frees its native instance.
     */
    fun release() {}
}
