/*
 * Robolectric tests of the catalog tabs and the players on the Stub server, set up fresh before
 * each test. They cover the movies tab's order and its blocked category, the favourite star, the
 * movie tickers and resuming, picking an episode across seasons, and tab fragments after Home is
 * recreated.
 */
package app.vod

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.PlayerHolder
import app.store.FavoriteStore
import com.draralia.magicstv.R
import com.draralia.magicstv.data.SeriesItem
import com.draralia.magicstv.data.VodStream
import com.draralia.magicstv.data.WatchHistory
import com.draralia.magicstv.ui.HomeActivity
import com.draralia.magicstv.ui.featured.EpisodePlayerActivity
import com.draralia.magicstv.ui.featured.MovieDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.Stub
import testing.chooser
import testing.listed
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TabsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val movie = VodStream(1002, "La Tormenta", "10", 1710000000, 6.4, "mkv")

    @Before
    fun setUp() = Stub.setUp(app)

    /**
     * Sidebar row 2 opens the movies tab; the cast fails if that tab's fragment is of another
     * type.
     */
    private fun moviesTab(): MovieDetailHost {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Stub.waitFor { home.findViewById<View>(R.id.appLogo).visibility == View.GONE }
        home.sidebarItems.getChildAt(2).performClick()
        return home.fragmentCache["movies"] as MovieDetailHost
    }

    @Test
    fun moviesTabListsNewestFirstAndHidesTheBlockedCategory() {
        val tab = moviesTab()
        // Four categories are shown because the blocked one is left out. Movies are listed newest
        // first, so La Tormenta (added 1710000000) comes before El Viaje (added 1700000000).
        assertEquals(listOf("Estrenos", "Netflix Películas", "Infantil", "Anime"), chooser(tab))
        assertEquals(listOf("La Tormenta", "El Viaje"), listed(tab))
    }

    @Test
    fun favouriteToggledTwiceIsBackWhereItWas() {
        val tab = moviesTab()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.itemList)
        Stub.waitFor { list.childCount > 0 }
        val star = list.getChildAt(0).findViewById<TextView>(R.id.rowAction)
        // Each click flips both the star's text and FavoriteStore's entry for 1002, so two clicks
        // restore the start.
        star.performClick()
        assertEquals("★", star.text.toString())
        assertTrue(FavoriteStore.isFavorite(app, 1002))
        star.performClick()
        assertEquals("☆", star.text.toString())
        assertFalse(FavoriteStore.isFavorite(app, 1002))
    }

    @Test
    fun movieTickersSaveThePositionFillTheSeekBarAndResume() {
        val intent = Intent(app, MovieDetailActivity::class.java).putExtra("stream", movie)
        val screen = Robolectric.buildActivity(MovieDetailActivity::class.java, intent).setup()
        // Advancing the main looper by 30 s runs the posted tickers. The movie reports two
        // minutes, so a saved position of 25,000 to 30,000 ms puts the bar at 25,000/120,000 ≈ 208
        // to 30,000/120,000 = 250 thousandths.
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(30))
        val saved = WatchHistory.moviePosition(app, 1002)
        assertTrue(saved in 25_000L..30_000L)
        assertEquals("2:00", screen.get().findViewById<TextView>(R.id.tvSeekTotal).text.toString())
        assertTrue(screen.get().findViewById<SeekBar>(R.id.seekBar).progress in 200..250)
        // Pausing, stopping and destroying the first screen runs onDestroy, which stops the shared
        // player. The second screen must then start it at or after the saved position.
        screen.pause().stop().destroy()

        Robolectric.buildActivity(MovieDetailActivity::class.java, intent).setup()
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(1))
        assertTrue(PlayerHolder.state!!.mediaPlayer.time >= saved)
    }

    private fun episodeShown(extras: Intent.() -> Unit): EpisodePlayerActivity {
        val intent = Intent(app, EpisodePlayerActivity::class.java)
            .putExtra("series", SeriesItem(501, "La Casa", "20", 1712000000, 8.3)).apply(extras)
        val screen = Robolectric.buildActivity(EpisodePlayerActivity::class.java, intent).setup().get()
        // The loader sets seriesInfo, so the label and season are read only after loading.
        Stub.waitFor { screen.seriesInfo != null }
        return screen
    }

    @Test
    fun episodeLoaderPicksTheEpisodeAcrossSeasonsElseTheSeasonsFirst() {
        // Episode 9101 is in season 2, so the loader looks across seasons and selectedSeason
        // becomes 2. Id 1 yields T1 E1, the first episode of the first season.
        val asked = episodeShown { putExtra("episode_id", 9101) }
        assertEquals("La Casa · T2 E1 · El regreso", asked.label.text.toString())
        assertEquals(2, asked.selectedSeason)
        assertEquals("La Casa · T1 E1 · El comienzo", episodeShown { putExtra("episode_id", 1) }.label.text.toString())
    }

    @Test
    fun tabsRestoredAfterRecreationAreHiddenWhenAnotherOpens() {
        val first = Robolectric.buildActivity(HomeActivity::class.java).setup()
        Stub.waitFor { first.get().findViewById<View>(R.id.appLogo).visibility == View.GONE }
        // The saved state lets Home's FragmentManager restore the tv fragment. Showing movies must
        // hide it and leave exactly tv and movies, with no second tv.
        val state = Bundle().also { first.saveInstanceState(it) }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup(state).get()
        home.showTab("movies")
        val fm = home.supportFragmentManager
        assertTrue(fm.findFragmentByTag("tv")!!.isHidden)
        assertEquals(listOf("tv", "movies"), fm.fragments.map { it.tag })
    }
}
