/*
 * Stream URL and token from openTerminal, used to open the WebSocket.
 */
package com.allevex.app.feature.terminal

data class TerminalStreamConnection(
    val streamUrl: String,
    val authorizationToken: String,
)
