/*
 * Stores the same four inputs as DismissRequestOne and passes them to requestDismiss in the same
 * order every time it is invoked.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.MutableState

internal class DismissRequestTwo(
    private val changed: Boolean,
    private val onDismiss: () -> Unit,
    private val saving: MutableState<Boolean>,
    private val confirmDiscard: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() = requestDismiss(changed, onDismiss, saving, confirmDiscard)
}
