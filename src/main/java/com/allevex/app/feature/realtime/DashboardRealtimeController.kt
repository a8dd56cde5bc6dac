/*
 * Holds one dashboard WebSocket open in a loop. Each pass fetches a ticket, opens the stream and
 * hands each parsed snapshot to the caller. When the stream ends or fails, it waits out a backoff
 * before trying again. requestImmediateReconnect may be called from another thread; it cancels the
 * current socket and wakes the wait.
 */
package com.allevex.app.feature.realtime

import com.allevex.app.api.ApiClient
import com.allevex.app.api.RemoteDashboardSnapshot
import com.allevex.app.api.SessionsApi
import com.allevex.app.api.toRemoteDashboardSnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.WebSocket
import org.json.JSONObject

/**
 * Builds the listener that feeds frames into incoming; onOpen defaults to doing nothing.
 */
fun channelListener(incoming: Channel<String>, onOpen: () -> Unit = {}) = ChannelWebSocketListener(incoming, onOpen)

/**
 * Keeps the dashboard WebSocket open for one login: each frame carries a whole snapshot. After a
 * drop it reconnects with [reconnectDelayMillis], or at once after [requestImmediateReconnect].
 */
class DashboardRealtimeController(
    private val api: SessionsApi = SessionsApi(),
    private val client: ApiClient = ApiClient(),
) {
    @Volatile private var socket: WebSocket? = null
    private val wake = Channel<Unit>(Channel.CONFLATED)

    fun requestImmediateReconnect() {
        // The wake channel is conflated, so several requests made before the wait leave just one
        // pending wake.
        wake.trySend(Unit)
        socket?.cancel()
    }

    /** Runs until cancelled; onConnected follows the first frame of each connection. */
    suspend fun run(
        serverUrl: String,
        accessToken: String,
        onConnected: suspend (serverUrl: String, accessToken: String) -> Unit,
        onSnapshot: (serverUrl: String, accessToken: String, snapshot: RemoteDashboardSnapshot) -> Unit,
    ) {
        // Counts consecutive failed connections; it goes back to zero only once a snapshot
        // arrives.
        var attempt = 0
        while (true) {
            val incoming = Channel<String>(Channel.UNLIMITED)
            // Any failure while fetching the ticket or opening the socket yields null, which skips
            // the read loop and goes straight to the backoff wait.
            val opened = runCatching {
                val ticket = withContext(Dispatchers.IO) { api.createRealtimeTicket(serverUrl, accessToken, "dashboard") }
                client.openWebSocket(api.dashboardStreamUrl(serverUrl, ticket.ticket), null, channelListener(incoming))
            }.getOrNull()
            socket = opened
            try {
                var first = true
                while (opened != null) {
                    val text = receiveMessage(incoming) ?: break
                    // A frame that isn't JSON or lacks a snapshot is skipped, and the connection
                    // stays up.
                    val snapshot = runCatching { JSONObject(text).getJSONObject("snapshot").toRemoteDashboardSnapshot() }.getOrNull() ?: continue
                    onSnapshot(serverUrl, accessToken, snapshot)
                    if (first) {
                        first = false
                        attempt = 0
                        onConnected(serverUrl, accessToken)
                    }
                }
            } finally {
                opened?.cancel()
            }
            // attempt++ passes the old value, so after a first failure the wait is 1000 to 1250
            // ms; a wake cuts it short.
            withTimeoutOrNull(reconnectDelayMillis(attempt++)) { wake.receive() }
        }
    }
}
