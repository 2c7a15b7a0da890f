// Stand-in for org.videolan.libvlc.Media, whose native player cannot load on the JVM. Written
// from the app's callers: the address to play (uri), and the decoder setting and options it is
// given, kept as they are (isHWDecoderEnabled, options) and used for nothing, since it decodes
// nothing.
package org.videolan.libvlc

import android.net.Uri

class Media(libVLC: LibVLC, val uri: Uri) {
    var isHWDecoderEnabled: Boolean = false
        private set
    val options = mutableListOf<String>()

    /**
     * force is ignored, while LibVLC uses it to decide whether decoding may fall back to software.
     */
    fun setHWDecoderEnabled(enabled: Boolean, force: Boolean) {
        isHWDecoderEnabled = enabled
    }

    fun addOption(option: String) {
        options.add(option)
    }

    fun release() {}
}
