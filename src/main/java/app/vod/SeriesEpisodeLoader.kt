package app.vod

import app.api.XtreamClient
import com.draralia.magicstv.data.Prefs
import com.draralia.magicstv.ui.featured.EpisodePlayerActivity

class SeriesEpisodeLoader(private val activity: EpisodePlayerActivity, private val episodeId: Int) {

    suspend fun load() {
        val prefs = Prefs.get(activity)
        val url = prefs.getString("dns_url", null) ?: return
        val user = prefs.getString("xtream_username", null) ?: return
        val pass = prefs.getString("xtream_password", null) ?: return
        val client = XtreamClient(url, user, pass)
        // A failed fetch leaves seriesInfo null and nothing is played.
        val info = client.getSeries(activity.series.seriesId).getOrNull()
        activity.seriesInfo = info

        // Default to the first season, then prefer the requested episode over the season's first one.
        run {
            // 0 means no season chosen yet; 1 is used when the info lists no seasons.
            if (activity.selectedSeason == 0) activity.selectedSeason = info?.seasons?.firstOrNull() ?: 1
            // episodeId is searched across every season, not just the selected one, and is played
            // under its own season.
            val ep = info?.episodesBySeason
                ?.values
                ?.flatten()
                ?.firstOrNull { it.id == episodeId }
                ?: info?.episodesBySeason?.get(activity.selectedSeason)
                    ?.firstOrNull()
            ep?.let { activity.playEpisode(it, it.season) }
        }

    }
}
