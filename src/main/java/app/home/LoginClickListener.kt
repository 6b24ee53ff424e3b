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
        val a = activity
        when (mode) {
            1 -> toggleVpn()
            2 -> open("market://details?id=" + a.packageName)
            3 -> MaterialAlertDialogBuilder(a, R.style.MagicDialog)
                .setTitle(R.string.forgot_title)
                .setMessage(R.string.forgot_message)
                .setPositiveButton(R.string.forgot_support) { _, _ -> open(a.supportUrl) }
                .setNegativeButton(R.string.dialog_exit_cancel, null)
                .show()
            // An empty field is an error and no request is made.
            4 -> if (a.usernameInput.text.isBlank() || a.passwordInput.text.isEmpty()) {
                a.showError(a.getString(R.string.login_empty))
            } else a.startLogin()
            5 -> open(a.supportUrl)
            else -> a.startLogin()
        }
    }

    // A device with no app for the link does nothing.
    private fun open(url: String) = runCatching {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
