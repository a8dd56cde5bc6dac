/*
 * Replaces the sessions state with one built from a dashboard snapshot, after the controller
 * converts it, but only while the stored server URL and token still equal the ones the realtime
 * connection used.
 */
package com.allevex.app.app

import androidx.compose.runtime.MutableState
import com.allevex.app.api.RemoteDashboardSnapshot
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.sessions.replacedByDashboardSnapshot

internal fun replaceSessionsFromSnapshot(
    sessionStore: AuthSessionStore,
    realtimeServerUrl: String,
    realtimeAccessToken: String,
    sessionsController: SessionsController,
    snapshot: RemoteDashboardSnapshot,
    projectsRequestVersion: MutableState<Long>,
    sessionsState: MutableState<SessionsState>,
) {
    if (sessionStore.readServerUrl() != realtimeServerUrl || sessionStore.readAccessToken() != realtimeAccessToken) {
        return
    }
    // The counter is incremented just before the state is replaced, so the version and the
    // sessions change together; a stale snapshot returns before changing either.
    projectsRequestVersion.value += 1
    sessionsState.value = sessionsState.value.replacedByDashboardSnapshot(
        sessionsController.dashboardSnapshotState(snapshot),
    )
}
