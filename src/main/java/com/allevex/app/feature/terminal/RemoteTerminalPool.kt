package com.allevex.app.feature.terminal

import android.content.Context
import com.allevex.app.feature.auth.AuthSessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Keeps one terminal per device and folder across screens; while any is open the foreground
 * service keeps the app alive.
 */
class RemoteTerminalPool(private val context: Context, private val store: AuthSessionStore) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val controllers = LinkedHashMap<String, RemoteTerminalController>()

    /** The terminal for [connectorId] in [cwd] (null = the device's home), opened on first use; each use (re)starts the service. */
    fun controller(connectorId: String, cwd: String?): RemoteTerminalController =
        controllers.getOrPut("$connectorId\n${cwd.orEmpty()}") {
            RemoteTerminalController(connectorId, cwd, store).also { scope.launch { it.connect() } }
        }.also { RemoteTerminalForegroundService.start(context) }

    /** Closes every terminal (sign-out) and stops the service. */
    fun closeAll() {
        controllers.values.forEach { it.close() }
        controllers.clear()
        RemoteTerminalForegroundService.stop(context)
    }
}
