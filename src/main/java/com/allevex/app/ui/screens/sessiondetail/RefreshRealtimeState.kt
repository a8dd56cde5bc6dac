/*
 * Refreshes a session's live runtime data in three steps: read the state on the main dispatcher,
 * fetch through the controller, then merge on main. The result is dropped if the ids differ, the
 * app is hidden, or the realtime controller rejects the connection and refresh generations.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.realtime.SessionRealtimeController
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshRealtimeState(
    sessionId: String,
    id: String,
    controller: SessionDetailController,
    appVisible: MutableState<Boolean>,
    stateRef: MutableState<SessionDetailState>,
    realtimeController: SessionRealtimeController,
    connectionGeneration: Long,
    refreshGeneration: Long,
) {
    if (sessionId != id || !appVisible.value) {
        return
    }
    // Captures the state this request starts from; the merge later receives it again as the base
    // of the refresh.
    val requestState = withContext(Dispatchers.Main.immediate) {
        stateRef.value
    }
    // Runs on the caller's dispatcher, not main, so the state may change while this is in flight.
    val refreshed = controller.refreshRuntimeLiveDomains(id, requestState)
    withContext(Dispatchers.Main.immediate) {
        // Only apply the result if this refresh has not been superseded meanwhile.
        if (sessionId == id &&
            appVisible.value &&
            realtimeController.isCurrentRuntimeRefresh(connectionGeneration, refreshGeneration)
        ) {
            // Merges into the latest state rather than requestState, so changes made during the
            // fetch are visible to the merge.
            val latest = stateRef.value
            stateRef.value = controller.mergeRuntimeLiveState(latest, requestState, refreshed)
        }
    }
}
