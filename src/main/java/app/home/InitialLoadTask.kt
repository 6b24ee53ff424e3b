/*
 * Fills the caches and the catalog store for live channels, movies and series, one kind after
 * another. Each kind is guarded on its own, so a failure is only logged and the next kind still
 * loads. A fresh cache is read back; otherwise the server is asked and the result is saved. The
 * parental defaults come after the three kinds, and the UI update runs last on the main thread.
 */
package app.home

import android.util.Log
import app.api.XtreamClient
import app.vod.CatalogFragment
import com.draralia.magicstv.data.CatalogStore
import com.draralia.magicstv.data.ChannelCache
import com.draralia.magicstv.data.ParentalControl
import com.draralia.magicstv.data.SeriesCache
import com.draralia.magicstv.data.VodCache
import com.draralia.magicstv.ui.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the catalog: each kind from its cache while fresh, else from the server and saved through
 * the cache. Then the adult categories are blocked, and on the main thread the loading view goes
 * and the tabs show the catalog.
 */
class InitialLoadTask(private val activity: HomeActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // With no saved account the client is null, so a stale kind is simply skipped and no error
        // is logged.
        val client = XtreamClient.fromPrefs(activity)
        // The Java caches take a Continuation last, so Kotlin calls them as suspend functions.
        suspend fun kind(name: String, fresh: Any?, fromCache: suspend () -> Unit, fromServer: suspend (XtreamClient) -> Unit) =
            runCatching { if (fresh as Boolean) fromCache() else if (client != null) fromServer(client) }
                .onFailure { Log.w("InitialLoadTask", "$name load failed", it) }

        // fresh comes back untyped from the Java call; a non-Boolean value makes the cast throw
        // inside runCatching, and it is logged like a load failure.
        kind("live", ChannelCache.INSTANCE.isFreshCtx(activity),
            { ChannelCache.INSTANCE.loadCategoriesCtx(activity); ChannelCache.INSTANCE.loadChannelsCtx(activity) }) {
            // getOrThrow turns a failed request into an exception that kind logs. The categories
            // are fetched first so that one save stores both lists.
            val cats = it.liveCategories().getOrThrow()
            ChannelCache.INSTANCE.saveCtx(activity, it.liveStreams().getOrThrow(), cats)
        }
        kind("VOD", VodCache.INSTANCE.isFreshCtx(activity), { VodCache.INSTANCE.loadCtx(activity) }) {
            // The categories are stored before the streams are requested, so they stay set even
            // when the stream request then fails and nothing is saved.
            CatalogStore.vodCategories = it.vodCategories().getOrThrow()
            VodCache.INSTANCE.saveCtx(activity, it.vodStreams().getOrThrow())
        }
        kind("series", SeriesCache.INSTANCE.isFreshCtx(activity), { SeriesCache.INSTANCE.loadCtx(activity) }) {
            CatalogStore.seriesCategories = it.seriesCategories().getOrThrow()
            SeriesCache.INSTANCE.saveCtx(activity, it.seriesList().getOrThrow())
        }

        ParentalControl.ensureDefaults(activity)
        // Views may only be changed on the main thread, and refreshAll rebuilds only the tabs
        // already created.
        withContext(Dispatchers.Main) {
            activity.hideLoadingView()
            CatalogFragment.refreshAll(activity)
        }
    }
}
