/*
 * A Runnable that either rebuilds the sidebar once or keeps polling the notification badge.
 */
package app.home

import com.draralia.magicstv.ui.HomeActivity

/** Mode 0 rebuilds the sidebar; mode 1 refreshes the badge and runs again every pollIntervalMs. */
class SidebarRefreshRunnable(private val activity: HomeActivity, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> activity.populateSidebar()
            else -> {
                activity.updateNotificationBadge()
                // Reposting itself keeps the loop going on pollHandler until the callback is
                // removed from that handler.
                activity.pollHandler.postDelayed(this, activity.pollIntervalMs)
            }
        }
    }
}
