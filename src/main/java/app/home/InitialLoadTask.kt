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
        runCatching {
            if (ChannelCache.INSTANCE.isFreshCtx(a) as Boolean) {
                ChannelCache.INSTANCE.loadCategoriesCtx(a)
                ChannelCache.INSTANCE.loadChannelsCtx(a)
            } else if (client != null) {
                val cats = client.liveCategories().getOrThrow()
                val streams = client.liveStreams().getOrThrow()
                ChannelCache.INSTANCE.saveCtx(a, streams, cats)
            }
        }.onFailure { Log.w("InitialLoadTask", "live load failed", it) }
        runCatching {
            if (VodCache.INSTANCE.isFreshCtx(a) as Boolean) VodCache.INSTANCE.loadCtx(a)
            else if (client != null) {
                CatalogStore.vodCategories = client.vodCategories().getOrThrow()
                val streams = client.vodStreams().getOrThrow()
                VodCache.INSTANCE.saveCtx(a, streams)
            }
        }.onFailure { Log.w("InitialLoadTask", "VOD load failed", it) }
        runCatching {
            if (SeriesCache.INSTANCE.isFreshCtx(a) as Boolean) SeriesCache.INSTANCE.loadCtx(a)
            else if (client != null) {
                CatalogStore.seriesCategories = client.seriesCategories().getOrThrow()
                val items = client.seriesList().getOrThrow()
                SeriesCache.INSTANCE.saveCtx(a, items)
            }
        }.onFailure { Log.w("InitialLoadTask", "series load failed", it) }

        ParentalControl.ensureDefaults(a)
        withContext(Dispatchers.Main) {
            activity.hideLoadingView()
            CatalogFragment.refreshAll(activity)
        }
    }
}
