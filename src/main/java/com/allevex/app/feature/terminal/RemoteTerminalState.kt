/*
 * Terminal status plus an optional error or close message.
 */
package com.allevex.app.feature.terminal

data class RemoteTerminalState(
    val status: RemoteTerminalStatus = RemoteTerminalStatus.Idle,
    val message: String? = null,
)
