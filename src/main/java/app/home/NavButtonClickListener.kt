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
        val a = activity
        when (mode) {
            0 -> { a.showTab("featured"); a.headerText.setText(R.string.tab_featured) }
            1 -> { a.showTab("tv"); a.headerText.setText(R.string.tab_tv) }
            2 -> toggleDnsPanel()
            3 -> a.startActivity(Intent(a, LivePlayerActivity::class.java).putExtra("panes", 4))
            4 -> toggleVpn()
            5 -> showParentalControl()
            else -> a.startActivity(Intent(a, LivePlayerActivity::class.java).putExtra("panes", 2))
        }
    }

    private fun toggleDnsPanel() {
        val a = activity
        val panel = a.findViewById<View>(R.id.dnsPanel)
        if (panel.visibility == View.VISIBLE) { panel.visibility = View.GONE; return }
        panel.visibility = View.VISIBLE
        val header = a.findViewById<TextView>(R.id.panelHeader)
        val hint = a.findViewById<TextView>(R.id.txtHint)
        val server = a.findViewById<TextView>(R.id.txtServer)
        val list = a.findViewById<RecyclerView>(R.id.rvNotifications)
        val detail = a.findViewById<View>(R.id.boxDetail)
        val openNotification = NotificationBinder(hint, list, server, detail,
            a.findViewById(R.id.txtNotifTitle), a.findViewById(R.id.txtNotifBody), a.findViewById(R.id.imgNotif), a, header)
        // The list state: server line, hint and notifications. The header returns here from a detail.
        val showList = {
            server.text = a.getString(R.string.panel_server, Prefs.get(a).getString("dns_url", ""))
            hint.setText(if (a.notifications.isEmpty()) R.string.panel_empty else R.string.panel_hint)
            server.visibility = View.VISIBLE
            list.visibility = View.VISIBLE
            detail.visibility = View.GONE
            list.adapter = RowAdapter(a.notifications) { row, n ->
                row.findViewById<TextView>(R.id.rowTitle).text = n.title
                row.setOnClickListener { openNotification(n) }
            }
        }
        header.setOnClickListener { showList() }
        showList()
    }

    private class Kind(val label: Int, val cats: List<LiveCategory>, val blocked: Set<String>,
                       val save: (Context, Set<String>) -> Unit)

    /** Every category with the blocked ones checked; saving stores the checked ones as blocked. */
    private fun showParentalControl() {
        val a = activity
        val kinds = listOf(
            Kind(R.string.tab_tv, CatalogStore.liveCategories, Prefs.parentalBlockedLive(a), Prefs::setParentalBlockedLive),
            Kind(R.string.tab_movies, CatalogStore.vodCategories, Prefs.parentalBlockedVod(a), Prefs::setParentalBlockedVod),
            Kind(R.string.tab_series, CatalogStore.seriesCategories, Prefs.parentalBlockedSeries(a), Prefs::setParentalBlockedSeries))
        val rows = kinds.flatMap { k -> k.cats.map { k to it } }
        val checked = rows.map { (k, c) -> c.id in k.blocked }.toBooleanArray()
        MaterialAlertDialogBuilder(a, R.style.MagicDialog)
            .setTitle(R.string.parental_title)
            .setMultiChoiceItems(rows.map { (k, c) -> a.getString(k.label) + " · " + c.name }.toTypedArray(), checked) { _, i, on ->
                checked[i] = on
            }
            .setPositiveButton(R.string.parental_save) { _, _ ->
                for (k in kinds) k.save(a, rows.indices.filter { checked[it] && rows[it].first === k }.map { rows[it].second.id }.toSet())
                ParentalControl.bumpVersion()
                CatalogFragment.refreshAll(a)
            }
            .setNegativeButton(R.string.dialog_exit_cancel, null)
            .show()
    }
}
