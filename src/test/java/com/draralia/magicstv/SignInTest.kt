/*
 * Robolectric tests of LoginActivity with a signed-out stub: a refused password, the VPN button's
 * label, and an empty password that is rejected before any request. signIn waits until the server
 * list has loaded and the progress bar is hidden, then types the credentials and clicks the login
 * button.
 */
package com.draralia.magicstv

import android.view.View
import com.draralia.magicstv.data.Prefs
import com.draralia.magicstv.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.Stub

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private fun signIn(user: String, pass: String): LoginActivity {
        Stub.setUp(RuntimeEnvironment.getApplication(), signedIn = false)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Stub.waitFor { login.serverList.isNotEmpty() && login.progressBar.visibility == View.GONE }
        login.usernameInput.setText(user)
        login.passwordInput.setText(pass)
        login.loginButton.performClick()
        return login
    }

    @Test
    fun wrongPasswordShowsTheServersRefusalAndSavesNothing() {
        val login = signIn("demo", "wrong")
        Stub.waitFor { login.progressBar.visibility == View.GONE && login.errorView.visibility == View.VISIBLE }
        // The refusal shows as the login_refused message. No activity starts, and no password is
        // stored under xtream_password.
        assertEquals(login.getString(R.string.login_refused), login.errorView.text.toString())
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(Prefs.get(login).getString("xtream_password", null))
    }

    @Test
    fun vpnButtonTurnsTheTunnelOnAndOffAndTheLabelFollows() {
        // Empty credentials only raise the local error, so the VPN button can be tested with no
        // sign-in under way.
        val login = signIn("", "")
        val label = login.findViewById<android.widget.TextView>(R.id.vpnLabel)
        assertEquals("VPN", label.text.toString())
        login.findViewById<View>(R.id.btnVpn).performClick()
        // The label changes only after the tunnel state changes, so each click is followed by a
        // wait.
        Stub.waitFor { label.text.toString() == "VPN · ON" }
        login.findViewById<View>(R.id.btnVpn).performClick()
        Stub.waitFor { label.text.toString() == "VPN" }
    }

    @Test
    fun emptyPasswordIsAnErrorWithoutARequest() {
        val login = signIn("demo", "")
        // Checked straight after the click, with no wait: the button stays enabled and the
        // progress bar hidden because no request started.
        assertEquals(login.getString(R.string.login_empty), login.errorView.text.toString())
        assertTrue(login.loginButton.isEnabled)
        assertEquals(View.GONE, login.progressBar.visibility)
    }
}
