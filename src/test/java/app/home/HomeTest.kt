/*
 * Robolectric tests of HomeActivity against the Stub server. Each test starts Home through home(),
 * which sets up the stub and waits until the app logo is hidden. The tests then check the first
 * catalog load and its default parental blocks, how the menu check trims or keeps the tabs,
 * opening a notification, and unblocking a category in settings. Stub.waitFor waits until a
 * condition holds, so assertions run after Home's background work.
 */
package app.home

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.draralia.magicstv.R
import com.draralia.magicstv.data.ParentalControl
import com.draralia.magicstv.data.Prefs
import com.draralia.magicstv.ui.HomeActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Stub
import testing.chooser
import testing.listed

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * base lets a test give the stub its own JSON catalog; the default is Stub.url().
     */
    private fun home(base: String = Stub.url()): HomeActivity {
        Stub.setUp(RuntimeEnvironment.getApplication(), base)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Stub.waitFor { home.findViewById<View>(R.id.appLogo).visibility == View.GONE }
        return home
    }

    @Test
    fun catalogLoadFillsTheOpenTabAndBlocksAdultCategories() {
        val home = home()
        // chooser gives the category names a tab offers and listed gives its item names. The
        // blocked category is missing from the chooser.
        assertEquals(listOf("Noticias", "Deportes"), chooser(home.fragmentCache["tv"]))
        assertEquals(listOf("Noticias 24", "Mundo Hoy"), listed(home.fragmentCache["tv"]))
        // After the first load, only live category 3 and VOD category 13 are blocked.
        assertEquals(setOf("3"), Prefs.parentalBlockedLive(home))
        assertEquals(setOf("13"), Prefs.parentalBlockedVod(home))
    }

    @Test
    fun menuCheckDropsAnimeAndExploreOnACatalogWithoutThem() {
        // This catalog has no series, no episodes and only two categories. After the menu check,
        // five sidebar rows remain and anime and explore are gone.
        val home = home(Stub.url("""{"account": {"username": "demo", "password": "demo1234"},
            "servers": [{"id": 1, "name": "A"}], "notifications": [], "episodes": {},
            "live_categories": [{"category_id": "1", "category_name": "Noticias"}], "live_streams": [],
            "vod_categories": [{"category_id": "2", "category_name": "Estrenos"}], "vod_streams": [],
            "series_categories": [], "series": []}"""))
        Stub.waitFor { home.sidebarItems.childCount == 5 }
        assertEquals(listOf("tv", "featured", "movies", "series", "kids"), home.gridItems.map { it.id })
    }

    @Test
    fun menuCheckKeepsTheMenuWhenTheServerCantBeReached() {
        val home = home()
        // Port 1 on the loopback address gives the check no server to reach, so the menu must stay
        // whole and explore_hide_until must stay unset.
        Prefs.get(home).edit().putString("dns_url", "http://127.0.0.1:1").commit()
        // runBlocking runs the suspending check to its end on the test thread.
        runBlocking { HomeMenuCheck(home).run() }
        assertEquals(home.allGridItems, home.gridItems)
        assertEquals(0L, Prefs.get(home).getLong("explore_hide_until", 0L))
    }

    @Test
    fun openingANotificationMarksItReadAndTheBadgeDrops() {
        val home = home()
        val badge = home.findViewById<TextView>(R.id.notificationBadge)
        // The stub sends two notifications and none is read yet, so the badge reads 2.
        Stub.waitFor { badge.text.toString() == "2" }
        // The DNS button shows the chosen server's status.
        val dns = home.findViewById<TextView>(R.id.nav_dns)
        Stub.waitFor { dns.compoundDrawables[0] != null }
        // createdFromResId shows the drawable came from the online dot resource.
        assertEquals(R.drawable.dns_dot_online, shadowOf(dns.compoundDrawables[0]).createdFromResId)
        // Clicking nav_dns opens the panel whose list shows both notifications.
        dns.performClick()
        val list = home.findViewById<RecyclerView>(R.id.rvNotifications)
        Stub.waitFor { list.childCount == 2 }
        // Opening the first notification shows its detail and hides the list. It also stores n1 as
        // read, so the badge drops to 1.
        list.getChildAt(0).performClick()
        assertEquals("Bienvenido", home.findViewById<TextView>(R.id.txtNotifTitle).text.toString())
        assertEquals(View.GONE, list.visibility)
        assertEquals(setOf("n1"), Prefs.notifReadIds(home))
        assertEquals("1", badge.text.toString())
        // The header goes back to the list.
        home.findViewById<View>(R.id.panelHeader).performClick()
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.boxDetail).visibility)
    }

    @Test
    fun unblockingACategoryInSettingsShowsItAgain() {
        val home = home()
        // version counts parental changes; saving the dialog must raise it by exactly one.
        val version = ParentalControl.version
        home.findViewById<View>(R.id.nav_settings).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val adapter = dialog.listView.adapter
        // The row is found by its label rather than its position, so the dialog's order can change
        // without breaking the test.
        val adult = (0 until adapter.count).first { adapter.getItem(it).toString() == "TV en vivo · Adultos +18" }
        Stub.waitFor { dialog.listView.childCount > 0 }
        assertTrue(dialog.listView.isItemChecked(adult))
        // Clicking the checked row unchecks it, and OK saves. That leaves no live block and puts
        // Adultos +18 back in the tv tab's chooser.
        dialog.listView.performItemClick(null, adult, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Stub.waitFor { ParentalControl.version == version + 1 }
        assertEquals(emptySet<String>(), Prefs.parentalBlockedLive(home))
        assertEquals(listOf("Noticias", "Deportes", "Adultos +18"), chooser(home.fragmentCache["tv"]))
    }
}
