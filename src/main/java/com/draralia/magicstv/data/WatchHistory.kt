/*
 * Stores each movie's position and length in Prefs, under keys built from its stream id.
 * MovieDetailActivity starts playback at moviePosition, which is 0 for a movie never saved.
 */
package com.draralia.magicstv.data

import android.content.Context

/**
 * Where each movie was left, and its length then, so the movie screen resumes there.
 */
object WatchHistory {

    fun saveMovie(ctx: Context, stream: VodStream, pos: Long, len: Long) {
        Prefs.get(ctx).edit()
            .putLong("movie_pos_${stream.streamId}", pos)
            .putLong("movie_len_${stream.streamId}", len)
            .apply()
    }

    fun moviePosition(ctx: Context, streamId: Int): Long =
        Prefs.get(ctx).getLong("movie_pos_$streamId", 0L)
}
