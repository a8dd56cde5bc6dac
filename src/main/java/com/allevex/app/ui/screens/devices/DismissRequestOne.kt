/*
 * Zero-argument callback that stores changed, onDismiss and two shared states, and hands all four
 * to requestDismiss on each call.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.MutableState

internal class DismissRequestOne(
    private val changed: Boolean,
    private val onDismiss: () -> Unit,
    private val saving: MutableState<Boolean>,
    private val confirmDiscard: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() = requestDismiss(changed, onDismiss, saving, confirmDiscard)
}
