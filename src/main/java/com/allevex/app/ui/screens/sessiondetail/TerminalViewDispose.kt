/*
 * When its DisposableEffect is disposed, it unhooks this effect's redraw callback and releases the
 * terminal view's session.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.DisposableEffectResult
import com.allevex.app.feature.terminal.RemoteTerminalController
import com.termux.view.RemoteTerminalView

internal class TerminalViewDispose(
    private val terminalController: RemoteTerminalController,
    private val redraw: () -> Unit,
    private val terminalView: RemoteTerminalView,
) : DisposableEffectResult {
    override fun dispose() {
        // It clears onRedraw only if this effect's own callback is still installed, so a newer
        // effect's redraw stays in place.
        if (terminalController.onRedraw === redraw) {
            terminalController.onRedraw = null
        }
        terminalView.releaseSession()
    }
}
