/*
 * Serves the movie (VodStream) list through CatalogStore, loading from the disk cache only when
 * the in-memory list is empty. Its save and freshness methods mirror the ones for live channels
 * and series. The Continuation parameters go unused.
 */
package com.draralia.magicstv.data;

import android.content.Context;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class VodCache {

    public static final VodCache INSTANCE = new VodCache();

    private VodCache() { }

    public final Object loadCtx(Context context, Continuation continuation) {
        if (CatalogStore.INSTANCE.getVod().isEmpty()) {
            CatalogStore.INSTANCE.loadFromCache(context);
        }

        return CatalogStore.INSTANCE.getVod();
    }

    public final Object saveCtx(Context context, List<VodStream> streams, Continuation continuation) {
        CatalogStore.INSTANCE.saveVod(context, streams);
        return Unit.INSTANCE;
    }

    public final Object isFreshCtx(Context context, Continuation continuation) {
        // Reads vod_ts, so VOD freshness is tracked apart from the other two caches. A value of 0
        // counts as stale.
        long timestamp = Prefs.INSTANCE.get(context).getLong("vod_ts", 0L);

        // Fresh for six hours
        return timestamp > 0 && System.currentTimeMillis() - timestamp < ChannelCacheKt.SIX_HOURS;
    }
}
