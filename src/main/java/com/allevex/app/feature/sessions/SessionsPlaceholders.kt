package com.allevex.app.feature.sessions

import com.allevex.app.api.SessionsApi
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Declarations the app shell names; the [home] and [new-session] issues replace this file.
class SessionsController(private val sessionStore: AuthSessionStore) {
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
    suspend fun archiveAllDeviceSessions(connectorId: String, archived: Boolean, scope: String?): Result<List<AgentSession>> =
        withContext(Dispatchers.IO) {
            runCatching {
                SessionsApi().setDeviceSessionsArchived(sessionStore.readServerUrl(), sessionStore.readAccessToken(), connectorId, archived, scope)
                    .map { AgentSession(it.id, it.title, it.projectId, it.connectorId, it.runtime, it.status, it.pinned, it.archived, it.archivedAt, it.lastActivityAt ?: it.updatedAt, it.cwd, it.unread) }
            }
        }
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
class PreparedRuntimeWorkspace

class NewSessionDraft {
    fun previewSession(): AgentSession? = TODO("new-session")
}

class SessionRequestStart(val generation: Long)

fun SessionsState.withPatchedSession(session: AgentSession, generation: Long): SessionsState = TODO("home")

fun AgentProject.projectHasActiveSessions(sessions: Collection<AgentSession>): Boolean = TODO("home")

class NewSessionDraftInvalid(val reason: Reason, val argument: Any? = null) : IllegalStateException() {
    enum class Reason {
        ConnectorRequired, WorkspaceRequired, RuntimeTypeInvalid, RuntimeInstanceInvalid, ContentRequired, ClientMessageMissing,
        ImageInputUnsupported, AttachmentLimit, AttachmentNameMissing, AttachmentEmpty, AttachmentTooLarge,
    }
}
