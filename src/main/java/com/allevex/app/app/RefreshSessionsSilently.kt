/*
 * Refreshes sessions without forcing the request and without keeping it marked as in flight.
 */
package com.allevex.app.app

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState

suspend fun refreshSessionsSilently(
    sessionsController: SessionsController,
    sessionsState: MutableState<SessionsState>,
    isRefreshingSessions: MutableState<Boolean>,
    projectsRequestVersion: MutableState<Long>
) {
    // Differs from the call in refreshProjectSidebar only by force = false.
    refreshSessions(
        controller = sessionsController,
        sessionsState = sessionsState,
        isRefreshingSessions = isRefreshingSessions,
        projectsRequestVersion = projectsRequestVersion,
        keepRequestInFlight = false,
        force = false
    )
}
