package com.allevex.app.feature.sessions

import com.allevex.app.api.RemoteDashboardSnapshot
import com.allevex.app.api.RemoteSession
import com.allevex.app.api.SessionsApi
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.devices.toAgentDevice
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sessions and projects of the signed-in account, read through [SessionsApi] with the stored login. */
class SessionsController(
    private val store: AuthSessionStore,
    private val api: SessionsApi = SessionsApi(),
) {
    private suspend fun <T> call(block: SessionsApi.(serverUrl: String, token: String) -> T): Result<T> =
        withContext(Dispatchers.IO) { runCatching { api.block(store.readServerUrl(), store.readAccessToken()) } }

    /** Devices, active sessions (first page) and projects, as a state to merge with [replacedByDashboardSnapshot]. */
    suspend fun loadDashboard(): Result<SessionsState> = call { s, t -> dashboardSnapshotState(getDashboard(s, t)) }

    fun dashboardSnapshotState(snapshot: RemoteDashboardSnapshot): SessionsState {
        val devices = snapshot.devices.map { it.toAgentDevice() }
        val byId = devices.associateBy { it.id }
        return SessionsState(
            devices = devices,
            sessions = snapshot.sessions.map { it.toAgentSession(byId) },
            projects = snapshot.projects.map { it.toAgentProject() },
            hasLoaded = true,
            activeCursor = snapshot.nextCursor.takeIf { snapshot.hasMore },
        )
    }

    suspend fun loadMoreSessions(archived: Boolean, cursor: String?, existingDevices: List<AgentDevice>): Result<SessionPageAppend> =
        call { s, t -> listSessions(s, t, archived = archived, cursor = cursor).let { page ->
            SessionPageAppend(page.sessions.map { it.toAgentSession(existingDevices.associateBy { d -> d.id }) }, page.hasMore, page.nextCursor)
        } }

    suspend fun listProjectSessions(projectId: String, statusFilter: ProjectSessionStatusFilter, existingDevices: List<AgentDevice>): Result<List<AgentSession>> =
        call { s, t -> listSessions(s, t, archived = statusFilter == ProjectSessionStatusFilter.Archived, projectId = projectId).sessions }
            .map { list -> list.map { it.toAgentSession(existingDevices.associateBy { d -> d.id }) } }

    suspend fun markSessionRead(id: String, existingDevices: List<AgentDevice>): Result<AgentSession> =
        call { s, t -> markSessionRead(s, t, id).session.toAgentSession(existingDevices.associateBy { it.id }) }

    suspend fun renameSession(id: String, title: String?): Result<AgentSession> = update(id, title = title)

    suspend fun setSessionPinned(id: String, pinned: Boolean): Result<AgentSession> = update(id, pinned = pinned)

    suspend fun setSessionArchived(id: String, archived: Boolean): Result<AgentSession> = update(id, archived = archived)

    private suspend fun update(id: String, title: String? = null, pinned: Boolean? = null, archived: Boolean? = null) =
        call { s, t -> updateSession(s, t, id, title, pinned, archived).session.toAgentSession(emptyMap()) }

    suspend fun listProjects(): Result<List<AgentProject>> = call { s, t -> listProjects(s, t).map { it.toAgentProject() } }

    suspend fun listArchivedSessions(projectId: String?, cursor: String?, existingDevices: List<AgentDevice>): Result<SessionPageAppend> =
        call { s, t -> listSessions(s, t, archived = true, projectId = projectId, cursor = cursor).let { page ->
            SessionPageAppend(page.sessions.map { it.toAgentSession(existingDevices.associateBy { d -> d.id }) }, page.hasMore, page.nextCursor)
        } }

    suspend fun restoreProject(projectId: String): Result<List<AgentSession>> =
        call { s, t -> restoreProject(s, t, projectId).map { it.toAgentSession(emptyMap()) } }

    suspend fun updateProject(projectId: String, name: String?, pinned: Boolean?): Result<AgentProject> =
        call { s, t -> updateProject(s, t, projectId, name, pinned).toAgentProject() }

    suspend fun archiveProjectSessions(projectId: String): Result<List<AgentSession>> =
        call { s, t -> archiveProjectSessions(s, t, projectId).map { it.toAgentSession(emptyMap()) } }

    suspend fun createProject(connectorId: String, workspacePath: String, name: String?): Result<AgentProject> =
        call { s, t -> createProject(s, t, connectorId, workspacePath, name).toAgentProject() }

    suspend fun bulkSetSessionsArchived(ids: List<String>, archived: Boolean, existingDevices: List<AgentDevice>): Result<SessionBatchUpdate> =
        call { s, t -> setSessionsArchived(s, t, ids, archived).let { batch ->
            SessionBatchUpdate(batch.sessions.map { it.toAgentSession(existingDevices.associateBy { d -> d.id }) }, batch.notFound, batch.serverTime)
        } }

    suspend fun archiveAllDeviceSessions(connectorId: String, archived: Boolean, scope: String?): Result<List<AgentSession>> =
        call { s, t -> setDeviceSessionsArchived(s, t, connectorId, archived, scope).map { it.toAgentSession(emptyMap()) } }

    suspend fun createSession(draft: NewSessionCreateDraft): NewSessionCreateOutcome = TODO("new-session")
    suspend fun listDirectory(connectorId: String, path: String?, repositoryPath: String): Result<NewSessionDirectory> = TODO("new-session")
    suspend fun loadRuntimeCapabilities(connectorId: String, runtimeId: String): Result<NewSessionRuntimeCapabilities> = TODO("new-session")
    suspend fun prepareRuntimeWorkspace(connectorId: String, runtimeId: String, workspacePath: String): Result<PreparedRuntimeWorkspace> = TODO("new-session")
    suspend fun loadModelCatalog(connectorId: String, runtimeId: String): Result<NewSessionModelCatalog> = TODO("new-session")
    suspend fun loadPermissionCatalog(connectorId: String, runtimeId: String): Result<NewSessionPermissionCatalog> = TODO("new-session")
}

/** The device map is not read: a session names its device by connectorId. */
fun RemoteSession.toAgentSession(devicesById: Map<String, AgentDevice>): AgentSession = AgentSession(
    id = id,
    title = title,
    projectId = projectId,
    connectorId = connectorId,
    runtime = runtime ?: runtimeType,
    status = status,
    pinned = pinned,
    archived = archived,
    archivedAt = archivedAt,
    sortKey = lastActivityAt ?: updatedAt,
    cwd = cwd,
    unread = unread,
    pendingApproval = status == "waiting_approval",
)
