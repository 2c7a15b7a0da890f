// Stand-in for org.videolan.libvlc.Media, whose native player cannot load on the JVM. Written
// from the app's callers: the address to play (uri); the decoder and option settings are taken
// and not used.
package org.videolan.libvlc

import android.net.Uri

class Media(libVLC: LibVLC, val uri: Uri) {
    fun setHWDecoderEnabled(enabled: Boolean, force: Boolean) {}

    fun addOption(option: String) {}

    fun release() {}
}
