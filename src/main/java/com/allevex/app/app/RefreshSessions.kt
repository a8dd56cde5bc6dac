/*
 * Three loaders keep the sessions screen's Compose state in step with SessionsController, and all
 * of them write into the shared sessionsState. refreshSessions replaces the whole dashboard. It
 * uses isRefreshingSessions as a busy flag and projectsRequestVersion as a counter so that stale
 * project lists are not applied. loadProjectSessions fetches one project's active or archived list
 * in the background. Those loads are tracked per key, limited by a semaphore, and dropped if the
 * login changed meanwhile. loadMoreSessions follows the stored cursors to append pages, and the
 * controller calls pass along the devices already held in state.
 */
package com.allevex.app.app

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.sessions.ProjectSessionLoadKey
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.sessions.replacedByDashboardSnapshot
import com.allevex.app.feature.sessions.withAppendedPage
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Loads devices, sessions and projects. keepRequestInFlight skips the call while another refresh
 * runs, unless forced; markProjects takes a new projects version, and projects from a request a
 * newer one overtook are not applied.
 */
internal suspend fun refreshSessions(
    controller: SessionsController,
    sessionsState: MutableState<SessionsState>,
    isRefreshingSessions: MutableState<Boolean>,
    projectsRequestVersion: MutableState<Long>,
    markProjects: Boolean = true,
    showLoading: Boolean = true,
    keepRequestInFlight: Boolean = true,
    force: Boolean = false,
) {
    // A duplicate refresh returns before touching any state. For example, a pull-to-refresh that
    // arrives while a refresh is still running does nothing unless force is set.
    if (keepRequestInFlight && !force && isRefreshingSessions.value) return
    isRefreshingSessions.value = true
    if (showLoading) sessionsState.value = sessionsState.value.copy(isLoading = true, errorMessage = null)
    // For example, the counter goes from 4 to 5 and this call keeps 5. If a later marking call
    // raises it to 6 before this load returns, the check below sees 6 != 5 and keeps the current
    // projects. A call that does not mark keeps the current value, so any marking call made
    // meanwhile also makes its projects stale.
    if (markProjects || force) projectsRequestVersion.value += 1
    val version = projectsRequestVersion.value
    controller.loadDashboard()
        .onSuccess { loaded ->
            val current = sessionsState.value
            // Only the projects list is guarded by the version; devices and sessions from the
            // snapshot are always applied.
            val projects = if (projectsRequestVersion.value == version) loaded.projects else current.projects
            sessionsState.value = current.replacedByDashboardSnapshot(loaded.copy(projects = projects))
        }
        .onFailure { sessionsState.value = sessionsState.value.copy(isLoading = false, errorMessage = it.message) }
    // This line runs after either branch, because loadDashboard reports failure as a Result rather
    // than throwing.
    isRefreshingSessions.value = false
}

/** Loads one project's sessions of [statusFilter] into projectSessionsById; a result for a login that changed meanwhile is dropped. */
fun loadProjectSessions(
    sessionStore: AuthSessionStore,
    scope: CoroutineScope,
    loadingProjectRequests: MutableState<Set<ProjectSessionLoadKey>>,
    projectSessionsLoadedAt: MutableState<Map<ProjectSessionLoadKey, Long>>,
    projectSessionErrors: MutableState<Map<ProjectSessionLoadKey, String>>,
    projectLoadSlots: Semaphore,
    sessionsController: SessionsController,
    sessionsState: MutableState<SessionsState>,
    projectSessionsById: MutableState<Map<String, List<AgentSession>>>,
    projectId: String,
    statusFilter: ProjectSessionStatusFilter = ProjectSessionStatusFilter.Active,
) {
    // Every filter other than Archived maps to archived = false. A project's active and archived
    // lists therefore have separate keys and can load side by side.
    val key = ProjectSessionLoadKey(projectId, archived = statusFilter == ProjectSessionStatusFilter.Archived)
    if (key in loadingProjectRequests.value) return
    // The key is marked before the launch, so a second call made before the coroutine starts is
    // still skipped.
    loadingProjectRequests.value += key
    // This snapshot of server URL and token is compared after the load to detect a sign-out or
    // account switch.
    val login = sessionStore.readServerUrl() to sessionStore.readAccessToken()
    scope.launch {
        // The semaphore's permit count caps how many project loads run at once. The devices are
        // read only once a permit is held.
        val result = projectLoadSlots.withPermit {
            sessionsController.listProjectSessions(projectId, statusFilter, sessionsState.value.devices)
        }
        // The key is freed before the login check, so a dropped result does not block later loads
        // of the same key.
        loadingProjectRequests.value -= key
        if (login != sessionStore.readServerUrl() to sessionStore.readAccessToken()) return@launch
        result.onSuccess { sessions ->
            val others = projectSessionsById.value[projectId].orEmpty().filter { it.archived != key.archived }
            projectSessionsById.value += projectId to (others + sessions)
            projectSessionsLoadedAt.value += key to System.currentTimeMillis()
            projectSessionErrors.value -= key
        }.onFailure { projectSessionErrors.value += key to (it.message ?: "") }
    }
}

/** Appends the next page of the active or archived list; the archived list's first page loads on first call. */
internal suspend fun loadMoreSessions(
    controller: SessionsController,
    sessionsState: MutableState<SessionsState>,
    archived: Boolean,
) {
    val state = sessionsState.value
    val cursor = if (archived) state.archivedCursor else state.activeCursor
    // A null cursor means the list is finished, except for an archived list that has never loaded;
    // that case fetches its first page with a null cursor.
    if (cursor == null && (!archived || state.archivedLoaded)) return
    controller.loadMoreSessions(archived, cursor, state.devices)
        .onSuccess { sessionsState.value = sessionsState.value.withAppendedPage(it, archived) }
        .onFailure { sessionsState.value = sessionsState.value.copy(errorMessage = it.message) }
}
