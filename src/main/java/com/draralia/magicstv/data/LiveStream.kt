/*
 * Serializable record of one live channel; ParentalControl hides channels whose categoryId is a
 * blocked live category.
 */
package com.draralia.magicstv.data

data class LiveStream(
    val streamId: Int,
    val name: String,
    val logo: String?,
    val categoryId: String,
    val epgChannelId: String?
) : java.io.Serializable
