/*
 * Refreshes all session-detail domains together: meta, timeline, runtime, capabilities and notices
 * are requested concurrently, then each result is folded into a copy of the current state. The
 * results are awaited in a fixed order, so each fold sees the state left by the one before it,
 * whichever request finished first. A failed request changes only its own domain, clearing its
 * loading flag and recording the failure. The returned state is marked as loaded.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.feature.sessions.toAgentSession
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.math.max

internal suspend fun CoroutineScope.refreshDomainsState(
    controller: SessionDetailController,
    current: SessionDetailState,
    auth: SessionDetailController.ApiAuth,
    sessionId: String,
    devices: List<AgentDevice>,
): SessionDetailState {
    // All five requests start before the first await, so they run concurrently as children of the
    // receiver scope.
    val metaDeferred = async { requestMeta(controller, auth, sessionId) }
    val timelineDeferred = async {
        requestTimeline(controller, auth, sessionId, current)
    }
    val runtimeDeferred = async {
        requestRuntime(controller, auth, sessionId)
    }
    val capabilitiesDeferred = async {
        requestCapabilities(controller, auth, sessionId)
    }
    val noticesDeferred = async {
        requestNotices(controller, auth, sessionId)
    }

    var state = current
    // Devices are keyed by id so the remote session can be converted with a device lookup. On
    // failure the previous meta is kept and only its loading and error fields change.
    metaDeferred.await().fold(
        onSuccess = { remote ->
            state = applyMetaObservation(
                state,
                remote.session.toAgentSession(devices.associateBy { it.id }),
                remote.serverTime,
            )
        },
        onFailure = { error ->
            state = state.copy(
                meta = state.meta.copy(
                    isLoading = false,
                    errorMessage = controller.userMessage(error),
                )
            )
        },
    )
    // Optimistic messages are left out of the remote merge and put back by mergeOptimistic against
    // the full current list. completeSnapshot is false here, unlike notices. nextSeq never goes
    // backwards: current 40 and page 35 give 40 and cursor "seq:40".
    timelineDeferred.await().fold(
        onSuccess = { page ->
            val merged = mergeRemoteTimelineItems(
                currentOrderingItems = state.timeline.orderingItems,
                currentMessages = state.messages.filterNot { it.optimistic },
                incomingItems = page.items,
                completeSnapshot = false,
            )
            state = state.copy(
                timeline = state.timeline.copy(
                    messages = controller.mergeOptimistic(
                        sessionId = sessionId,
                        remote = merged.messages,
                        current = state.messages,
                        remoteOrderingItems = merged.orderingItems,
                    ),
                    orderingItems = merged.orderingItems,
                    nextSeq = max(state.timeline.nextSeq, page.nextSeq),
                    nextCursor = "seq:" + max(state.timeline.nextSeq, page.nextSeq),
                    isLoading = false,
                    errorMessage = null,
                ),
            )
        },
        onFailure = { error ->
            state = state.copy(
                timeline = state.timeline.copy(
                    isLoading = false,
                    errorMessage = controller.userMessage(error),
                )
            )
        },
    )
    // The runtime payload is converted using the response's serverTime before it is applied.
    runtimeDeferred.await().fold(
        onSuccess = { response ->
            state = applyRuntimeObservation(
                state = state,
                runtimeState = response.state.toSessionRuntimeState(response.serverTime),
            )
        },
        onFailure = { error ->
            state = state.copy(
                runtime = state.runtime.copy(
                    isLoading = false,
                    errorMessage = controller.userMessage(error),
                )
            )
        },
    )
    // A failure here goes through afterReadFailure rather than a plain error message, and
    // isLoading is forced to false on whatever that call returns.
    capabilitiesDeferred.await().fold(
        onSuccess = { response ->
            state = applyCapabilitiesObservation(
                state = state,
                capabilities = response.capabilitySet.toEffectiveCapabilities(
                    connectorId = response.connectorId,
                    serverTime = response.serverTime,
                ),
            )
        },
        onFailure = { error ->
            state = state.copy(
                capabilities = controller.afterReadFailure(state.capabilities, error).copy(
                    isLoading = false,
                ),
            )
        },
    )
    // Notices pass completeSnapshot true, so the response is treated as the full notice list.
    noticesDeferred.await().fold(
        onSuccess = { response ->
            state = applyNoticeObservation(
                state = state,
                notices = response.notices,
                serverTime = response.serverTime,
                completeSnapshot = true,
            )
        },
        onFailure = { error ->
            state = state.copy(
                notices = state.notices.copy(
                    isLoading = false,
                    errorMessage = controller.userMessage(error),
                ),
            )
        },
    )
    // hasLoaded is set even when every request failed, because each failure is already recorded in
    // its own domain.
    return state.copy(hasLoaded = true)
}
