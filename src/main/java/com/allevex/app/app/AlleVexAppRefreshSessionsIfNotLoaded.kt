/*
 * Loads sessions once for a realtime connection that is still current, returning early if the
 * stored server URL or token no longer matches or if sessions have already loaded.
 */
package com.allevex.app.app

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState

internal suspend fun refreshSessionsIfNotLoaded(
    sessionStore: AuthSessionStore,
    realtimeServerUrl: String,
    realtimeAccessToken: String,
    sessionsState: MutableState<SessionsState>,
    sessionsController: SessionsController,
    isRefreshingSessions: MutableState<Boolean>,
    projectsRequestVersion: MutableState<Long>,
) {
    // Both values must equal the ones this realtime connection was given; a mismatch in either
    // returns without touching any state.
    if (sessionStore.readServerUrl() != realtimeServerUrl || sessionStore.readAccessToken() != realtimeAccessToken) {
        return
    }
    if (sessionsState.value.hasLoaded) {
        return
    }
    // markProjects is true here, unlike refreshSessionsOnStart, which passes false; showLoading is
    // false in both.
    refreshSessions(
        controller = sessionsController,
        sessionsState = sessionsState,
        isRefreshingSessions = isRefreshingSessions,
        projectsRequestVersion = projectsRequestVersion,
        markProjects = true,
        showLoading = false,
    )
}
