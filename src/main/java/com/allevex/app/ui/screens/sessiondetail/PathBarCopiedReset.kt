/*
 * Waits 1100 ms, then sets the path bar copied state back to false.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun resetPathBarCopied(copied: MutableState<Boolean>) {
    delay(1100)
    copied.value = false
}
