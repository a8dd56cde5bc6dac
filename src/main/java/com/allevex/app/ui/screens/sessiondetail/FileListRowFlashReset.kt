/*
 * Waits 180 ms, then sets the row flash state back to false.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun resetFileListRowFlash(flash: MutableState<Boolean>) {
    delay(180)
    flash.value = false
}
