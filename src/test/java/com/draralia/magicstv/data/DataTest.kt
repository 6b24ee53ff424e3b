/*
 * Robolectric tests of the data layer. They cover the channel, VOD and series caches over
 * CatalogStore and their freshness, ParentalControl's one-time defaults and its filtering, and
 * XtreamClient against the stub. Calling Stub.setUp again acts as a restart, so the later reads
 * must come back from the files.
 */
package com.draralia.magicstv.data

import app.api.XtreamClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.Stub

@RunWith(RobolectricTestRunner::class)
class DataTest {

    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Category 3 is the one blocked by default, and channel 301 belongs to it.
     */
    private val cats = listOf(LiveCategory("1", "Noticias"), LiveCategory("3", "Canales +18"))
    private val streams = listOf(LiveStream(101, "N24", null, "1", null), LiveStream(301, "Noche", null, "3", null))

    @Test
    fun cachesSaveStayFreshAndLoadAfterARestart() = runBlocking {
        Stub.setUp(ctx, signedIn = false)
        // Before any save, the channel cache is not fresh.
        assertFalse(ChannelCache.INSTANCE.isFreshCtx(ctx) as Boolean)
        ChannelCache.INSTANCE.saveCtx(ctx, streams, cats)
        // saveVod stores the VOD categories already in memory, so they are assigned first. After
        // the restart they come back from the VOD file.
        CatalogStore.vodCategories = cats
        VodCache.INSTANCE.saveCtx(ctx, listOf(VodStream(7, "Film", "1", 5, 7.0, "mp4")))
        assertTrue(ChannelCache.INSTANCE.isFreshCtx(ctx) as Boolean)
        assertTrue(VodCache.INSTANCE.isFreshCtx(ctx) as Boolean)
        // Series were never saved, so series_ts was never written and that cache is not fresh.
        assertFalse(SeriesCache.INSTANCE.isFreshCtx(ctx) as Boolean)

        Stub.setUp(ctx, signedIn = false)  // a restart: the lists in memory are gone
        assertEquals(streams, ChannelCache.INSTANCE.loadChannelsCtx(ctx))
        assertEquals(cats, ChannelCache.INSTANCE.loadCategoriesCtx(ctx))
        assertEquals(listOf("Film"), (VodCache.INSTANCE.loadCtx(ctx) as List<*>).map { (it as VodStream).name })
        assertEquals(cats, CatalogStore.vodCategories)
    }

    @Test
    fun parentalControlResetsOnceKeepsUserBlocksAndFilters() {
        Stub.setUp(ctx, signedIn = false)
        ParentalControl.ensureDefaults(ctx)  // nothing loaded yet: nothing happens
        assertFalse(Prefs.get(ctx).contains("parental_init"))
        Prefs.setParentalBlockedLive(ctx, setOf("1"))
        // The save gives ensureDefaults a live catalog, with category 3 in it, to work on.
        CatalogStore.saveLive(ctx, streams, cats)

        ParentalControl.ensureDefaults(ctx)  // first run: the old block goes, the adult one comes
        assertEquals(setOf("3"), Prefs.parentalBlockedLive(ctx))
        Prefs.setParentalBlockedLive(ctx, setOf("1", "3"))
        ParentalControl.ensureDefaults(ctx)  // later runs keep what the user blocked
        assertEquals(setOf("1", "3"), Prefs.parentalBlockedLive(ctx))

        Prefs.setParentalBlockedLive(ctx, setOf("3"))
        // With only 3 blocked, channel 301 and category 3 drop out of the filtered lists.
        assertEquals(listOf("N24"), ParentalControl.live(ctx).map { it.name })
        assertEquals(listOf("Noticias"), ParentalControl.liveCategories(ctx).map { it.name })
        assertTrue(ParentalControl.isLiveBlocked(ctx, "3"))
    }

    @Test
    fun xtreamClientListsAndIsRefusedAWrongAccount() = runBlocking {
        val good = XtreamClient(Stub.url(), "demo", "demo1234")
        // login() yields a Result holding true for the good account and false for a wrong
        // password. Listing live streams with the wrong account yields a failed Result.
        assertTrue(good.login().getOrThrow())
        assertEquals(VodStream(1001, "El Viaje", "10", 1700000000, 7.1, "mp4"), good.vodStreams().getOrThrow()[0])
        val wrong = XtreamClient(Stub.url(), "demo", "nope")
        assertFalse(wrong.login().getOrThrow())
        assertTrue(wrong.liveStreams().isFailure)
    }
}
