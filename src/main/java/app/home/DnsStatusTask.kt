/*
 * Runs as a coroutine body: it asks PanelClient whether the given server is online and puts the
 * matching dot drawable at the start of the button's text.
 */
package app.home

import android.view.View
import android.widget.TextView
import app.api.PanelClient
import com.draralia.magicstv.R
import kotlinx.coroutines.CoroutineScope

/** Asks the panel for the chosen server's status and shows it as a dot on the DNS button. */
class DnsStatusTask(private val dnsId: Int, private val btn: View) : suspend (CoroutineScope) -> Unit {
    /**
     * The request uses the button's own context. btn must be a TextView, or the cast throws once
     * the request has returned.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        // A failed request shows the server as offline.
        val online = PanelClient.isOnline(btn.context, dnsId).getOrDefault(false)
        (btn as TextView).setCompoundDrawablesWithIntrinsicBounds(
            if (online) R.drawable.dns_dot_online else R.drawable.dns_dot_offline, 0, 0, 0)
    }
}
