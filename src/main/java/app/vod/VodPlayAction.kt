/*
 * Callback that toggles the stream's favorite status by its streamId, using the host's context.
 * Every mode value runs the same toggle.
 */
package app.vod

import app.store.FavoriteStore
import com.draralia.magicstv.data.VodStream

class VodPlayAction(private val owner: MovieDetailHost, private val stream: VodStream, private val mode: Int) : () -> Unit {
    override fun invoke() {
        when (mode) {
        0 -> { FavoriteStore.toggle(owner.requireContext(), stream.streamId) }
        1 -> { FavoriteStore.toggle(owner.requireContext(), stream.streamId) }
        2 -> { FavoriteStore.toggle(owner.requireContext(), stream.streamId) }
        else -> { FavoriteStore.toggle(owner.requireContext(), stream.streamId) }
    }
}
}
