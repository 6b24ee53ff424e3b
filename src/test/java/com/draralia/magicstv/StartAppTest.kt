/*
 * Runs the whole start of the app once, with a signed-out stub. next() asserts the class of the
 * activity last started and builds that activity from its intent. That chains the intro,
 * SplashActivity, sign-in, Home and the live player. The test fires the intro VideoView's
 * completion listener directly rather than playing the video.
 */
package com.draralia.magicstv

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import com.draralia.magicstv.ui.HomeActivity
import com.draralia.magicstv.ui.LivePlayerActivity
import com.draralia.magicstv.ui.LoginActivity
import com.draralia.magicstv.ui.SplashActivity
import I.vip.Splash
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.Stub
import testing.listed

/**
 * The start: the launcher's intro, the sign-in screen with the stub's servers, the stub's account
 * typed in as a new user would, Home with each tab's items, and multiview. It prints each screen it
 * reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity takes the most recent start from the shadow, so each call reads a
        // different intent.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun introLeadsToSignInAndHomeShowsTheCatalog() {
        Stub.setUp(RuntimeEnvironment.getApplication(), signedIn = false)
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        println("screen: intro video (I.vip.Splash)")
        // The VideoView is taken as the first child of the first child of the content view; a
        // layout with another shape fails the cast.
        val video = (splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
        shadowOf(video as VideoView).onCompletionListener.onCompletion(null)

        val login = next(next(splash, SplashActivity::class.java), LoginActivity::class.java)
        Stub.waitFor { login.serverList.isNotEmpty() && login.progressBar.visibility == View.GONE }
        println("screen: sign-in, servers ${login.serverList}")
        login.usernameInput.setText("demo")
        login.passwordInput.setText("demo1234")
        login.loginButton.performClick()
        // Waiting for the sign-in screen to finish makes sure the sign-in completed before Home's
        // intent is read.
        Stub.waitFor { login.isFinishing }

        val home = next(login, HomeActivity::class.java)
        // Seven sidebar rows is the full menu for the stub's catalog.
        Stub.waitFor { home.findViewById<View>(R.id.appLogo).visibility == View.GONE && home.sidebarItems.childCount == 7 }
        // Clicks every tab and prints its items, then returns to row 0, the tv tab, to check its
        // channels.
        for (i in 0 until home.sidebarItems.childCount) {
            home.sidebarItems.getChildAt(i).performClick()
            println("screen: home, tab ${home.headerText.text}: ${listed(home.fragmentCache[home.currentTab])}")
        }
        home.sidebarItems.getChildAt(0).performClick()
        assertEquals(listOf("Noticias 24", "Mundo Hoy"), listed(home.fragmentCache["tv"]))

        home.findViewById<View>(R.id.nav_multiview).performClick()
        val panes = next(home, LivePlayerActivity::class.java).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val channels = (0 until panes.childCount).map { (panes.getChildAt(it) as TextView).text.toString() }
        println("screen: multiview, panes $channels")
        // Four panes, starting from the first allowed channel and going on down the list.
        assertEquals(listOf("Noticias 24", "Mundo Hoy", "Deportes 1", "Fútbol Total"), channels)
    }
}
