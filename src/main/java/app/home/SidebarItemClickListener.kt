package app.home

import android.view.View
import com.draralia.magicstv.ui.HomeActivity

/** Opens the row's tab, marks the row as the open one and collapses the sidebar. */
class SidebarItemClickListener(private val activity: HomeActivity, private val mode: Int, private val item: SidebarItem) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val a = activity
        a.showTab(item.id)
        a.headerText.setText(item.labelRes)
        for (i in 0 until a.sidebarItems.childCount) {
            a.sidebarItems.getChildAt(i).isSelected = a.sidebarItems.getChildAt(i) === v
        }
        a.setSidebarExpanded(false)
    }
}
