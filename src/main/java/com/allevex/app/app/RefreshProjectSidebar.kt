/*
 * Refreshes the sidebar by first forcing a sessions refresh and then, only in "project" view mode,
 * starting new per-project session page loads. Pages are picked from two sources: projects with
 * active sessions among everything already loaded, and each page key that was loaded, failed or
 * still loading before the refresh. Load bookkeeping lives in the MutableState maps and set passed
 * in, and scope and projectLoadSlots are passed through to each load.
 */
package com.allevex.app.app

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.sessions.ProjectSessionLoadKey
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.sessions.projectHasActiveSessions
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore

suspend fun refreshProjectSidebar(
    sidebarViewMode: String,
    sessionsController: SessionsController,
    sessionsState: MutableState<SessionsState>,
    isRefreshingSessions: MutableState<Boolean>,
    projectsRequestVersion: MutableState<Long>,
    projectSessionsLoadedAt: MutableState<Map<ProjectSessionLoadKey, Long>>,
    projectSessionErrors: MutableState<Map<ProjectSessionLoadKey, String>>,
    loadingProjectRequests: MutableState<Set<ProjectSessionLoadKey>>,
    projectSessionsById: MutableState<Map<String, List<AgentSession>>>,
    sessionStore: AuthSessionStore,
    scope: CoroutineScope,
    projectLoadSlots: Semaphore
) {
    // Always force the projects request through; project pages are reloaded below.
    refreshSessions(
        controller = sessionsController,
        sessionsState = sessionsState,
        isRefreshingSessions = isRefreshingSessions,
        projectsRequestVersion = projectsRequestVersion,
        keepRequestInFlight = false,
        force = true
    )
    // Every project page that was loaded, failed or in flight gets requested again.
    val retryProjectRequests = projectSessionsLoadedAt.value.keys +
        projectSessionErrors.value.keys +
        loadingProjectRequests.value
    // Timestamps are cleared only after their keys were copied into retryProjectRequests; clearing
    // them earlier would drop loaded pages from the retry set.
    projectSessionsLoadedAt.value = emptyMap()
    // In any other mode, the refresh ends with the forced sessions request and the cleared
    // timestamps.
    if (sidebarViewMode == "project") {
        // Sessions from per-project pages, the main list and the archived list are pooled so
        // activity is judged across all of them.
        val loadedProjectSessions = projectSessionsById.value.values.flatten() +
            sessionsState.value.sessions +
            sessionsState.value.archivedSessions
        // associateBy keeps the last entry per id, so a session found in several sources counts
        // once, and an archived copy wins because archivedSessions comes last.
        val loadedSessionsById = loadedProjectSessions.associateBy { it.id }.values
        sessionsState.value.projects
            .filter { project -> project.projectHasActiveSessions(loadedSessionsById) }
            .forEach { project ->
                loadProjectSessions(
                    sessionStore = sessionStore,
                    scope = scope,
                    loadingProjectRequests = loadingProjectRequests,
                    projectSessionsLoadedAt = projectSessionsLoadedAt,
                    projectSessionErrors = projectSessionErrors,
                    projectLoadSlots = projectLoadSlots,
                    sessionsController = sessionsController,
                    sessionsState = sessionsState,
                    projectSessionsById = projectSessionsById,
                    projectId = project.id
                )
            }
        // Keys for projects no longer in the projects list are skipped; the combined keys form a
        // Set, so a key found in several sources is retried once.
        retryProjectRequests.filter { key ->
            sessionsState.value.projects.any { project -> project.id == key.projectId }
        }.forEach { key ->
            loadProjectSessions(
                sessionStore = sessionStore,
                scope = scope,
                loadingProjectRequests = loadingProjectRequests,
                projectSessionsLoadedAt = projectSessionsLoadedAt,
                projectSessionErrors = projectSessionErrors,
                projectLoadSlots = projectLoadSlots,
                sessionsController = sessionsController,
                sessionsState = sessionsState,
                projectSessionsById = projectSessionsById,
                projectId = key.projectId,
                statusFilter = if (key.archived) {
                    // The key's archived flag picks the filter, so the archived and active pages
                    // of one project are retried separately.
                    ProjectSessionStatusFilter.Archived
                } else {
                    ProjectSessionStatusFilter.Active
                }
            )
        }
    }
}
