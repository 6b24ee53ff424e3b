// Stand-in for the OpenVPN tunnel library's status hub, which is not served: it keeps the tunnel's
// state, tells its listeners each change, and answers isVPNActive. No tunnel is opened.
package de.blinkt.openvpn.core

import java.util.concurrent.CopyOnWriteArrayList

object VpnStatus {

    interface StateListener {
        fun updateState(state: String, logmessage: String)
    }

    private val listeners = CopyOnWriteArrayList<StateListener>()

    @Volatile private var state = "NOPROCESS"

    @JvmStatic fun addStateListener(listener: StateListener) { listeners += listener }

    @JvmStatic fun removeStateListener(listener: StateListener) { listeners -= listener }

    @JvmStatic fun isVPNActive() = state == "CONNECTED"

    /** Sets the tunnel's state (CONNECTED or NOPROCESS) and tells every listener. */
    @JvmStatic fun updateStateString(state: String, msg: String) {
        this.state = state
        listeners.forEach { it.updateState(state, msg) }
    }
}
