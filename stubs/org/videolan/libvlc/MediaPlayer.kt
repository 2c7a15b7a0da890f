// Stand-in for org.videolan.libvlc.MediaPlayer, whose native player cannot load on the JVM.
// Written from the app's callers: it keeps the Media it is given (media, media.uri), plays
// nothing, and reports to its event listener, on the calling thread, Playing on play(), Paused on
// pause() of a playing player (the media stays), Stopped on stop() of a playing player, and
// TimeChanged on setTime(). The time that is set is read back; the length stays 0. The video
// scale and the selected audio track are kept; a media has no audio tracks here, since nothing
// is decoded. attachViews/detachViews/release do nothing harmful.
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
            const val Paused = 7
            const val TimeChanged = 8
        }
    }

    enum class ScaleType { SURFACE_BEST_FIT, SURFACE_FILL, SURFACE_16_9, SURFACE_4_3 }

    class TrackDescription(@JvmField val id: Int, @JvmField val name: String)

    fun interface EventListener {
        fun onEvent(event: Event)
    }

    private var listener: EventListener? = null
    private var current: Media? = null

    var isPlaying: Boolean = false
        private set

    private var selectedAudioTrack = -1
    private var position = 0L

    /** Position and duration in ms: this player decodes nothing, so time is the one last set. */
    val time: Long
        get() = position
    val length: Long = 0L

    var videoScale: ScaleType = ScaleType.SURFACE_BEST_FIT

    val audioTracks: Array<TrackDescription>?
        get() = null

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

    fun pause() {
        if (!isPlaying) return
        isPlaying = false
        listener?.onEvent(Event(Event.Paused))
    }

    fun setTime(time: Long) {
        position = time
        listener?.onEvent(Event(Event.TimeChanged))
    }

    fun setAudioTrack(index: Int): Boolean {
        selectedAudioTrack = index
        // Returns true for any index, even though a media has no audio tracks here, while LibVLC
        // returns false when it cannot select the track.
        return true
    }

    fun stop() {
        // A paused player is left as it is and reports nothing, while LibVLC stops it too and
        // sends Stopped.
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
