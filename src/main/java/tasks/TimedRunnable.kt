/*
 * A runnable meant to be posted for later. run() hands the group to focusFirstFocusable, whatever
 * its mode.
 */
package tasks

import android.view.ViewGroup
import app.home.focusFirstFocusable

/** Moves the focus to the first row of the group, once the group has laid out its rows. */
class TimedRunnable(private val mode: Int, private val group: ViewGroup) : Runnable {
    override fun run() {
        focusFirstFocusable(group)
    }
}
