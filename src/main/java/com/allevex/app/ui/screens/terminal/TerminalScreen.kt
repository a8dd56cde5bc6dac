package com.allevex.app.ui.screens.terminal

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.allevex.app.R
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.terminal.RemoteTerminalController
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.feature.terminal.RemoteTerminalStatus
import com.allevex.app.feature.terminal.TerminalShortcut
import com.allevex.app.navigation.AppDestination
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.screens.files.DeviceScreenFrame
import com.allevex.app.ui.screens.sessiondetail.TerminalControllerDispose
import com.allevex.app.ui.screens.sessiondetail.TerminalVerticalDragDispose
import com.allevex.app.ui.screens.sessiondetail.TerminalViewDispose
import com.allevex.app.ui.screens.sessiondetail.clearTerminal
import com.allevex.app.ui.screens.sessiondetail.reconnectTerminalStatus
import com.termux.view.RemoteTerminalView
import kotlinx.coroutines.launch

/** A shell on a paired device: pick a device, then its terminal from the pool. */
@Composable
fun TerminalScreen(
    navigate: (AppDestination) -> Unit,
    sessionsState: SessionsState,
    remoteTerminalPool: RemoteTerminalPool,
    onOpenSetup: () -> Unit,
) {
    DeviceScreenFrame(
        sessionsState.devices, R.string.terminal_pair_first, R.string.terminal_all_devices_offline, R.string.files_device_offline,
        onBack = { navigate(AppDestination.Sessions) }, onOpenSetup = onOpenSetup,
    ) { device -> RemoteTerminalPane(remember(device.id) { remoteTerminalPool.controller(device.id, null) }) }
}

/** A terminal: status line with reconnect and clear, the terminal view, and the shortcut bar. */
@Composable
internal fun RemoteTerminalPane(controller: RemoteTerminalController, onTerminalVerticalDragChange: (Boolean) -> Unit = {}) {
    val colors = LocalAAColors.current
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val state by controller.state.collectAsState()
    val modifiers by controller.modifiers.collectAsState()
    var copyMode by remember { mutableStateOf(false) }
    val view = remember { RemoteTerminalView(context, null) }
    DisposableEffect(controller, view) {
        val redraw = { view.onScreenUpdated() }
        controller.onRedraw = redraw
        view.setTerminalViewClient(RemoteTerminalClient(view, controller, { copyMode = it }, onTerminalVerticalDragChange))
        view.attachSession(controller)
        TerminalViewDispose(controller, redraw, view)
    }
    DisposableEffect(controller) { TerminalControllerDispose(controller) }
    DisposableEffect(Unit) { TerminalVerticalDragDispose(onTerminalVerticalDragChange) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 12.dp)) {
            val status = when (state.status) {
                RemoteTerminalStatus.Idle, RemoteTerminalStatus.Connecting -> R.string.files_terminal_connecting
                RemoteTerminalStatus.Open -> R.string.common_terminal
                RemoteTerminalStatus.Closed -> R.string.files_terminal_disconnected
                RemoteTerminalStatus.Exited -> R.string.files_terminal_exited
                RemoteTerminalStatus.Error -> R.string.files_terminal_error
            }
            Text(listOfNotNull(stringResource(status), state.message).joinToString(": "), Modifier.weight(1f).padding(top = 12.dp), color = colors.muted)
            if (copyMode) {
                TextButton(onClick = { view.selectedText?.let { clipboard.setText(AnnotatedString(it)) }; view.stopTextSelectionMode() }) {
                    Text(stringResource(R.string.common_copy))
                }
            }
            if (state.status != RemoteTerminalStatus.Open && state.status != RemoteTerminalStatus.Connecting) {
                TextButton(onClick = { scope.launch { reconnectTerminalStatus(controller::reconnect) } }) { Text(stringResource(R.string.common_retry)) }
            }
            TextButton(onClick = { scope.launch { clearTerminal(controller::clear) } }) { Text(stringResource(R.string.files_terminal_clear)) }
        }
        AndroidView({ view }, Modifier.weight(1f).fillMaxWidth().background(Color(0xFF09090B)))
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            TerminalShortcut.entries.forEach {
                val active = (it == TerminalShortcut.Ctrl && modifiers.ctrl) || (it == TerminalShortcut.Alt && modifiers.alt)
                TextButton(onClick = { controller.send(it) }) {
                    Text(it.label, color = if (active) colors.primaryAction else colors.ink, fontSize = 13.sp)
                }
            }
        }
    }
}
