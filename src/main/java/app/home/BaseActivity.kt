/*
 * Every screen that derives from this gets a full-screen window. The flag is added right after the
 * AppCompat setup, so subclasses must call super.onCreate to keep it.
 */
package app.home

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: AppCompat, which the Material dialogs need, shown full screen like
 * the intro.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
