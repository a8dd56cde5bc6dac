/*
 * Bridges an OkHttp WebSocket to a coroutine channel, so a consumer reads frames as a stream.
 */
package com.allevex.app.feature.realtime

import kotlinx.coroutines.channels.Channel
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Puts each text frame into [incoming]; closing or failing the socket closes the channel. */
class ChannelWebSocketListener(private val incoming: Channel<String>, private val onOpen: () -> Unit) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) = onOpen()

    override fun onMessage(webSocket: WebSocket, text: String) {
        // trySend does not block the OkHttp thread. A frame the channel cannot take is not
        // delivered.
        incoming.trySend(text)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        incoming.close()
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // Closing with the cause makes the consumer's receive throw it.
        incoming.close(t)
    }
}
