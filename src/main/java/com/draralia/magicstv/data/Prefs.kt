/*
 * Wraps one private SharedPreferences file named magicstv. Other classes use get() for raw keys
 * such as timestamps and positions. The helpers here cover the panel URL, the ids of read
 * notifications, and one set of parentally blocked category ids for each kind. Every write goes
 * through apply(), which updates memory at once and writes to disk in the background.
 */
package com.draralia.magicstv.data

import android.content.Context
import android.content.SharedPreferences
import com.draralia.magicstv.R

/**
 * The app's settings and small state, kept in one SharedPreferences file.
 */
object Prefs {

    fun get(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("magicstv", Context.MODE_PRIVATE)

    /** Base URL of the provider's panel; the string resource panel_url is the default. */
    fun panelUrl(ctx: Context): String =
        get(ctx).getString("panel_url", null) ?: ctx.getString(R.string.panel_url)

    fun notifReadIds(ctx: Context): Set<String> = stringSet(ctx, "notif_read_ids")

    /**
     * Reads the current set, adds id and stores the union; marking an already read id stores the
     * same set again.
     */
    fun markNotifRead(ctx: Context, id: String) =
        putStringSet(ctx, "notif_read_ids", notifReadIds(ctx) + id)

    /**
     * Each set holds category ids of one kind; a key never written reads as an empty set.
     */
    fun parentalBlockedVod(ctx: Context) = stringSet(ctx, "parental_blocked_vod")
    fun parentalBlockedSeries(ctx: Context) = stringSet(ctx, "parental_blocked_series")
    fun parentalBlockedLive(ctx: Context) = stringSet(ctx, "parental_blocked_live")

    fun setParentalBlockedVod(ctx: Context, ids: Set<String>) =
        putStringSet(ctx, "parental_blocked_vod", ids)
    fun setParentalBlockedSeries(ctx: Context, ids: Set<String>) =
        putStringSet(ctx, "parental_blocked_series", ids)
    fun setParentalBlockedLive(ctx: Context, ids: Set<String>) =
        putStringSet(ctx, "parental_blocked_live", ids)

    // A copy: the set SharedPreferences returns must not be changed.
    fun stringSet(ctx: Context, key: String): Set<String> =
        get(ctx).getStringSet(key, null)?.toSet() ?: emptySet()

    /**
     * Stores ids exactly as given, so a later stringSet call returns the same members.
     */
    fun putStringSet(ctx: Context, key: String, ids: Set<String>) =
        get(ctx).edit().putStringSet(key, ids).apply()
}
