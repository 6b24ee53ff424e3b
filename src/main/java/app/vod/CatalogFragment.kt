/*
 * Provides the shared list screen behind every catalog tab, plus a helper that normalises names
 * for keyword matching. A subclass supplies categories, items and optional row extras. refresh
 * rebuilds the category chooser, showItems builds the list for one category, and open turns a
 * clicked item into the matching activity intent. HomeActivity reaches all built tabs through
 * refreshAll when the data or the parental settings change.
 */
package app.vod

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.home.RowAdapter
import com.draralia.magicstv.R
import com.draralia.magicstv.data.LiveCategory
import com.draralia.magicstv.data.LiveStream
import com.draralia.magicstv.data.SeriesItem
import com.draralia.magicstv.data.VodStream
import com.draralia.magicstv.ui.HomeActivity
import com.draralia.magicstv.ui.LivePlayerActivity
import com.draralia.magicstv.ui.featured.EpisodePlayerActivity
import com.draralia.magicstv.ui.featured.MovieDetailActivity
import java.text.Normalizer

/** Lowercase with the accents stripped, so "Animé" reads "anime". */
fun normalize(name: String): String =
    Normalizer.normalize(name.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")

/**
 * The list screen every tab shares: a category chooser where the tab has categories, the items of
 * the chosen one, and a click that opens an item's player.
 */
abstract class CatalogFragment : Fragment(R.layout.fragment_catalog) {

    // refreshAll walks HomeActivity's fragment cache and skips anything that is not a
    // CatalogFragment; a fragment without a view returns early from refresh.
    companion object {
        /** Rebuilds every tab Home has built, after the catalog or the blocked categories change. */
        fun refreshAll(activity: HomeActivity) =
            activity.fragmentCache.values.forEach { (it as? CatalogFragment)?.refresh() }
    }

    /** The tab's categories; none hides the chooser. */
    open fun categories(ctx: Context): List<LiveCategory> = emptyList()

    /** The items to list: of the chosen category where the tab has a chooser. */
    abstract fun items(ctx: Context, categoryId: String?): List<Any>

    // Called after the title and the click listener are set, so an override can add to them or
    // replace them.
    open fun bindRow(row: View, item: Any) {}

    // Builds the screen as soon as the view exists; later data changes go through refresh again.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = refresh()

    fun refresh() {
        // Without a view, before creation or after destruction, there is nothing to fill, so
        // refresh returns.
        val chooser = view?.findViewById<Spinner>(R.id.categorySpinner) ?: return
        val cats = categories(requireContext())
        // With no categories the chooser is hidden, and items receives a null category id.
        chooser.visibility = if (cats.isEmpty()) View.GONE else View.VISIBLE
        chooser.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, cats.map { it.name })
        // position indexes cats, because the spinner's entries are built from cats in the same
        // order.
        chooser.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) =
                showItems(cats[position].id)
            override fun onNothingSelected(parent: AdapterView<*>?) = showItems(null)
        }
        // Fills the list at once with the first category; the spinner's own selection callback may
        // show the same list again.
        showItems(cats.firstOrNull()?.id)
    }

    fun showItems(categoryId: String?) {
        val list = view?.findViewById<RecyclerView>(R.id.itemList) ?: return
        // A new adapter is made every time, holding exactly what items returns for this category.
        list.adapter = RowAdapter(items(requireContext(), categoryId)) { row, item ->
            row.findViewById<TextView>(R.id.rowTitle).text = when (item) {
                is LiveStream -> item.name
                is VodStream -> item.name
                is SeriesItem -> item.name
                else -> item.toString()
            }
            row.setOnClickListener { open(item) }
            bindRow(row, item)
        }
    }

    /** A channel opens the live player, a movie its screen, a series its episode player. */
    fun open(item: Any) {
        val ctx = requireContext()
        // A channel passes only its id, while movies and series pass the whole object as an extra;
        // any other type returns without starting anything.
        startActivity(when (item) {
            is LiveStream -> Intent(ctx, LivePlayerActivity::class.java).putExtra("stream_id", item.streamId)
            is VodStream -> Intent(ctx, MovieDetailActivity::class.java).putExtra("stream", item)
            is SeriesItem -> Intent(ctx, EpisodePlayerActivity::class.java).putExtra("series", item)
            else -> return
        })
    }
}
