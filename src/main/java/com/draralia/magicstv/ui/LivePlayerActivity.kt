/*
 * Builds a grid of one column, or two when more than one pane is asked for, with one label per
 * channel. For each channel it starts a LibVLC player on the channel's live .ts URL. The channels
 * are ParentalControl's allowed list, rotated so the requested channel comes first and then cut to
 * the pane count. The players are kept so onDestroy can release them.
 */
package com.draralia.magicstv.ui

import android.net.Uri
import android.os.Bundle
import android.widget.GridLayout
import android.widget.TextView
import app.api.XtreamClient
import app.home.BaseActivity
import com.draralia.magicstv.data.ParentalControl
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/**
 * The live player: 1, 2 or 4 panes ("panes"), each playing a channel, starting with the one given
 * ("stream_id") and going on down the allowed channel list.
 */
class LivePlayerActivity : BaseActivity() {

    private val players = mutableListOf<MediaPlayer>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val panes = intent.getIntExtra("panes", 1)
        val all = ParentalControl.live(this)
        // indexOfFirst gives -1 when the id is absent or the extra is missing, and
        // coerceAtLeast(0) then starts from the first allowed channel.
        val first = all.indexOfFirst { it.streamId == intent.getIntExtra("stream_id", 0) }.coerceAtLeast(0)
        // Example: with allowed channels A, B, C, D, E, a request for C (first = 2) and 4 panes,
        // the result is C, D, E, A. With fewer channels than panes, only that many panes appear.
        val channels = (all.drop(first) + all.take(first)).take(panes)
        val grid = GridLayout(this).apply { columnCount = if (panes > 1) 2 else 1 }
        val client = XtreamClient.fromPrefs(this)
        val vlc = LibVLC(this)
        for (channel in channels) {
            grid.addView(TextView(this).apply { text = channel.name; tag = channel.streamId })
            // When fromPrefs returns null, the labels still show but no player starts.
            if (client == null) continue
            players += MediaPlayer(vlc).apply {
                media = Media(vlc, Uri.parse(client.streamUrl("live", channel.streamId, "ts")))
                play()
            }
        }
        setContentView(grid)
    }

    override fun onDestroy() {
        super.onDestroy()
        players.forEach { it.release() }
    }
}
