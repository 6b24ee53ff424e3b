/*
 * Keeps the live, VOD and series catalogs in six in-memory lists and mirrors each kind to its own
 * file in the app's files directory. A save first replaces the in-memory lists. It then serializes
 * the items and categories as one two-element list to catalog_<kind>.bin and writes the current
 * time in milliseconds under that kind's Prefs key. loadFromCache reads the same shape back.
 * saveVod and saveSeries take no categories and write whatever vodCategories or seriesCategories
 * already hold, so those must be assigned before saving, as DataTest does.
 */
package com.draralia.magicstv.data

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The catalog in memory, and its copy in the app's files. Each save writes one kind's items with
 * its categories and stamps the time that kind's cache checks for freshness.
 */
object CatalogStore {

    @Volatile var live: List<LiveStream> = emptyList()
    @Volatile var liveCategories: List<LiveCategory> = emptyList()
    @Volatile var vod: List<VodStream> = emptyList()
    @Volatile var vodCategories: List<LiveCategory> = emptyList()
    @Volatile var series: List<SeriesItem> = emptyList()
    @Volatile var seriesCategories: List<LiveCategory> = emptyList()

    /** Reads every kind that has been saved; a kind never saved keeps its lists. */
    fun loadFromCache(ctx: Context) {
        read<LiveStream>(ctx, "live") { items, cats -> live = items; liveCategories = cats }
        read<VodStream>(ctx, "vod") { items, cats -> vod = items; vodCategories = cats }
        read<SeriesItem>(ctx, "series") { items, cats -> series = items; seriesCategories = cats }
    }

    fun saveLive(ctx: Context, streams: List<LiveStream>, cats: List<LiveCategory>) {
        live = streams
        liveCategories = cats
        write(ctx, "live", streams, cats, "cache_ts")
    }

    /** Saves the movies with the VOD categories in memory. */
    fun saveVod(ctx: Context, streams: List<VodStream>) {
        vod = streams
        write(ctx, "vod", streams, vodCategories, "vod_ts")
    }

    /** Saves the series with the series categories in memory. */
    fun saveSeries(ctx: Context, items: List<SeriesItem>) {
        series = items
        write(ctx, "series", items, seriesCategories, "series_ts")
    }

    private fun file(ctx: Context, kind: String) = File(ctx.filesDir, "catalog_$kind.bin")

    /**
     * Items and categories are copied into ArrayLists so the stored object is a plain list of two
     * lists, [items, categories], which read() destructures. The timestamp is stored only after
     * the file write returns, so an exception while writing leaves the kind's previous stamp in
     * place.
     */
    private fun write(ctx: Context, kind: String, items: List<Any>, cats: List<LiveCategory>, tsKey: String) {
        ObjectOutputStream(file(ctx, kind).outputStream()).use {
            it.writeObject(arrayListOf(ArrayList(items), ArrayList(cats)))
        }
        Prefs.get(ctx).edit().putLong(tsKey, System.currentTimeMillis()).apply()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> read(ctx: Context, kind: String, apply: (List<T>, List<LiveCategory>) -> Unit) {
        val f = file(ctx, kind)
        if (!f.exists()) return
        // Elements 0 and 1 of the stored list become the items and the categories, matching the
        // order write() used.
        val (items, cats) = ObjectInputStream(f.inputStream()).use { it.readObject() as List<List<*>> }
        apply(items as List<T>, cats as List<LiveCategory>)
    }
}
