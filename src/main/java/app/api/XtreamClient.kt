/*
 * Talks to an Xtream-style player API: every request is a GET to player_api.php carrying the
 * URL-encoded account, and the JSON reply is mapped into the app's data classes. The private call
 * builds the query, and list turns a JSON array into typed items with a parser per item, so the
 * public methods only pick the action and the fields. fromPrefs rebuilds the client from the
 * account that LoginTask saves, and streamUrl gives the playable address for an item id.
 */
package app.api

import android.content.Context
import com.draralia.magicstv.data.Episode
import com.draralia.magicstv.data.LiveCategory
import com.draralia.magicstv.data.LiveStream
import com.draralia.magicstv.data.Prefs
import com.draralia.magicstv.data.SeriesInfo
import com.draralia.magicstv.data.SeriesItem
import com.draralia.magicstv.data.VodStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

/** GETs [url] on the IO dispatcher and returns the body; an HTTP error status throws. */
suspend fun httpGet(url: String): String = withContext(Dispatchers.IO) { URL(url).readText() }

/**
 * An Xtream-style IPTV server: player_api.php with the account, plus an action. Every call runs off
 * the main thread and returns a failed Result instead of throwing.
 */
class XtreamClient(url: String, private val user: String, private val pass: String) {

    companion object {
        /** The account saved at sign-in, or null before it. */
        fun fromPrefs(ctx: Context): XtreamClient? {
            // Each missing key returns null from the whole function through the elvis, so a
            // half-saved account gives no client at all.
            val prefs = Prefs.get(ctx)
            return XtreamClient(
                prefs.getString("dns_url", null) ?: return null,
                prefs.getString("xtream_username", null) ?: return null,
                prefs.getString("xtream_password", null) ?: return null)
        }
    }

    private val base = url.trimEnd('/')

    private suspend fun call(action: String?, extra: String = ""): String {
        // For example, user "a b" and password "p&1" become username=a+b&password=p%261, so a
        // symbol in the password cannot split the query.
        val account = "username=${URLEncoder.encode(user, "UTF-8")}&password=${URLEncoder.encode(pass, "UTF-8")}"
        // A null action, as in login, sends the account alone; extra is appended as given, so
        // callers pass it already formed with its leading &.
        return httpGet("$base/player_api.php?$account" + (action?.let { "&action=$it" } ?: "") + extra)
    }

    /** True when the server accepts the account (user_info.auth 1), false when it refuses it. */
    suspend fun login(): Result<Boolean> = runCatching {
        // A reply without user_info gives null, which is not 1, so it counts as refused rather
        // than failed; only unreadable JSON or a network error fails.
        JSONObject(call(null)).optJSONObject("user_info")?.optInt("auth") == 1
    }

    suspend fun liveCategories() = categories("get_live_categories")
    suspend fun vodCategories() = categories("get_vod_categories")
    suspend fun seriesCategories() = categories("get_series_categories")

    suspend fun liveStreams() = list("get_live_streams") {
        // An empty or missing icon or EPG id becomes null, and a missing category_id becomes an
        // empty string.
        LiveStream(it.getInt("stream_id"), it.getString("name"), it.optString("stream_icon").ifEmpty { null },
            it.optString("category_id"), it.optString("epg_channel_id").ifEmpty { null })
    }

    suspend fun vodStreams() = list("get_vod_streams") {
        // A missing added gives 0, a missing rating 0.0 and a missing container extension "mp4".
        VodStream(it.getInt("stream_id"), it.getString("name"), it.optString("category_id"),
            it.optLong("added"), it.optDouble("rating", 0.0), it.optString("container_extension", "mp4"))
    }

    suspend fun seriesList() = list("get_series") {
        SeriesItem(it.getInt("series_id"), it.getString("name"), it.optString("category_id"),
            it.optLong("last_modified"), it.optDouble("rating", 0.0))
    }

    /** The series' episodes, grouped by their season number. */
    suspend fun getSeries(seriesId: Int): Result<SeriesInfo> = runCatching {
        val episodes = JSONObject(call("get_series_info", "&series_id=$seriesId")).getJSONObject("episodes")
        // episodes maps season numbers, held as string keys, to arrays of episodes; a non-numeric
        // key makes toInt throw and fails the whole call.
        val bySeason = episodes.keys().asSequence().associate { key ->
            val arr = episodes.getJSONArray(key)
            key.toInt() to List(arr.length()) {
                val e = arr.getJSONObject(it)
                // A missing title gives an empty string and a missing episode_num gives 0.
                Episode(e.getInt("id"), e.optString("title"), key.toInt(), e.optInt("episode_num"),
                    e.optString("container_extension", "mp4"))
            }
        }.toSortedMap()
        // The keys are Int, so the sorted map orders seasons numerically: season 10 comes after
        // season 2, unlike a string sort. Its keys then become the season list.
        SeriesInfo(bySeason.keys.toList(), bySeason)
    }

    /** The address a player opens: kind is live, movie or series. */
    fun streamUrl(kind: String, id: Int, ext: String) = "$base/$kind/$user/$pass/$id.$ext"

    private suspend fun categories(action: String) = list(action) {
        LiveCategory(it.getString("category_id"), it.getString("category_name"))
    }

    private suspend fun <T> list(action: String, parse: (JSONObject) -> T): Result<List<T>> = runCatching {
        val arr = JSONArray(call(action))
        // parse runs on each element in order, and one entry that throws fails the whole list.
        List(arr.length()) { parse(arr.getJSONObject(it)) }
    }
}
