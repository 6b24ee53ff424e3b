/*
 * One click handler class serves every sign-in button, with mode choosing the action. Links go out
 * through a VIEW intent, and sign-in goes to LoginActivity.startLogin.
 */
package app.home

import android.content.Intent
import android.net.Uri
import android.view.View
import com.draralia.magicstv.R
import com.draralia.magicstv.ui.LoginActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The sign-in screen's buttons: 1 VPN on/off, 2 the app's store page, 3 forgot password,
 * 4 sign in, 5 the support link, 6 retry.
 */
class LoginClickListener(private val activity: LoginActivity, private val mode: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            1 -> toggleVpn()
            // A market: URI opens the store app at this app's own package name.
            2 -> open("market://details?id=" + activity.packageName)
            // The positive button opens the support link; the negative one has no listener and
            // only closes the dialog.
            3 -> MaterialAlertDialogBuilder(activity, R.style.MagicDialog)
                .setTitle(R.string.forgot_title)
                .setMessage(R.string.forgot_message)
                .setPositiveButton(R.string.forgot_support) { _, _ -> open(activity.supportUrl) }
                .setNegativeButton(R.string.dialog_exit_cancel, null)
                .show()
            // An empty field is an error and no request is made.
            4 -> if (activity.usernameInput.text.isBlank() || activity.passwordInput.text.isEmpty()) {
                // isBlank rejects a username made only of spaces, while the password is only
                // checked for being empty.
                activity.showError(activity.getString(R.string.login_empty))
            } else activity.startLogin()
            5 -> open(activity.supportUrl)
            else -> activity.startLogin()
        }
    }

    // A device with no app for the link does nothing.
    private fun open(url: String) = runCatching {
        // When no app can open the link, startActivity throws ActivityNotFoundException, which
        // runCatching discards.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
