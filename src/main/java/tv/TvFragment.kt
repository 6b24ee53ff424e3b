/*
 * Feeds the shared catalog fragment ParentalControl's allowed live categories and channels. A null
 * categoryId matches only the channels whose own categoryId is null.
 */
package tv

import android.content.Context
import app.vod.CatalogFragment
import com.draralia.magicstv.data.ParentalControl

/** The live tab: channels by category; a channel opens the live player. */
class TvFragment : CatalogFragment() {
    override fun categories(ctx: Context) = ParentalControl.liveCategories(ctx)

    override fun items(ctx: Context, categoryId: String?): List<Any> =
        ParentalControl.live(ctx).filter { it.categoryId == categoryId }
}
