/*
 * Defines the concrete catalog tabs on top of CatalogFragment. Each tab reads the lists from
 * ParentalControl, then filters and orders them with SortComparator. Only the movies and series
 * tabs offer a category chooser, and the others ignore categoryId. The movies tab also adds a
 * favourite star to each row, backed by FavoriteStore.
 */
package app.vod

import android.content.Context
import android.view.View
import android.widget.TextView
import app.home.HomeMenuCheck
import app.store.FavoriteStore
import com.draralia.magicstv.R
import com.draralia.magicstv.data.LiveCategory
import com.draralia.magicstv.data.ParentalControl
import com.draralia.magicstv.data.VodStream
import sorting.SortComparator

/** The newest movies (by date added) and the newest series (by last change). */
class FeaturedFragment : CatalogFragment() {
    /**
     * Movies come first, then series: at most 20 of each, so 40 rows in all, with no category
     * chooser.
     */
    override fun items(ctx: Context, categoryId: String?): List<Any> =
        ParentalControl.vod(ctx).sortedWith(SortComparator(3)).take(20) +
            ParentalControl.series(ctx).sortedWith(SortComparator(4)).take(20)
}

/** The movies tab: by category, newest first, each with a favourite button (also on long press). */
class MovieDetailHost : CatalogFragment() {
    override fun categories(ctx: Context) = ParentalControl.vodCategories(ctx)

    /**
     * Only movies whose categoryId equals the chosen id are listed.
     */
    override fun items(ctx: Context, categoryId: String?): List<Any> =
        ParentalControl.vod(ctx).filter { it.categoryId == categoryId }.sortedWith(SortComparator(3))

    /**
     * item is always a VodStream here, since items returns only movies.
     */
    override fun bindRow(row: View, item: Any) {
        val stream = item as VodStream
        val favourite = row.findViewById<TextView>(R.id.rowAction)
        // mark reads the stored state each time, so the star is correct after any change.
        val mark = { favourite.text = if (FavoriteStore.isFavorite(requireContext(), stream.streamId)) "★" else "☆" }
        mark()
        favourite.visibility = View.VISIBLE
        favourite.setOnClickListener { VodStreamClickListener(this, stream, 0).onClick(it); mark() }
        // Returning true consumes the long press, so no click follows it.
        row.setOnLongClickListener { VodPlayAction(this, stream, 0)(); mark(); true }
    }
}

/**
 * The series tab: series of the chosen category, ordered by SortComparator(4).
 */
class SeriesFragment : CatalogFragment() {
    override fun categories(ctx: Context) = ParentalControl.seriesCategories(ctx)

    override fun items(ctx: Context, categoryId: String?): List<Any> =
        ParentalControl.series(ctx).filter { it.categoryId == categoryId }.sortedWith(SortComparator(4))
}

/** The movies and series of the categories whose normalised name holds one of [words]. */
abstract class KeywordFragment(private val words: List<String>) : CatalogFragment() {
    override fun items(ctx: Context, categoryId: String?): List<Any> {
        // A category matches when any word is a substring of its normalised name: "Películas
        // Infantiles" reads "peliculas infantiles" and holds "infantil". The words must be
        // lowercase and without accents to match.
        fun ids(cats: List<LiveCategory>) =
            cats.filter { c -> normalize(c.name).let { name -> words.any { it in name } } }.map { it.id }.toSet()
        val vodIds = ids(ParentalControl.vodCategories(ctx))
        val seriesIds = ids(ParentalControl.seriesCategories(ctx))
        // Movies come first, then series, each sorted in its own order.
        return ParentalControl.vod(ctx).filter { it.categoryId in vodIds }.sortedWith(SortComparator(3)) +
            ParentalControl.series(ctx).filter { it.categoryId in seriesIds }.sortedWith(SortComparator(4))
    }
}

class KidsFragment : KeywordFragment(listOf("kids", "infantil", "ninos", "children", "familia", "cartoon"))

class AnimeFragment : KeywordFragment(listOf("anime"))

class ExploreFragment : KeywordFragment(HomeMenuCheck.streamingKeywords)
