/*
 * Supplies the pointer-input handler that runs the tap-outside unfocus loop on this screen. Its
 * invoke opens one pointer event scope and hands over the keyboard inset, the live composer height
 * state, the focus manager and the optional keyboard controller.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController

// Unfocus when the user presses above the composer, without consuming the event.
internal class TapOutsideUnfocusHandler(
    private val imeBottomPx: Int,
    private val composerHeightPx: MutableState<Int>,
    private val focusManager: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The loop never returns, so this scope stays open until the pointer input coroutine is
        // cancelled.
        awaitPointerEventScope {
            tapOutsideUnfocusLoop(
                imeBottomPx = imeBottomPx,
                composerHeightPx = composerHeightPx,
                focusManager = focusManager,
                keyboard = keyboard,
            )
        }
    }
}
