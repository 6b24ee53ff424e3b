/*
 * Click handler for one sidebar row, built with the SidebarItem that the row stands for.
 */
package app.home

import android.view.View
import com.draralia.magicstv.ui.HomeActivity

/** Opens the row's tab, marks the row as the open one and collapses the sidebar. */
class SidebarItemClickListener(private val activity: HomeActivity, private val mode: Int, private val item: SidebarItem) :
    View.OnClickListener {
    override fun onClick(v: View) {
        activity.showTab(item.id)
        activity.headerText.setText(item.labelRes)
        // Marks only the clicked view as selected and clears all others; the identity test needs v
        // to be a direct child of sidebarItems.
        for (i in 0 until activity.sidebarItems.childCount) {
            activity.sidebarItems.getChildAt(i).isSelected = activity.sidebarItems.getChildAt(i) === v
        }
        activity.setSidebarExpanded(false)
    }
}
