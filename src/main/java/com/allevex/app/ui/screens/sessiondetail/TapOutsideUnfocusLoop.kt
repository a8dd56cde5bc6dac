/*
 * Watches pointer events and clears focus, hiding the keyboard, when a new press lands above the
 * composer.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.platform.SoftwareKeyboardController

internal suspend fun AwaitPointerEventScope.tapOutsideUnfocusLoop(
    imeBottomPx: Int,
    composerHeightPx: MutableState<Int>,
    focusManager: FocusManager,
    keyboard: SoftwareKeyboardController?,
) {
    while (true) {
        // The Initial pass sees events before child elements, and nothing here consumes them, so
        // taps still reach their targets.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // Only a pointer that went down in this event counts, so moves and releases are ignored.
        val down = event.changes.firstOrNull { it.pressed && !it.previousPressed }
        if (down != null && composerHeightPx.value > 0) {
            // Example: height 2000, composer 150 and IME 800 give top 1050, so a press at y 1000
            // unfocuses.
            val composerTop = size.height - composerHeightPx.value - imeBottomPx
            if (down.position.y < composerTop) {
                unfocusComposer(focusManager, keyboard)
            }
        }
    }
}
