package app.home

/** A sidebar row: the tab it opens, its icon and its label. */
data class SidebarItem(val id: String, val iconRes: Int, val labelRes: Int)
