package com.allevex.app.app

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.sessions.ProjectSessionLoadKey
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore

// Declarations the app's refresh helpers call; the [home] issue replaces this file.
internal suspend fun refreshSessions(
    controller: SessionsController,
    sessionsState: MutableState<SessionsState>,
    isRefreshingSessions: MutableState<Boolean>,
    projectsRequestVersion: MutableState<Long>,
    markProjects: Boolean = true,
    showLoading: Boolean = true,
    keepRequestInFlight: Boolean = true,
    force: Boolean = false,
): Unit = TODO("home")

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
): Unit = TODO("home")

internal suspend fun loadMoreSessions(
    controller: SessionsController,
    sessionsState: MutableState<SessionsState>,
    archived: Boolean,
): Unit = TODO("home")
