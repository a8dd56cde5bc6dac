/*
 * Runs the supplied suspending reconnect action directly and adds nothing of its own.
 */
package com.allevex.app.ui.screens.sessiondetail

internal suspend fun reconnectTerminalStatus(
    onReconnect: suspend () -> Unit,
) = onReconnect()
