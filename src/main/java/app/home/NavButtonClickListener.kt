/*
 * Routes the home screen's navigation buttons, by mode, to tab switches, player launches, the VPN
 * toggle or two in-place panels. The DNS panel is a view in HomeActivity that this class shows,
 * hides and fills from the activity's notification list. The parental dialog edits the blocked
 * category sets in Prefs and then makes every built tab rebuild.
 */
package app.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.vod.CatalogFragment
import com.draralia.magicstv.R
import com.draralia.magicstv.data.CatalogStore
import com.draralia.magicstv.data.LiveCategory
import com.draralia.magicstv.data.ParentalControl
import com.draralia.magicstv.data.Prefs
import com.draralia.magicstv.ui.HomeActivity
import com.draralia.magicstv.ui.LivePlayerActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The nav buttons: 0 home (featured tab), 1 live (tv tab), 2 the DNS and notification panel,
 * 3 multiview (live player, 4 panes), 4 VPN on/off, 5 parental control, 6 multiscreen (2 panes).
 */
class NavButtonClickListener(private val activity: HomeActivity, private val mode: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> { activity.showTab("featured"); activity.headerText.setText(R.string.tab_featured) }
            1 -> { activity.showTab("tv"); activity.headerText.setText(R.string.tab_tv) }
            2 -> toggleDnsPanel()
            // The panes extra tells LivePlayerActivity how many players to show: 4 here, and 2 for
            // the last mode.
            3 -> activity.startActivity(Intent(activity, LivePlayerActivity::class.java).putExtra("panes", 4))
            4 -> toggleVpn()
            5 -> showParentalControl()
            else -> activity.startActivity(Intent(activity, LivePlayerActivity::class.java).putExtra("panes", 2))
        }
    }

    private fun toggleDnsPanel() {
        val panel = activity.findViewById<View>(R.id.dnsPanel)
        // A second click on the same button closes the panel and rebuilds nothing.
        if (panel.visibility == View.VISIBLE) { panel.visibility = View.GONE; return }
        panel.visibility = View.VISIBLE
        val header = activity.findViewById<TextView>(R.id.panelHeader)
        val hint = activity.findViewById<TextView>(R.id.txtHint)
        val server = activity.findViewById<TextView>(R.id.txtServer)
        val list = activity.findViewById<RecyclerView>(R.id.rvNotifications)
        val detail = activity.findViewById<View>(R.id.boxDetail)
        // Built once each time the panel opens; each notification row calls it with its own item.
        val openNotification = NotificationBinder(hint, list, server, detail,
            activity.findViewById(R.id.txtNotifTitle), activity.findViewById(R.id.txtNotifBody), activity.findViewById(R.id.imgNotif), activity, header)
        // The list state: server line, hint and notifications. The header returns here from a detail.
        val showList = {
            server.text = activity.getString(R.string.panel_server, Prefs.get(activity).getString("dns_url", ""))
            hint.setText(if (activity.notifications.isEmpty()) R.string.panel_empty else R.string.panel_hint)
            server.visibility = View.VISIBLE
            list.visibility = View.VISIBLE
            detail.visibility = View.GONE
            list.adapter = RowAdapter(activity.notifications) { row, n ->
                row.findViewById<TextView>(R.id.rowTitle).text = n.title
                // The click handler captures this row's notification, so a recycled row gets the
                // right one when it is bound again.
                row.setOnClickListener { openNotification(n) }
            }
        }
        // The header listener is set on every opening, so the header always returns to the current
        // list.
        header.setOnClickListener { showList() }
        // showList reads activity.notifications on every call, so a list loaded after the first
        // opening shows on the next one.
        showList()
    }

    /**
     * One section of the parental dialog: its tab label, its categories, the ids now blocked and
     * the Prefs setter that stores them.
     */
    private class Kind(val label: Int, val cats: List<LiveCategory>, val blocked: Set<String>,
                       val save: (Context, Set<String>) -> Unit)

    /** Every category with the blocked ones checked; saving stores the checked ones as blocked. */
    private fun showParentalControl() {
        val kinds = listOf(
            Kind(R.string.tab_tv, CatalogStore.liveCategories, Prefs.parentalBlockedLive(activity), Prefs::setParentalBlockedLive),
            Kind(R.string.tab_movies, CatalogStore.vodCategories, Prefs.parentalBlockedVod(activity), Prefs::setParentalBlockedVod),
            Kind(R.string.tab_series, CatalogStore.seriesCategories, Prefs.parentalBlockedSeries(activity), Prefs::setParentalBlockedSeries))
        /**
         * All sections are flattened into one list of (kind, category) pairs, and checked runs
         * parallel to it. For example, 2 live categories and 1 movie category give live rows 0 and
         * 1 and movie row 2.
         */
        val rows = kinds.flatMap { k -> k.cats.map { k to it } }
        /**
         * Each row starts checked when its category id is in its kind's blocked set.
         */
        val checked = rows.map { (k, c) -> c.id in k.blocked }.toBooleanArray()
        /**
         * Toggling a row only changes the local checked array; nothing is stored unless the save
         * button is pressed.
         */
        MaterialAlertDialogBuilder(activity, R.style.MagicDialog)
            .setTitle(R.string.parental_title)
            .setMultiChoiceItems(rows.map { (k, c) -> activity.getString(k.label) + " · " + c.name }.toTypedArray(), checked) { _, i, on ->
                checked[i] = on
            }
            .setPositiveButton(R.string.parental_save) { _, _ ->
                for (k in kinds) k.save(activity, rows.indices.filter { checked[it] && rows[it].first === k }.map { rows[it].second.id }.toSet())
                // Every kind is saved even with an empty set, so unchecking all of a tab's rows
                // unblocks them, and rows are matched to their kind by identity. The version bump
                // and refresh then let the tabs rebuild with the new sets.
                ParentalControl.bumpVersion()
                CatalogFragment.refreshAll(activity)
            }
            .setNegativeButton(R.string.dialog_exit_cancel, null)
            .show()
    }
}
