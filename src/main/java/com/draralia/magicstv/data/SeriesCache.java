/*
 * Serves the series list through CatalogStore, loading from the disk cache only when the in-memory
 * list is empty. The save and freshness methods mirror the ones for live channels. The
 * Continuation parameters are accepted but never used.
 */
package com.draralia.magicstv.data;

import android.content.Context;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SeriesCache {

    public static final SeriesCache INSTANCE = new SeriesCache();

    private SeriesCache() { }

    public final Object loadCtx(Context context, Continuation continuation) {
        if (CatalogStore.INSTANCE.getSeries().isEmpty()) {
            CatalogStore.INSTANCE.loadFromCache(context);
        }

        return CatalogStore.INSTANCE.getSeries();
    }

    public final Object saveCtx(Context context, List<SeriesItem> items, Continuation continuation) {
        CatalogStore.INSTANCE.saveSeries(context, items);
        return Unit.INSTANCE;
    }

    public final Object isFreshCtx(Context context, Continuation continuation) {
        // Uses series_ts and the same six-hour window as the live cache. Zero or absent means
        // stale.
        long timestamp = Prefs.INSTANCE.get(context).getLong("series_ts", 0L);

        // Fresh for six hours
        return timestamp > 0 && System.currentTimeMillis() - timestamp < ChannelCacheKt.SIX_HOURS;
    }
}
