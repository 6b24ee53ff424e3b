package com.draralia.magicstv.data;

public final class ChannelCacheKt {

    /**
     * 6 × 3,600,000 = 21,600,000 ms, how long the cache freshness checks count a cache as fresh.
     */
    static final long SIX_HOURS = 6L * 60 * 60 * 1000L;
}
