/*
 * Starts LoginActivity and finishes itself at once, so Back from the sign-in screen does not land
 * here.
 */
package com.draralia.magicstv.ui

import android.content.Intent
import android.os.Bundle
import app.home.BaseActivity

/** The app's own start after the intro video: opens the sign-in screen. */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
