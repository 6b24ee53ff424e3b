/*
 * Holds the catalog's data classes. The category, movie and series types are Serializable so
 * CatalogStore can write them with Java serialization and screens can receive them as Intent
 * extras. Notifications, episodes and series info are not marked Serializable.
 */
package com.draralia.magicstv.data

import java.io.Serializable

/**
 * A category of any kind (live, VOD or series); ParentalControl blocks by its id.
 */
data class LiveCategory(val id: String, val name: String) : Serializable

/** A movie. added is the server's Unix time of addition; containerExtension ends its URL. */
data class VodStream(
    val streamId: Int,
    val name: String,
    val categoryId: String,
    val added: Long,
    val rating: Double,
    val containerExtension: String
) : Serializable

/**
 * A series, passed whole as the "series" extra that EpisodePlayerActivity reads back with
 * getSerializableExtra.
 */
data class SeriesItem(
    val seriesId: Int,
    val name: String,
    val categoryId: String,
    val lastModified: Long,
    val rating: Double
) : Serializable

/** A message from the provider's panel; read ones are kept by id in Prefs. */
data class AppNotification(val id: String, val title: String, val body: String?, val imageUrl: String?)

/**
 * id and containerExtension build the episode's stream URL; season and episodeNum make the label's
 * "T2 E1" part.
 */
data class Episode(
    val id: Int,
    val title: String,
    val season: Int,
    val episodeNum: Int,
    val containerExtension: String
)

/** A series' episodes by season number; seasons in ascending order. */
data class SeriesInfo(val seasons: List<Int>, val episodesBySeason: Map<Int, List<Episode>>)
