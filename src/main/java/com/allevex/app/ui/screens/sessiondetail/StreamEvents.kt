/*
 * Merges a batch of realtime session events into the detail state through the controller, then
 * reports what changed. The merge runs on the main dispatcher. The old and new states are compared
 * to decide two things: whether to ask the timeline to follow its newest item, and whether to pass
 * an updated session to the change callback.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.allevex.app.api.RemoteSessionEventEnvelope
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyStreamEvents(sessionId: String, id: String, appVisible: MutableState<Boolean>, controller: SessionDetailController, stateHolder: MutableState<SessionDetailState>, currentDevices: State<List<AgentDevice>>, streamLatestRequest: MutableState<Int>, currentOnSessionChanged: State<(AgentSession) -> Unit>, events: List<RemoteSessionEventEnvelope>,
) {
  // Events for another session or while the app is hidden are dropped.
  if (sessionId != id || !appVisible.value) return
  withContext(Dispatchers.Main.immediate) {
    // The snapshot is taken before the write so the comparisons below can see both the old and the
    // new state.
    val previousState = stateHolder.value
    stateHolder.value = controller.applyRealtimeEvents(stateHolder.value, events, currentDevices.value)
    val shouldFollowLatest = latestTimelineItemChanged(previousState.messages, stateHolder.value.messages) || previousState.notices != stateHolder.value.notices
    // Incrementing gives each follow request a new value, for example 3 becomes 4, even when the
    // previous request looked the same.
    if (shouldFollowLatest) streamLatestRequest.value += 1
    // If the session became null, the callback is not called.
    if (stateHolder.value.session != previousState.session) stateHolder.value.session?.let { currentOnSessionChanged.value.invoke(it) }
  }
}
