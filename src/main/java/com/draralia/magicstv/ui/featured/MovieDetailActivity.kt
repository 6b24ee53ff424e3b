/*
 * Plays a movie through PlayerHolder from the position WatchHistory saved, and finishes at once
 * when there is no client. On every resume, two PlaybackTicker runnables, built with 0 and 1, are
 * posted to a main-thread handler; they read active and seeking. onPause clears active and every
 * pending handler message, and onDestroy stops the shared player. The seek bar works in
 * thousandths of the movie's length, so a progress of 1000 is the end.
 */
package com.draralia.magicstv.ui.featured

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.SeekBar
import android.widget.TextView
import app.api.XtreamClient
import app.home.BaseActivity
import app.player.PlayerHolder
import app.vod.PlaybackTicker
import com.draralia.magicstv.R
import com.draralia.magicstv.data.VodStream
import com.draralia.magicstv.data.WatchHistory

/**
 * Plays a movie ("stream") from where WatchHistory left it, with a seek bar; PlaybackTicker keeps
 * the seek UI current and saves the position.
 */
class MovieDetailActivity : BaseActivity() {

    lateinit var stream: VodStream
    val handler = Handler(Looper.getMainLooper())
    var active = false
    var seeking = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_detail)
        stream = intent.getSerializableExtra("stream") as VodStream
        findViewById<TextView>(R.id.tvTitle).text = stream.name
        // return finish() ends onCreate right after finishing, so neither playback nor the seek
        // listener is set up.
        val client = XtreamClient.fromPrefs(this) ?: return finish()
        PlayerHolder.play(this, client.streamUrl("movie", stream.streamId, stream.containerExtension),
            WatchHistory.moviePosition(this, stream.streamId))

        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}
            // seeking stays true only while the thumb is held and is cleared on release, before
            // the jump.
            override fun onStartTrackingTouch(bar: SeekBar) { seeking = true }
            override fun onStopTrackingTouch(bar: SeekBar) {
                seeking = false
                val player = PlayerHolder.state?.mediaPlayer ?: return
                // Example: a length of 120,000 ms and progress 250 jump to 30,000 ms. A length of
                // 0 or less leaves the time unchanged.
                if (player.length > 0) player.time = player.length * bar.progress / 1000
            }
        })
    }

    override fun onResume() {
        super.onResume()
        active = true
        // Both tickers are posted again on every resume, because onPause removes them.
        handler.post(PlaybackTicker(0, this))
        handler.post(PlaybackTicker(1, this))
    }

    override fun onPause() {
        super.onPause()
        active = false
        // A null token removes every pending runnable and message on this handler, so both tickers
        // stop until onResume posts them again.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        PlayerHolder.stop()
    }

    /** 83,000 ms reads 1:23; an hour or more reads 1:02:03. */
    fun formatTime(ms: Long): String {
        // Integer division drops the milliseconds, so 83,999 ms also reads 1:23; 3,723,000 ms is
        // 3723 s and reads 1:02:03.
        val s = ms / 1000
        return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
        else "%d:%02d".format(s / 60, s % 60)
    }
}
