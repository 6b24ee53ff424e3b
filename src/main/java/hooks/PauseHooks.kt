/*
 * Stops the shared PlayerHolder whenever a pause is reported for any activity, whichever one it
 * is.
 */
package hooks

import android.app.Activity
import app.player.PlayerHolder

/** What every screen does when it pauses: the shared player stops. */
object PauseHooks {
    fun onActivityPaused(activity: Activity) {
        PlayerHolder.stop()
    }
}
