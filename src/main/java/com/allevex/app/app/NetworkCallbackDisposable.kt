package com.allevex.app.app

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

/** Removes the connectivity callback when the effect is disposed. */
class NetworkCallbackDisposable(
    private val connectivity: ConnectivityManager,
    private val callback: ConnectivityManager.NetworkCallback
) : DisposableEffectResult {
    /** Unregisters the callback from the same ConnectivityManager instance. */
    override fun dispose() {
        // Unregistering a callback that isn't registered throws, so each registration needs
        // exactly one dispose.
        connectivity.unregisterNetworkCallback(callback)
    }
}
