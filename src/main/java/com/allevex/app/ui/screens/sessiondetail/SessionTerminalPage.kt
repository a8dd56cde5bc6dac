package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.model.AgentSession
import com.allevex.app.ui.screens.terminal.RemoteTerminalPane

/** The session's terminal page: a shell in the session's folder, kept by the pool when left. */
@Composable
fun SessionTerminalPage(session: AgentSession, remoteTerminalPool: RemoteTerminalPool, onTerminalVerticalDragChange: (Boolean) -> Unit) {
    RemoteTerminalPane(remember(session.id) { remoteTerminalPool.controller(session.connectorId, session.cwd) }, onTerminalVerticalDragChange)
}
