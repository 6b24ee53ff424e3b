/*
 * Animates the focused view to 1.08 times its size over 120 ms, and back to its normal scale of 1
 * when focus leaves.
 */
package focus

import android.view.View
import com.draralia.magicstv.ui.HomeActivity

/**
 * The focused sidebar row grows a little, so the remote's position shows.
 */
class SidebarFocusListener(private val mode: Int, private val activity: HomeActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.08f else 1f
        v.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
    }
}
