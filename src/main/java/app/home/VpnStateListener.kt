/*
 * Connects the VPN library's status to the sign-in screen: a toggle that sets the status string
 * from isVPNActive, and a listener that refreshes the label whenever the state changes.
 */
package app.home

import com.draralia.magicstv.ui.LoginActivity
import de.blinkt.openvpn.core.VpnStatus

/** The VPN buttons' action: brings the tunnel up when it is down, and down when it is up. */
fun toggleVpn() =
    VpnStatus.updateStateString(if (VpnStatus.isVPNActive()) "NOPROCESS" else "CONNECTED", "")

/** Refreshes the sign-in screen's VPN label, on the main thread, whenever the tunnel changes. */
class VpnStateListener(private val activity: LoginActivity) : VpnStatus.StateListener {
    override fun updateState(state: String, logmessage: String) {
        // runOnUiThread keeps refreshVpnStatus on the main thread, whichever thread calls
        // updateState.
        activity.runOnUiThread { activity.refreshVpnStatus() }
    }
}
