package com.allevex.app.ui.screens.terminal

import androidx.compose.runtime.Composable
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.navigation.AppDestination

// Declaration NavHost names; the [terminal] issue fills it.
@Composable
fun TerminalScreen(
    navigate: (AppDestination) -> Unit,
    sessionsState: SessionsState,
    remoteTerminalPool: RemoteTerminalPool,
    onOpenSetup: () -> Unit,
) {
}
