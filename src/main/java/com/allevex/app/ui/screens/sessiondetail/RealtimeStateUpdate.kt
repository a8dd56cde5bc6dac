/*
 * Applies one realtime connection status report to the session detail state, shaped as a suspend
 * callable that takes a coroutine scope.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.SessionDetailState
import kotlinx.coroutines.CoroutineScope

internal class RealtimeStateUpdate(
    private val sessionId: String,
    private val id: String,
    private val connected: Boolean,
    private val recovering: Boolean,
    private val attempt: Int,
    private val error: String?,
    private val stateDelegate: MutableState<SessionDetailState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A report tagged with a different session id is dropped, so the state of this screen's
        // session stays unchanged.
        if (sessionId != id) return
        // Both the outer state and its realtime part are copied, so only the four connection
        // fields change while every other field keeps its current value.
        stateDelegate.value = stateDelegate.value.copy(
            realtime = stateDelegate.value.realtime.copy(
                realtimeConnected = connected,
                realtimeRecovering = recovering,
                recoveryAttempt = attempt,
                realtimeError = error,
            ),
        )
    }
}
