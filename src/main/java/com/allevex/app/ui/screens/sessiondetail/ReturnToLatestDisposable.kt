/*
 * On dispose, cancels whatever Job the shared state holds at that moment; if it holds null,
 * nothing happens.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class ReturnToLatestDisposable(
    private val returnToLatestJob: MutableState<Job?>,
) : DisposableEffectResult {
    public override fun dispose() {
        this.returnToLatestJob.value?.cancel()
    }
}
