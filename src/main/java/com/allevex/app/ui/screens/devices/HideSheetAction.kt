/*
 * Suspending action that ignores its CoroutineScope argument and only hides the SheetState it was
 * given.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

internal class HideSheetAction(
    private val sheetState: SheetState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = sheetState.hide()
}
