/*
 * Fetches the provider panel's JSON over HTTP GET: the sign-in server list, one server's online
 * status and the notification list. Each call builds its address from the saved panel URL and
 * parses the body with org.json. Any network or parse error comes back as a failed Result rather
 * than a throw.
 */
package app.api

import android.content.Context
import com.draralia.magicstv.data.AppNotification
import com.draralia.magicstv.data.Prefs
import org.json.JSONArray
import org.json.JSONObject

/** A server the panel offers for sign-in. */
data class DnsServer(val id: Int, val name: String, val url: String)

/**
 * The provider's panel, at Prefs.panelUrl: the servers to sign in to, a server's status and the
 * notifications. Like XtreamClient, calls run off the main thread and fail as a Result.
 */
object PanelClient {

    /**
     * Trailing slashes are trimmed so the paths below join with exactly one slash.
     */
    private fun base(ctx: Context) = Prefs.panelUrl(ctx).trimEnd('/')

    suspend fun servers(ctx: Context): Result<List<DnsServer>> = runCatching {
        // A missing id, name or url in any single entry fails the whole list, not just that entry.
        val arr = JSONArray(httpGet("${base(ctx)}/dns.php"))
        List(arr.length()) {
            val o = arr.getJSONObject(it)
            DnsServer(o.getInt("id"), o.getString("name"), o.getString("url"))
        }
    }

    suspend fun isOnline(ctx: Context, dnsId: Int): Result<Boolean> = runCatching {
        // Only the exact string "online" counts as online; any other status gives false, while a
        // missing status field fails the call.
        JSONObject(httpGet("${base(ctx)}/status.php?id=$dnsId")).getString("status") == "online"
    }

    suspend fun notifications(ctx: Context): Result<List<AppNotification>> = runCatching {
        val arr = JSONArray(httpGet("${base(ctx)}/notifications.php"))
        List(arr.length()) {
            val o = arr.getJSONObject(it)
            // An empty or missing body or image becomes null, but a missing id or title fails the
            // whole list.
            AppNotification(o.getString("id"), o.getString("title"),
                o.optString("body").ifEmpty { null }, o.optString("image").ifEmpty { null })
        }
    }
}
