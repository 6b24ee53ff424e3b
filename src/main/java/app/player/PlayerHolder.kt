/*
 * Holds at most one LibVLC player for the whole process.
 */
package app.player

import android.content.Context
import android.net.Uri
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * The one player the movie and episode screens share: playing a new address stops the last one.
 */
object PlayerHolder {

    class State(val libVlc: LibVLC, val mediaPlayer: MediaPlayer)

    /**
     * Only play and stop change it.
     */
    var state: State? = null
        private set

    /** Plays [url] from [startMs]. */
    fun play(ctx: Context, url: String, startMs: Long) {
        stop()
        // Each play builds a new LibVLC on the application context, so the held object does not
        // keep an activity alive.
        val vlc = LibVLC(ctx.applicationContext)
        val player = MediaPlayer(vlc)
        player.media = Media(vlc, Uri.parse(url))
        player.time = startMs
        player.play()
        state = State(vlc, player)
    }

    fun stop() {
        // With nothing playing, state is null and stop does nothing.
        state?.mediaPlayer?.release()
        state = null
    }
}
