/*
 * Called by the view tree on every focus change; it decides whether the newly focused view sits
 * inside the activity's sidebar.
 */
package app.home

import android.view.View
import android.view.ViewTreeObserver
import com.draralia.magicstv.ui.HomeActivity

/**
 * While the user moves with the remote, the sidebar follows the focus: it expands when the focus
 * enters it and collapses when the focus moves on to the content. Touch input leaves it alone.
 */
class GlobalFocusListener(private val mode: Int, private val activity: HomeActivity) :
    ViewTreeObserver.OnGlobalFocusChangeListener {
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // No new focus, no key navigation, or a touch as the last input leaves the sidebar as it
        // is.
        if (newFocus == null || !activity.keyNavigating || activity.lastInputWasTouch) return
        var v: View? = newFocus
        // Climbs the parents: v ends as the sidebar when newFocus lies inside it, or as null after
        // passing the root. A focused grid item climbs to the root, so the sidebar collapses.
        while (v != null && v !== activity.sidebar) v = v.parent as? View
        activity.setSidebarExpanded(v != null)
    }
}
