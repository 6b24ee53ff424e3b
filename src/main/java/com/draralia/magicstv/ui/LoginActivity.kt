/*
 * Drives the login screen. onCreate sizes the brand logo, binds the form views, wires click
 * handlers that share one listener class selected by an integer, restores the saved username,
 * starts the floating-logo loop and immediately calls startLogin. startLogin enters the loading
 * state and launches LoginTask, while setLoading and showError are the methods that report
 * progress and failure. A VPN state listener is registered only between onResume and onPause, and
 * refreshVpnStatus redraws the VPN label and indicator.
 */
package com.draralia.magicstv.ui

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.draralia.magicstv.R
import com.draralia.magicstv.data.Prefs

import de.blinkt.openvpn.core.VpnStatus

import app.home.BaseActivity
import app.home.LoginClickListener
import app.home.LoginTask
import app.home.LogoFloatListener
import app.home.VpnStateListener

import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {

    lateinit var serverSpinner: Spinner
    lateinit var usernameInput    : EditText
    lateinit var passwordInput    : EditText
    lateinit var loginButton      : Button
    lateinit var errorView        : TextView
    lateinit var progressBar      : ProgressBar

    var serverList: List<String> = emptyList()

    val supportUrl = "https://t.me/+INVITE_CODE"

    /**
     * Created once, so the same instance is added in onResume and removed in onPause.
     */
    val vpnStateListener = VpnStateListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // App name in card header
        findViewById<TextView>(R.id.appNameLabel)?.text =
            getString(R.string.tv_app_name, getString(R.string.app_name))

        // VPN quick-access button
        findViewById<View>(R.id.btnVpn)?.setOnClickListener(LoginClickListener(this, 1))

        findViewById<View>(R.id.btnPlaystore)?.setOnClickListener(LoginClickListener(this, 2))

        // Brand logo width: 30% of the screen width, kept within 260–340dp
        val logoView = findViewById<View>(R.id.logoBrand)
        val dm         = resources.displayMetrics
        val density    = dm.density
        // The width is 30% of the screen, clamped to 260–340dp; at 1920px and density 2.0 that
        // gives 576, while at 1280px the 384 rises to 520.
        val logoW      = (dm.widthPixels * 0.30f).toInt().coerceIn((260 * density).toInt(), (340 * density).toInt())
        // Reassigning the params makes the view pick up the new width on the next layout.
        logoView.layoutParams = logoView.layoutParams.also { it.width = logoW }

        serverSpinner      = findViewById(R.id.serverDropdown)
        usernameInput      = findViewById(R.id.usernameInput)
        passwordInput      = findViewById(R.id.passwordInput)
        loginButton        = findViewById(R.id.loginButton)
        errorView          = findViewById(R.id.errorView)
        progressBar        = findViewById(R.id.progressBar)

        // This local is captured by the click lambda, so the visibility state is not kept across
        // recreation.
        var passwordVisible = false
        val eyeToggle = findViewById<ImageView>(R.id.passwordToggle)
        eyeToggle.setOnClickListener {
            passwordVisible = !passwordVisible
            // A null transformation shows the password as plain text.
            passwordInput.transformationMethod =
                if (passwordVisible) null
                else android.text.method.PasswordTransformationMethod.getInstance()
            // The cursor is placed at the end of the text after the switch.
            passwordInput.setSelection(passwordInput.text.length)
            eyeToggle.setImageResource(
                if (passwordVisible) R.drawable.ic_eye_closed else R.drawable.ic_eye_open)
        }

        findViewById<View>(R.id.forgotPassword).setOnClickListener(LoginClickListener(this, 3))

        // Restore last used username
        val prefs = Prefs.get(this)
        // The field is filled only when a username was saved.
        prefs.getString("xtream_username", null)?.let { usernameInput.setText(it) }

        loginButton.setOnClickListener(LoginClickListener(this, 4))

        findViewById<View>(R.id.supportText).setOnClickListener(LoginClickListener(this, 5))

        val logo = findViewById<ImageView>(R.id.loginLogo)
        logo.post(LogoFloatListener(this, logo, 1))

        // A login attempt starts on every create, before any user input.
        startLogin()
    }

    override fun onResume() {
        super.onResume()
        // The listener is paired with its removal in onPause, and the refresh picks up any state
        // changes missed while paused.
        VpnStatus.addStateListener(vpnStateListener)
        refreshVpnStatus()
    }

    override fun onPause() {
        super.onPause()
        VpnStatus.removeStateListener(vpnStateListener)
    }

    fun startLogin() {
        setLoading(true)
        // The error view's click handler is attached anew on each attempt.
        errorView.setOnClickListener(LoginClickListener(this, 6))

        lifecycleScope.launch(block = LoginTask(this))
    }

    fun refreshVpnStatus() {
        val vpnBtn = findViewById<TextView>(R.id.vpnLabel) ?: return
        val indicator = findViewById<View>(R.id.vpnIndicator)
        // If the status query throws, the VPN is treated as off.
        val on = runCatching { VpnStatus.isVPNActive() }.getOrDefault(false)
        vpnBtn.text = if (on) "VPN · ON" else "VPN"
        indicator?.setBackgroundResource(
            if (on) R.drawable.dns_dot_online else R.drawable.dns_dot_offline
        )
    }

    fun setLoading(loading: Boolean) {
        // The login button stays disabled for as long as loading is shown.
        loginButton.isEnabled = !loading
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun showError(msg: String) {
        errorView.text = msg
        // The error view is shown here but never hidden by this class.
        errorView.visibility = View.VISIBLE
    }

    // ── Floating logo animation ───────────────────────────────────────────────

    fun animateLogoFloat(logo: ImageView) {
        // Each cycle picks a scale from 1.08 to 1.26 and offsets within ±45px and ±30px.
        val targetScale = 1.08f + (Math.random().toFloat() * 0.18f)   // 1.08–1.26
        val tx = ((Math.random() - 0.5) * 90f).toFloat()              // ±45px X
        val ty = ((Math.random() - 0.5) * 60f).toFloat()              // ±30px Y
        // The logo drifts out for 16 s and back for 16 s, then the method calls itself with new
        // random targets, so the loop runs indefinitely.
        logo.animate()
            .scaleX(targetScale)
            .scaleY(targetScale)
            .translationX(tx)
            .translationY(ty)
            .setDuration(16_000)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                logo.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .translationX(0f)
                    .translationY(0f)
                    .setDuration(16_000)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .withEndAction { animateLogoFloat(logo) }
                    .start()
            }
            .start()
    }
}
