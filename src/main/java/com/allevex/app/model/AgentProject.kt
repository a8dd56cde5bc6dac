package com.allevex.app.model

/** A workspace folder on one device, grouping its sessions. */
data class AgentProject(
    val id: String,
    val userId: String,
    val connectorId: String,
    val name: String,
    val workspacePath: String,
    val pinned: Boolean,
    val pinnedAt: String?,
    val activeSessionCount: Int,
    val lastActivityAt: String?,
    val createdAt: String,
    val updatedAt: String,
    val isManuallyCreated: Boolean,
    val sidebarSessionCounts: Map<String, Int>,
)
