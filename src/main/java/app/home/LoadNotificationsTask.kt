/*
 * Replaces the activity's notification list with the panel's list and then updates the badge.
 */
package app.home

import android.util.Log
import app.api.PanelClient
import com.draralia.magicstv.ui.HomeActivity
import kotlinx.coroutines.CoroutineScope

/** Fetches the panel's notifications into the activity, then refreshes the unread badge. */
class LoadNotificationsTask(private val activity: HomeActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // On failure the error is logged and the return leaves the old list and badge as they
        // were.
        activity.notifications = PanelClient.notifications(activity).getOrElse {
            Log.w("HomeActivity", "notifications failed", it)
            return
        }
        activity.updateNotificationBadge()
    }
}
