package com.draralia.magicstv.data;

public final class ChannelCacheKt {

    /**
     * 6 × 3,600,000 = 21,600,000 ms, the same value written out in the cache freshness checks.
     */
    private static final long SIX_HOURS = 6L * 60 * 60 * 1000L;
}
