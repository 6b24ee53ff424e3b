/*
 * Keeps the favourite movie ids as strings in the favorite_vod string set of Prefs.
 */
package app.store

import android.content.Context
import com.draralia.magicstv.data.Prefs

/**
 * The movies marked as favourite, by stream id.
 */
object FavoriteStore {

    fun isFavorite(ctx: Context, streamId: Int): Boolean =
        streamId.toString() in Prefs.stringSet(ctx, "favorite_vod")

    /** Adds the movie when it is not a favourite, else removes it; returns the new state. */
    fun toggle(ctx: Context, streamId: Int): Boolean {
        val ids = Prefs.stringSet(ctx, "favorite_vod")
        val key = streamId.toString()
        val on = key !in ids
        // The whole new set is written back. For example, {"5"} toggled with 5 writes an empty set
        // and returns false.
        Prefs.putStringSet(ctx, "favorite_vod", if (on) ids + key else ids - key)
        return on
    }
}
