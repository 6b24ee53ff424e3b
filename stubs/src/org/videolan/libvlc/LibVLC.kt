// Stand-in for libVLC, a native video renderer that cannot run here (its library fails to load and
// exits the JVM). It offers only the members this app calls, and hands playback on to
// android.media.MediaPlayer, so time and length come from the media itself.
package org.videolan.libvlc

import android.content.Context
import android.net.Uri

/** The playback engine; here only the context the players open their media with. */
class LibVLC(val context: Context)

class Media(val libVLC: LibVLC, val uri: Uri)

class MediaPlayer(private val libVLC: LibVLC) {

    private val player = android.media.MediaPlayer()
    private var prepared = false
    private var pendingTime = 0L

    init {
        player.setOnPreparedListener {
            prepared = true
            if (pendingTime > 0) it.seekTo(pendingTime.toInt())
            it.start()
        }
    }

    var media: Media? = null
        set(value) {
            field = value
            player.reset()
            prepared = false
            value?.let { player.setDataSource(libVLC.context, it.uri) }
        }

    /** Starts preparing the media; playback begins once it is ready. */
    fun play() = player.prepareAsync()

    /** Position in ms; set before the media is ready, playback starts there. */
    var time: Long
        get() = if (prepared) player.currentPosition.toLong() else pendingTime
        set(value) { if (prepared) player.seekTo(value.toInt()) else pendingTime = value }

    /** Length in ms, or -1 until the media is ready. */
    val length: Long get() = if (prepared) player.duration.toLong() else -1L

    fun release() = player.release()
}
