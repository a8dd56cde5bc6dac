package com.allevex.app.feature.sessions

import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

/** What the home lists show: devices, active and archived sessions, and projects. */
data class SessionsState(
    val devices: List<AgentDevice> = emptyList(),
    val sessions: List<AgentSession> = emptyList(),
    val archivedSessions: List<AgentSession> = emptyList(),
    val projects: List<AgentProject> = emptyList(),
    val hasLoaded: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val generation: Long = 0L,
    val activeCursor: String? = null,
    val archivedCursor: String? = null,
    val archivedLoaded: Boolean = false,
)
