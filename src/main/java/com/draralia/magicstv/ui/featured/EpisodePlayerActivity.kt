/*
 * Shows the series name, then launches SeriesEpisodeLoader on the lifecycle scope with this
 * activity and the requested episode id. The public fields are what the loader works with. Once it
 * fills seriesInfo, the label shows a chosen episode, which only playEpisode writes. playEpisode
 * relabels the screen and plays the episode from the start through the shared PlayerHolder.
 * onDestroy stops that player.
 */
package com.draralia.magicstv.ui.featured

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.api.XtreamClient
import app.home.BaseActivity
import app.player.PlayerHolder
import app.vod.SeriesEpisodeLoader
import com.draralia.magicstv.data.Episode
import com.draralia.magicstv.data.SeriesInfo
import com.draralia.magicstv.data.SeriesItem
import kotlinx.coroutines.launch

/**
 * Plays an episode of a series ("series"): the one asked for ("episode_id"), else the first of the
 * season ("season", else the first season).
 */
class EpisodePlayerActivity : BaseActivity() {

    lateinit var series: SeriesItem
    var seriesInfo: SeriesInfo? = null
    var selectedSeason = 0
    lateinit var label: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        label = TextView(this)
        setContentView(label)
        series = intent.getSerializableExtra("series") as SeriesItem
        label.text = series.name
        // 0 when no season extra is given; playEpisode overwrites it with the season actually
        // played, for example 2 for episode 9101 in TabsTest.
        selectedSeason = intent.getIntExtra("season", 0)
        val loader = SeriesEpisodeLoader(this, intent.getIntExtra("episode_id", 0))
        lifecycleScope.launch { loader.load() }
    }

    fun playEpisode(episode: Episode, season: Int) {
        selectedSeason = season
        // Example: season 2, episode 1 of La Casa, titled El regreso, reads "La Casa · T2 E1 · El
        // regreso".
        label.text = "${series.name} · T${episode.season} E${episode.episodeNum} · ${episode.title}"
        // Without a client the label still changes but nothing plays.
        val client = XtreamClient.fromPrefs(this) ?: return
        PlayerHolder.play(this, client.streamUrl("series", episode.id, episode.containerExtension), 0L)
    }

    override fun onDestroy() {
        super.onDestroy()
        PlayerHolder.stop()
    }
}
