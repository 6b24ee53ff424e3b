/*
 * Serves the live-channel list and its categories through a singleton whose methods accept a
 * Continuation but return directly, without suspending. The loaders read CatalogStore's in-memory
 * lists and call loadFromCache first only when the requested list is empty. Saving passes streams
 * and categories to CatalogStore, and freshness is judged from the cache_ts preference.
 */
package com.draralia.magicstv.data;

import android.content.Context;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ChannelCache {

    public static final ChannelCache INSTANCE = new ChannelCache();

    private ChannelCache() { }

    public final Object isFreshCtx(Context context, Continuation continuation) {
        // A missing key reads as 0 and counts as stale. A timestamp 5 hours old is fresh, while
        // one 7 hours old is not (the limit is 21,600,000 ms). A timestamp ahead of the clock
        // gives a negative difference, so it also counts as fresh.
        long timestamp = Prefs.INSTANCE.get(context).getLong("cache_ts", 0L);

        // Fresh for six hours
        return timestamp > 0 && System.currentTimeMillis() - timestamp < ChannelCacheKt.SIX_HOURS;
    }

    public final Object loadCategoriesCtx(Context context, Continuation continuation) {
        // If the disk cache is empty too, an empty list comes back, and the next call tries the
        // load again.
        if (CatalogStore.INSTANCE.getLiveCategories().isEmpty()) {
            CatalogStore.INSTANCE.loadFromCache(context);
        }

        return CatalogStore.INSTANCE.getLiveCategories();
    }

    public final Object loadChannelsCtx(Context context, Continuation continuation) {
        if (CatalogStore.INSTANCE.getLive().isEmpty()) {
            CatalogStore.INSTANCE.loadFromCache(context);
        }

        return CatalogStore.INSTANCE.getLive();
    }

    public final Object saveCtx(Context context, List<LiveStream> streams, List<LiveCategory> categories, Continuation continuation) {
        CatalogStore.INSTANCE.saveLive(context, streams, categories);
        return Unit.INSTANCE;
    }
}
