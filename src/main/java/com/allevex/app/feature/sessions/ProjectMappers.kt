/*
 * Maps a RemoteProject from the API to an AgentProject field by field, renaming manuallyCreated to
 * isManuallyCreated and passing other values through unchanged.
 */
package com.allevex.app.feature.sessions

import com.allevex.app.api.RemoteProject
import com.allevex.app.model.AgentProject

internal fun RemoteProject.toAgentProject() = AgentProject(
    id = id,
    userId = userId,
    connectorId = connectorId,
    name = name,
    workspacePath = workspacePath,
    pinned = pinned,
    pinnedAt = pinnedAt,
    activeSessionCount = activeSessionCount,
    lastActivityAt = lastActivityAt,
    createdAt = createdAt,
    updatedAt = updatedAt,
    isManuallyCreated = manuallyCreated,
    sidebarSessionCounts = sidebarSessionCounts
)
