/*
 * Runs the sign-in as one coroutine body over LoginActivity's views and the saved preferences. It
 * first refreshes the server spinner from the panel, then reads the chosen server and the inputs
 * and asks that server to accept the account. On success it saves the account where
 * XtreamClient.fromPrefs reads it. Every exit, whether an early return or an exception, goes
 * through the finally that ends the loading state.
 */
package app.home

import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import app.api.PanelClient
import app.api.XtreamClient
import com.draralia.magicstv.R
import com.draralia.magicstv.data.Prefs
import com.draralia.magicstv.ui.HomeActivity
import com.draralia.magicstv.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the panel's servers into the spinner, then signs in to the chosen one with the inputs. On
 * success the account is saved and Home opens; on failure the error shows. Loading stops either
 * way, and with no username or password yet it only stops.
 */
class LoginTask(private val activity: LoginActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        val prefs = Prefs.get(activity)
        // Hiding the old error first means only this attempt's error can show.
        activity.errorView.visibility = View.GONE
        try {
            val servers = PanelClient.servers(activity).getOrElse {
                activity.showError(activity.getString(R.string.login_no_servers, it.message))
                return
            }
            val names = servers.map { it.name }
            // The adapter is replaced only when the names change, so on a retry the user's current
            // choice survives.
            if (names != activity.serverList) {
                activity.serverList = names
                activity.serverSpinner.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, names)
                // The saved dns_id picks the row; with no match, indexOfFirst gives -1, which is
                // coerced to the first row. For example, ids [3, 7] with 7 saved select row 1.
                activity.serverSpinner.setSelection(servers.indexOfFirst { it.id == prefs.getInt("dns_id", 0) }.coerceAtLeast(0))
            }
            // An empty list or no selection gives null, and the attempt ends without an error.
            val server = servers.getOrNull(activity.serverSpinner.selectedItemPosition) ?: return

            val user = activity.usernameInput.text.toString().trim()
            // An empty password field takes the password saved for this same user.
            val pass = activity.passwordInput.text.toString().ifEmpty {
                if (user == prefs.getString("xtream_username", null)) prefs.getString("xtream_password", null).orEmpty() else ""
            }
            // Without both values the task ends silently, and the finally still stops the loading
            // state.
            if (user.isEmpty() || pass.isEmpty()) return

            // A network or JSON failure shows login_failed with its message; a clean refusal is
            // handled separately below.
            val accepted = XtreamClient(server.url, user, pass).login().getOrElse {
                activity.showError(activity.getString(R.string.login_failed, it.message))
                return
            }
            if (!accepted) {
                activity.showError(activity.getString(R.string.login_refused))
                return
            }
            // apply writes in the background. These keys are what fromPrefs later reads, plus
            // dns_id, which preselects the spinner next time.
            prefs.edit()
                .putString("dns_url", server.url)
                .putInt("dns_id", server.id)
                .putString("xtream_username", user)
                .putString("xtream_password", pass)
                .apply()
            activity.startActivity(Intent(activity, HomeActivity::class.java))
            // Finishing removes the sign-in screen so Back from Home does not return to it.
            activity.finish()
        } finally {
            activity.setLoading(false)
        }
    }
}
