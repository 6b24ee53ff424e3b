package app.home

import android.content.SharedPreferences
import android.util.Log
import app.api.XtreamClient
import com.draralia.magicstv.data.Prefs
import com.draralia.magicstv.ui.HomeActivity
import java.text.Normalizer
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope

class HomeMenuCheck(private val activity: HomeActivity) : suspend (CoroutineScope) -> Unit {

    companion object {
        // Streaming-service words; the explore tab lists the categories that name one of them.
        val streamingKeywords = listOf(
            "netflix", "nflx",
            "hbo", "max",
            "prime video", "amazon prime", "amazon", "prime",
            "hulu",
            "paramount",
            "disney",
            "apple tv", "appletv", "apple"
        )
    }

    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        // runCatching is inline, so each bare return below leaves run() entirely and skips the
        // sidebar refresh at the end; exceptions, a failed fetch among them, are only logged.
        runCatching {
            val prefs: SharedPreferences = Prefs.get(activity)
            val url  = prefs.getString("dns_url", null) ?: return
            val user = prefs.getString("xtream_username", null) ?: return
            val pass = prefs.getString("xtream_password", null) ?: return
            // Missing or blank credentials end the check without touching the menu.
            if (url.isBlank() || user.isBlank() || pass.isBlank()) return

            val client = XtreamClient(url, user, pass)

            // A failed fetch ends the check through onFailure, leaving the menu and the explore
            // hide untouched.
            val liveCats = client.liveCategories().getOrThrow()
            val movCats  = client.vodCategories().getOrThrow()

            // Lowercased, then NFD with combining marks stripped, so "Animé" becomes "anime" and
            // matches.
            val hasAnimeCategory = (liveCats + movCats).any { cat ->
                val clean = Normalizer.normalize(cat.name.lowercase(), Normalizer.Form.NFD)
                    .replace(Pattern.compile("\\p{InCombiningDiacriticalMarks}+").toRegex(), "")
                clean.contains("anime")
            }

            // Without any anime category the menu is rebuilt from the full item list minus "anime"
            val hasAnimeInMenu = activity.gridItems.any { it.id == "anime" }
            if (!hasAnimeCategory && hasAnimeInMenu) {
                // Built from allGridItems, so an item earlier removed from gridItems, such as
                // explore, comes back here.
                activity.gridItems = activity.allGridItems.filter { it.id != "anime" }
                activity.populateSidebar()
            }

            val now   = System.currentTimeMillis()
            // The default 0 means no hide is pending, so the streaming check runs.
            val until = prefs.getLong("explore_hide_until", 0L)

            // While the hide window is open, categories are not checked again and explore stays
            // removed.
            if (now > until) {
                val hasStreaming = (liveCats + movCats).any { cat ->
                    val clean = Normalizer.normalize(cat.name.lowercase(), Normalizer.Form.NFD)
                        .replace(Pattern.compile("\\p{InCombiningDiacriticalMarks}+").toRegex(), "")
                    streamingKeywords.any { clean.contains(it) }
                }

                // No streaming-service categories: hide "explore" for a week
                if (!hasStreaming) {
                    prefs.edit()
                        .putLong("explore_hide_until", now + 7L * 24 * 60 * 60 * 1000)
                        .apply()
                    if (activity.gridItems.any { it.id == "explore" }) {
                        activity.gridItems = activity.gridItems.filter { it.id != "explore" }
                    } else return
                } else {
                    // Streaming categories found: any pending hide is cleared, but explore is not
                    // re-added here.
                    prefs.edit().remove("explore_hide_until").apply()
                    return
                }
            } else {
                if (activity.gridItems.any { it.id == "explore" }) {
                    activity.gridItems = activity.gridItems.filter { it.id != "explore" }
                } else return
            }
            // Reached only after explore was just removed from the menu.
            activity.populateSidebar()
        }.onFailure {
            Log.w("HomeActivity", "menu check failed", it)
        }
    }
}
