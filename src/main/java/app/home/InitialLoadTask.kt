package app.home

import android.content.Context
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
        val a: Context = activity
        val client = XtreamClient.fromPrefs(a)
        // The Java caches take a Continuation last, so Kotlin calls them as suspend functions.
        suspend fun kind(name: String, fresh: Any?, fromCache: suspend () -> Unit, fromServer: suspend (XtreamClient) -> Unit) =
            runCatching { if (fresh as Boolean) fromCache() else if (client != null) fromServer(client) }
                .onFailure { Log.w("InitialLoadTask", "$name load failed", it) }

        kind("live", ChannelCache.INSTANCE.isFreshCtx(a),
            { ChannelCache.INSTANCE.loadCategoriesCtx(a); ChannelCache.INSTANCE.loadChannelsCtx(a) }) {
            val cats = it.liveCategories().getOrThrow()
            ChannelCache.INSTANCE.saveCtx(a, it.liveStreams().getOrThrow(), cats)
        }
        kind("VOD", VodCache.INSTANCE.isFreshCtx(a), { VodCache.INSTANCE.loadCtx(a) }) {
            CatalogStore.vodCategories = it.vodCategories().getOrThrow()
            VodCache.INSTANCE.saveCtx(a, it.vodStreams().getOrThrow())
        }
        kind("series", SeriesCache.INSTANCE.isFreshCtx(a), { SeriesCache.INSTANCE.loadCtx(a) }) {
            CatalogStore.seriesCategories = it.seriesCategories().getOrThrow()
            SeriesCache.INSTANCE.saveCtx(a, it.seriesList().getOrThrow())
        }

        ParentalControl.ensureDefaults(a)
        withContext(Dispatchers.Main) {
            activity.hideLoadingView()
            CatalogFragment.refreshAll(activity)
        }
    }
}
