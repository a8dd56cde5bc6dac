package com.allevex.app.feature.sessions

import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

// Declarations the app shell names; the [home] and [new-session] issues replace this file.
class SessionsController {
    suspend fun markSessionRead(id: String, existingDevices: List<AgentDevice>): Result<AgentSession> = TODO("home")
    suspend fun renameSession(id: String, title: String?): Result<AgentSession> = TODO("home")
    suspend fun setSessionPinned(id: String, pinned: Boolean): Result<AgentSession> = TODO("home")
    suspend fun setSessionArchived(id: String, archived: Boolean): Result<AgentSession> = TODO("home")
    suspend fun listProjects(): Result<List<AgentProject>> = TODO("home")
    suspend fun listArchivedSessions(projectId: String?, cursor: String?, existingDevices: List<AgentDevice>): Result<SessionPageAppend> = TODO("home")
    suspend fun restoreProject(projectId: String): Result<List<AgentSession>> = TODO("home")
    suspend fun updateProject(projectId: String, name: String?, pinned: Boolean?): Result<AgentProject> = TODO("home")
    suspend fun archiveProjectSessions(projectId: String): Result<List<AgentSession>> = TODO("home")
    suspend fun createProject(connectorId: String, workspacePath: String, name: String?): Result<AgentProject> = TODO("new-session")
    suspend fun bulkSetSessionsArchived(ids: List<String>, archived: Boolean, existingDevices: List<AgentDevice>): Result<SessionBatchUpdate> = TODO("home")
    suspend fun archiveAllDeviceSessions(connectorId: String, archived: Boolean, scope: String?): Result<List<AgentSession>> = TODO("devices")
    suspend fun createSession(draft: NewSessionCreateDraft): NewSessionCreateOutcome = TODO("new-session")
    suspend fun listDirectory(connectorId: String, path: String?, repositoryPath: String): Result<NewSessionDirectory> = TODO("new-session")
    suspend fun loadRuntimeCapabilities(connectorId: String, runtimeId: String): Result<NewSessionRuntimeCapabilities> = TODO("new-session")
    suspend fun prepareRuntimeWorkspace(connectorId: String, runtimeId: String, workspacePath: String): Result<PreparedRuntimeWorkspace> = TODO("new-session")
    suspend fun loadModelCatalog(connectorId: String, runtimeId: String): Result<NewSessionModelCatalog> = TODO("new-session")
    suspend fun loadPermissionCatalog(connectorId: String, runtimeId: String): Result<NewSessionPermissionCatalog> = TODO("new-session")
}

enum class ProjectSessionStatusFilter { Active, Archived }

class SessionPageAppend
class NewSessionCreateDraft
class NewSessionCreateOutcome
class NewSessionDirectory
class NewSessionRuntimeCapabilities
class NewSessionPermissionCatalog
class NewSessionModelCatalog
class NewSessionSelections
class PreparedRuntimeWorkspace

class NewSessionDraft {
    fun previewSession(): AgentSession? = TODO("new-session")
}

class SessionRequestStart(val generation: Long)

fun SessionsState.withPatchedSession(session: AgentSession, generation: Long): SessionsState = TODO("home")

fun AgentProject.projectHasActiveSessions(sessions: Collection<AgentSession>): Boolean = TODO("home")

/** API session to the model; the device list resolves nothing the model keeps yet. */
fun com.allevex.app.api.RemoteSession.toAgentSession(devicesById: Map<String, AgentDevice>): AgentSession = AgentSession(
    id = id, title = title, projectId = projectId, connectorId = connectorId, runtime = runtime, status = status, pinned = pinned,
    archived = archived, archivedAt = archivedAt, sortKey = lastActivityAt ?: updatedAt, cwd = cwd, unread = unread,
    pendingApproval = status == "waiting_approval",
)
