/*
 * A generic RecyclerView adapter over a fixed list: every row inflates item_row and the caller's
 * bind fills it, so a changed list needs a new adapter.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draralia.magicstv.R

/** A list of [items], one item_row each, filled by [bind]. */
class RowAdapter<T>(val items: List<T>, private val bind: (View, T) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * The holder has no fields of its own, and attachToRoot is false because RecyclerView adds the
     * row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_row, parent, false)) {}

    /**
     * bind runs on every rebind of a recycled row, so any listeners it sets replace the row's
     * previous ones.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bind(holder.itemView, items[position])
}
