/*
 * Runnable that reschedules itself on the activity's handler. Mode 0 refreshes the seek labels and
 * bar every 500 ms. Any other mode saves the watch position every 5 seconds.
 */
package app.vod

import android.widget.SeekBar
import android.widget.TextView
import app.player.PlayerHolder
import com.draralia.magicstv.R
import com.draralia.magicstv.data.WatchHistory
import com.draralia.magicstv.ui.featured.MovieDetailActivity

class PlaybackTicker(private val mode: Int, private val activity: MovieDetailActivity) : Runnable {
    override fun run() {
        when (mode) {
        0 -> {
                // Returning here skips the re-post, which ends the loop.
                if (!activity.active) return
                // While the user drags, no values are written, so the thumb isn't overwritten, but
                // polling continues.
                if (!activity.seeking) {
                    // A missing player or negative value counts as 0.
                    val len  = PlayerHolder.state?.mediaPlayer?.length?.coerceAtLeast(0L) ?: 0L
                    val time = PlayerHolder.state?.mediaPlayer?.time?.coerceAtLeast(0L)   ?: 0L
                    activity.findViewById<TextView>(R.id.tvSeekTime).text = activity.formatTime(time)
                    activity.findViewById<TextView>(R.id.tvSeekTotal).text = activity.formatTime(len)
                    // Progress is per mille (time 30000, len 120000 gives 250). Multiplying before
                    // dividing keeps small ratios from truncating to 0.
                    if (len > 0) activity.findViewById<SeekBar>(R.id.seekBar).progress = (time * 1000 / len).toInt()
                }
                activity.handler.postDelayed(this, 500)
            }
        else -> {
                val pos = PlayerHolder.state?.mediaPlayer?.time?.coerceAtLeast(0L)   ?: 0L
                val len = PlayerHolder.state?.mediaPlayer?.length?.coerceAtLeast(0L) ?: 0L
                // A position of 0 is not saved.
                if (pos > 0) WatchHistory.saveMovie(activity, activity.stream, pos, len)
                activity.handler.postDelayed(this, 5_000)
            }
        }
    }
}
