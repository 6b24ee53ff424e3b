/*
 * Shows one notification in the detail pane when invoked with it. It hides the list and the other
 * text view, fills in title and body, and loads the image with Coil only when a URL is present. It
 * then records the notification as read, refreshes the badge and moves focus inside the side
 * panel.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.draralia.magicstv.data.AppNotification
import com.draralia.magicstv.data.Prefs
import com.draralia.magicstv.ui.HomeActivity

class NotificationBinder(
    private val txtHint:   TextView,
    private val rvList:    RecyclerView,
    private val txtSrv:    TextView,
    private val boxDetail: View,
    private val txtTitle:  TextView,
    private val txtBody:   TextView,
    private val imgDetail: ImageView,
    private val activity:  HomeActivity,
    private val sidePanel: TextView
) : (AppNotification) -> Unit {
    override fun invoke(n: AppNotification) {
        txtHint.text     = ""
        rvList.visibility  = View.GONE
        txtSrv.visibility  = View.GONE
        boxDetail.visibility = View.VISIBLE
        txtTitle.text    = n.title
        // A null body is shown as empty text.
        txtBody.text     = n.body ?: ""
        // A null or blank URL hides the image view instead of loading.
        if (!n.imageUrl.isNullOrBlank()) {
            imgDetail.visibility = View.VISIBLE
            Coil.imageLoader(activity).enqueue(
                ImageRequest.Builder(activity)
                    .data(n.imageUrl).target(imgDetail).build()
            )
        } else imgDetail.visibility = View.GONE
        Prefs.markNotifRead(activity, n.id)
        activity.updateNotificationBadge()
        // Posting defers the focus search until after the visibility changes above have been
        // processed.
        sidePanel.post { focusFirstFocusable(sidePanel) }
    }
}
