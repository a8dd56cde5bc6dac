package com.allevex.app.feature.sessions

import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

private fun isWindows(os: String?) = os?.lowercase()?.startsWith("win") == true

/** Comparison key of a workspace path: one separator style, no trailing separator; case-insensitive on Windows. */
fun workspacePathKey(path: String, os: String?): String {
    val key = path.trim().replace('\\', '/').trimEnd('/').ifEmpty { "/" }
    return if (isWindows(os)) key.lowercase() else key
}

/** Last segment of a path: the default project name of a folder. */
fun workspaceProjectName(path: String): String =
    path.replace('\\', '/').trimEnd('/').substringAfterLast('/').ifEmpty { path }

/** Parent folder of a path, or null at the root. */
fun workspaceParentPath(path: String): String? {
    val trimmed = path.replace('\\', '/').trimEnd('/')
    if (trimmed.isEmpty() || !trimmed.contains('/')) return null
    return trimmed.substringBeforeLast('/').ifEmpty { "/" }
}

fun workspaceProject(projects: List<AgentProject>, connectorId: String, path: String, targetOs: String?): AgentProject? =
    projects.firstOrNull { it.connectorId == connectorId && workspacePathKey(it.workspacePath, targetOs) == workspacePathKey(path, targetOs) }

/** This device's recent workspace folders (sessions newest first, then projects), one per key, without the home folder. */
fun recentWorkspacePaths(connectorId: String?, os: String?, homePath: String?, sessions: List<AgentSession>, projects: List<AgentProject>): List<String> =
    (sessions.filter { it.connectorId == connectorId }.sortedByDescending { it.sortKey }.mapNotNull { it.cwd } +
        projects.filter { it.connectorId == connectorId }.map { it.workspacePath })
        .filter { it.isNotBlank() && (homePath == null || workspacePathKey(it, os) != workspacePathKey(homePath, os)) }
        .distinctBy { workspacePathKey(it, os) }
