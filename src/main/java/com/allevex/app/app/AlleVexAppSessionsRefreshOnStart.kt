/*
 * Runs one sessions refresh at startup, with markProjects and showLoading both false, and leaves
 * all the work to refreshSessions.
 */
package com.allevex.app.app

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState

internal suspend fun refreshSessionsOnStart(
    controller: SessionsController,
    sessionsState: MutableState<SessionsState>,
    isRefreshingSessions: MutableState<Boolean>,
    projectsRequestVersion: MutableState<Long>,
) {
    // Unlike refreshSessionsIfNotLoaded, this runs no URL, token or hasLoaded check, so the
    // refresh always runs.
    refreshSessions(
        controller = controller,
        sessionsState = sessionsState,
        isRefreshingSessions = isRefreshingSessions,
        projectsRequestVersion = projectsRequestVersion,
        markProjects = false,
        showLoading = false,
    )
}
