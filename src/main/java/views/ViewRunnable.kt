/*
 * A runnable posted to act later. Mode 1 calls focusFirstFocusable on the view; every other mode,
 * not only 2, marks the view selected.
 */
package views

import android.view.View
import app.home.focusFirstFocusable

/** Mode 1 gives the content its first focus; mode 2 marks a sidebar row as the open tab's. */
class ViewRunnable(private val view: View, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            1 -> focusFirstFocusable(view)
            else -> view.isSelected = true
        }
    }
}
