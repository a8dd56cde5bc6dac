/*
 * Asks both realtime controllers to reconnect when a network becomes available after a loss, using
 * a shared flag that onLost sets and onAvailable clears.
 */
package com.allevex.app.app

import android.net.ConnectivityManager
import android.net.Network
import com.allevex.app.feature.realtime.DashboardRealtimeController
import com.allevex.app.feature.realtime.SessionRealtimeController
import java.util.concurrent.atomic.AtomicBoolean

internal class AlleVexAppNetworkCallback(
    val networkWasLost: AtomicBoolean,
    val dashboardRealtimeController: DashboardRealtimeController,
    val sessionRealtimeController: SessionRealtimeController,
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // getAndSet reads and clears the flag in one atomic step, so one loss followed by two
        // onAvailable calls triggers only one reconnect, and onAvailable with no earlier loss does
        // nothing.
        if (networkWasLost.getAndSet(false)) {
            dashboardRealtimeController.requestImmediateReconnect()
            sessionRealtimeController.requestImmediateReconnect()
        }
    }

    override fun onLost(network: Network) {
        networkWasLost.set(true)
    }
}
