/*
 * Passes a session change to applySessionChange on the main dispatcher, running at once without
 * redispatch if the caller is already on the main thread.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.SessionDetailState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun onSessionIdChanged(
    sessionId: String,
    id: String,
    stateRef: MutableState<SessionDetailState>,
    injected: String,
) {
    withContext(Dispatchers.Main.immediate) {
        applySessionChange(sessionId, id, injected, stateRef)
    }
}
