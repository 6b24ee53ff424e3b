/*
 * Click listener that toggles the stream's favorite status by streamId. Both mode branches do the
 * same thing, and the clicked view is ignored.
 */
package app.vod

import android.view.View
import app.store.FavoriteStore
import com.draralia.magicstv.data.VodStream

class VodStreamClickListener(private val owner: MovieDetailHost, private val stream: VodStream, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
        0 -> {
                FavoriteStore.toggle(owner.requireContext(), stream.streamId)
            }
        else -> {
                FavoriteStore.toggle(owner.requireContext(), stream.streamId)
            }
        }
    }
}
