/*
 * When its DisposableEffect is disposed, it passes false to the callback to report that the
 * vertical drag has ended.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.DisposableEffectResult

internal class TerminalVerticalDragDispose(
    private val onTerminalVerticalDragChange: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onTerminalVerticalDragChange(false)
    }
}
