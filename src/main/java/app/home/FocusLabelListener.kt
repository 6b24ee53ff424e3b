/*
 * Ties one hint line to the focus of one view.
 */
package app.home

import android.view.View
import android.widget.TextView

/** Shows [label] in [hint] while the view has focus, and clears it when the focus leaves. */
class FocusLabelListener(private val hint: TextView, private val mode: Int, private val label: String) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Clearing only while the hint still shows this label keeps the next view's label,
        // whichever order the gain and loss callbacks come in.
        if (hasFocus) hint.text = label
        else if (hint.text == label) hint.text = ""
    }
}
