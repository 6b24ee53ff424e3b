package app.vod

import app.api.XtreamClient
import com.draralia.magicstv.data.Prefs
import com.draralia.magicstv.ui.featured.EpisodePlayerActivity

class SeriesEpisodeLoader(private val activity: EpisodePlayerActivity, private val episodeId: Int) {

    suspend fun load() {
        val a = activity
        val prefs = Prefs.get(a)
        val u = prefs.getString("dns_url", null) ?: return
        val usr = prefs.getString("xtream_username", null) ?: return
        val pw = prefs.getString("xtream_password", null) ?: return
        val client = XtreamClient(u, usr, pw)
        // A failed fetch leaves seriesInfo null and nothing is played.
        val info = (client.getSeries(a.series.seriesId)).getOrNull()
        a.seriesInfo = info

        // Default to the first season, then prefer the requested episode over the season's first one.
        run {
            // 0 means no season chosen yet; 1 is used when the info lists no seasons.
            if (a.selectedSeason == 0) a.selectedSeason = info?.seasons?.firstOrNull() ?: 1
            // episodeId is searched across every season, not just the selected one, and is played
            // under its own season.
            val ep = info?.episodesBySeason
                ?.values
                ?.flatten()
                ?.firstOrNull { it.id == episodeId }
                ?: info?.episodesBySeason?.get(a.selectedSeason)
                    ?.firstOrNull()
            ep?.let { a.playEpisode(it, it.season) }
        }

    }
}
