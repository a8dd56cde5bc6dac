/*
 * Zero-argument callback that stores six values, including the sheet state and coroutine scope,
 * and passes them unchanged to sheetLambda51 on each call.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SheetLambda51(
    private val changed: Boolean,
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val confirmDiscard: MutableState<Boolean>,
    private val sheetState: SheetState,
    private val onDismiss: () -> Unit,
) : Function0<Unit> {
    /**
     * changed is fixed here, so a new instance is needed when it changes.
     */
    override fun invoke() = sheetLambda51(changed, scope, saving, confirmDiscard, sheetState, onDismiss)
}
