package com.allevex.app.model

/** One agent conversation on a device; sortKey is the ISO instant the lists order by. */
data class AgentSession(
    val id: String,
    val title: String,
    val projectId: String?,
    val connectorId: String,
    val runtime: String?,
    val status: String,
    val pinned: Boolean,
    val archived: Boolean,
    val archivedAt: String?,
    val sortKey: String,
    val cwd: String?,
    val unread: Boolean = false,
    val pendingApproval: Boolean = false,
)
