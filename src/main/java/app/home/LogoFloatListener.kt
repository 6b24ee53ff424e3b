package app.home

import android.widget.ImageView
import com.draralia.magicstv.ui.LoginActivity

/** Posted once the logo is laid out: starts its floating animation. */
class LogoFloatListener(private val activity: LoginActivity, private val logo: ImageView, private val mode: Int) : Runnable {
    override fun run() = activity.animateLogoFloat(logo)
}
