/*
 * Serves as a DisposableEffect result: when the effect leaves composition or restarts, it detaches
 * the terminal controller.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.DisposableEffectResult
import com.allevex.app.feature.terminal.RemoteTerminalController

internal class TerminalControllerDispose(
    private val terminalController: RemoteTerminalController,
) : DisposableEffectResult {
    override fun dispose() {
        terminalController.detach()
    }
}
