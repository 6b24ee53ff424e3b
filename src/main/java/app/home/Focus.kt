/*
 * Walks a view tree depth first, in child order, to put focus on the first visible view that
 * accepts it.
 */
package app.home

import android.view.View
import android.view.ViewGroup

/** Gives focus to [view], or else to its first visible focusable descendant; true if one took it. */
fun focusFirstFocusable(view: View): Boolean {
    // A view that is not VISIBLE is skipped together with all its children.
    if (view.visibility != View.VISIBLE) return false
    // A focusable view answers with its own requestFocus, and its children are never tried.
    if (view.isFocusable) return view.requestFocus()
    if (view is ViewGroup) for (i in 0 until view.childCount) {
        if (focusFirstFocusable(view.getChildAt(i))) return true
    }
    return false
}
