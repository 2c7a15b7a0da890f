// Stand-in for org.videolan.libvlc.MediaPlayer, whose native player cannot load on the JVM.
// Written from the app's callers: it keeps the Media it is given (media, media.uri), plays
// nothing, and reports to its event listener, on the calling thread, Playing on play() and
// Stopped on stop() of a playing player. attachViews/detachViews/release do nothing harmful.
package org.videolan.libvlc

import org.videolan.libvlc.util.VLCVideoLayout

class MediaPlayer(libVLC: LibVLC) {

    class Event internal constructor(val type: Int, val buffering: Float = 0f) {
        companion object {
            const val Buffering = 1
            const val Playing = 2
            const val Vout = 3
            const val Stopped = 4
            const val EncounteredError = 5
            const val EndReached = 6
        }
    }

    fun interface EventListener {
        fun onEvent(event: Event)
    }

    private var listener: EventListener? = null
    private var current: Media? = null

    var isPlaying: Boolean = false
        private set

    /** Position and duration in ms: this player decodes nothing, so both stay 0. */
    val time: Long = 0L
    val length: Long = 0L

    val media: Media?
        get() = current

    fun setMedia(media: Media?) {
        current = media
    }

    fun setEventListener(listener: EventListener?) {
        this.listener = listener
    }

    fun attachViews(
        videoLayout: VLCVideoLayout,
        displayManager: Any?,
        enableSubtitles: Boolean,
        useTextureView: Boolean,
    ) {}

    fun detachViews() {}

    fun play() {
        if (current == null) return
        isPlaying = true
        listener?.onEvent(Event(Event.Playing))
    }

    fun stop() {
        if (!isPlaying) return
        isPlaying = false
        listener?.onEvent(Event(Event.Stopped))
    }

    fun release() {
        isPlaying = false
        listener = null
        current = null
    }
}
