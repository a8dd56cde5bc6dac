/*
 * Maps the server's session, project, device, file and runtime endpoints into app model types for
 * the home and new-session screens. Nearly every method goes through the private call helper. On
 * the IO dispatcher it reads the server URL and token from the store and runs a block with
 * SessionsApi as receiver, and any failure is caught into a Result. DevicesApi and FilesApi
 * requests use the same helper and ignore the receiver. Sessions are mapped with toAgentSession
 * and projects with toAgentProject. createSession builds a JSON body, hands it to the
 * RuntimeWorkflowCoordinator and folds the outcome into NewSessionCreateOutcome.
 */
package com.allevex.app.feature.sessions

import com.allevex.app.api.DevicesApi
import com.allevex.app.api.FilesApi
import com.allevex.app.api.RemoteDashboardSnapshot
import com.allevex.app.api.RemoteRuntimeSelection
import com.allevex.app.api.RemoteSession
import com.allevex.app.api.SessionsApi
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.devices.toAgentDevice
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Sessions and projects of the signed-in account, read through [SessionsApi] with the stored login. */
class SessionsController(
    private val store: AuthSessionStore,
    private val runtimeWorkflow: RuntimeWorkflowCoordinator? = null,
    private val api: SessionsApi = SessionsApi(),
) {
    /**
     * Built per controller, unlike api, which the constructor can replace.
     */
    private val devicesApi = DevicesApi()
    private val filesApi = FilesApi()

    /**
     * The store is read inside runCatching, so a failed read also becomes a failed Result.
     * SessionsApi is the lambda's receiver, so a call such as markSessionRead(s, t, id) inside a
     * block goes to the API method, not to this class's method of the same name.
     */
    private suspend fun <T> call(block: SessionsApi.(serverUrl: String, token: String) -> T): Result<T> =
        withContext(Dispatchers.IO) { runCatching { api.block(store.readServerUrl(), store.readAccessToken()) } }

    /** Devices, active sessions (first page) and projects, as a state to merge with [replacedByDashboardSnapshot]. */
    suspend fun loadDashboard(): Result<SessionsState> = call { s, t -> dashboardSnapshotState(getDashboard(s, t)) }

    /**
     * Not suspending, so a snapshot fetched elsewhere can be turned into state the same way as
     * loadDashboard does.
     */
    fun dashboardSnapshotState(snapshot: RemoteDashboardSnapshot): SessionsState {
        val devices = snapshot.devices.map { it.toAgentDevice() }
        // Passed to every toAgentSession, which does not read it.
        val byId = devices.associateBy { it.id }
        // The archived fields keep their defaults: empty and not loaded. activeCursor is
        // nextCursor only when hasMore is true, so a cursor that comes with hasMore false becomes
        // null and no further page is asked for.
        return SessionsState(
            devices = devices,
            sessions = snapshot.sessions.map { it.toAgentSession(byId) },
            projects = snapshot.projects.map { it.toAgentProject() },
            hasLoaded = true,
            activeCursor = snapshot.nextCursor.takeIf { snapshot.hasMore },
        )
    }

    /**
     * One page of either list. The caller merges it with withAppendedPage.
     */
    suspend fun loadMoreSessions(archived: Boolean, cursor: String?, existingDevices: List<AgentDevice>): Result<SessionPageAppend> =
        call { s, t -> listSessions(s, t, archived = archived, cursor = cursor).let { page ->
            SessionPageAppend(page.sessions.map { it.toAgentSession(existingDevices.associateBy { d -> d.id }) }, page.hasMore, page.nextCursor)
        } }

    /**
     * Only the first page's sessions are returned; hasMore and nextCursor are dropped. The
     * archived flag comes from the filter.
     */
    suspend fun listProjectSessions(projectId: String, statusFilter: ProjectSessionStatusFilter, existingDevices: List<AgentDevice>): Result<List<AgentSession>> =
        call { s, t -> listSessions(s, t, archived = statusFilter == ProjectSessionStatusFilter.Archived, projectId = projectId).sessions }
            .map { list -> list.map { it.toAgentSession(existingDevices.associateBy { d -> d.id }) } }

    suspend fun markSessionRead(id: String, existingDevices: List<AgentDevice>): Result<AgentSession> =
        call { s, t -> markSessionRead(s, t, id).session.toAgentSession(existingDevices.associateBy { it.id }) }

    suspend fun renameSession(id: String, title: String?): Result<AgentSession> = update(id, title = title)

    suspend fun setSessionPinned(id: String, pinned: Boolean): Result<AgentSession> = update(id, pinned = pinned)

    suspend fun setSessionArchived(id: String, archived: Boolean): Result<AgentSession> = update(id, archived = archived)

    /**
     * Each public setter passes exactly one non-null field and the others as null. The server's
     * updated session is returned.
     */
    private suspend fun update(id: String, title: String? = null, pinned: Boolean? = null, archived: Boolean? = null) =
        call { s, t -> updateSession(s, t, id, title, pinned, archived).session.toAgentSession(emptyMap()) }

    suspend fun listProjects(): Result<List<AgentProject>> = call { s, t -> listProjects(s, t).map { it.toAgentProject() } }

    /**
     * projectId goes through as given, including null.
     */
    suspend fun listArchivedSessions(projectId: String?, cursor: String?, existingDevices: List<AgentDevice>): Result<SessionPageAppend> =
        call { s, t -> listSessions(s, t, archived = true, projectId = projectId, cursor = cursor).let { page ->
            SessionPageAppend(page.sessions.map { it.toAgentSession(existingDevices.associateBy { d -> d.id }) }, page.hasMore, page.nextCursor)
        } }

    /**
     * Passed an empty device map, which toAgentSession ignores.
     */
    suspend fun restoreProject(projectId: String): Result<List<AgentSession>> =
        call { s, t -> restoreProject(s, t, projectId).map { it.toAgentSession(emptyMap()) } }

    suspend fun updateProject(projectId: String, name: String?, pinned: Boolean?): Result<AgentProject> =
        call { s, t -> updateProject(s, t, projectId, name, pinned).toAgentProject() }

    suspend fun archiveProjectSessions(projectId: String): Result<List<AgentSession>> =
        call { s, t -> archiveProjectSessions(s, t, projectId).map { it.toAgentSession(emptyMap()) } }

    suspend fun createProject(connectorId: String, workspacePath: String, name: String?): Result<AgentProject> =
        call { s, t -> createProject(s, t, connectorId, workspacePath, name).toAgentProject() }

    /**
     * Besides the updated sessions, the ids the server reported as notFound and its serverTime are
     * returned.
     */
    suspend fun bulkSetSessionsArchived(ids: List<String>, archived: Boolean, existingDevices: List<AgentDevice>): Result<SessionBatchUpdate> =
        call { s, t -> setSessionsArchived(s, t, ids, archived).let { batch ->
            SessionBatchUpdate(batch.sessions.map { it.toAgentSession(existingDevices.associateBy { d -> d.id }) }, batch.notFound, batch.serverTime)
        } }

    suspend fun archiveAllDeviceSessions(connectorId: String, archived: Boolean, scope: String?): Result<List<AgentSession>> =
        call { s, t -> setDeviceSessionsArchived(s, t, connectorId, archived, scope).map { it.toAgentSession(emptyMap()) } }

    /** Creates the session as a runtime-workflow operation; its prompts are answered in RuntimeWorkflowDialog. */
    suspend fun createSession(draft: NewSessionCreateDraft): NewSessionCreateOutcome = runCatching {
        // Checked before anything is sent, so a draft with blank text and no attachments fails
        // without a request.
        if (draft.text.isBlank() && draft.attachments.isEmpty()) throw NewSessionDraftInvalid(NewSessionDraftInvalid.Reason.ContentRequired)
        val prepared = draft.draft
        // createOperationId is a new UUID on every call, while clientMessageId comes from the
        // draft. putOpt leaves out null project, preparation and selection ids. configuration is
        // always sent, as an empty object when nothing was chosen.
        val body = JSONObject().put("createOperationId", java.util.UUID.randomUUID().toString()).put("clientMessageId", draft.clientMessageId)
            .put("connectorId", prepared.device.id).put("runtimeId", prepared.runtime.id).put("workspacePath", prepared.workspacePath)
            .putOpt("projectId", prepared.project?.id).put("title", prepared.title).put("text", draft.text)
            .putOpt("preparationId", prepared.prepared?.preparationId).putOpt("modelSelectionId", prepared.selections.modelSelectionId)
            .putOpt("permissionSelectionId", prepared.selections.permissionSelectionId)
            .put("configuration", JSONObject(prepared.selections.configurationValues))
        // runtimeWorkflow is optional in the constructor. Without it this throws, and the fold
        // turns that into Failed.
        val workflow = runtimeWorkflow!!
        // The predicate reads messageAccepted from a response object; optBoolean yields false when
        // the key is absent.
        workflow.run("creations", body) { it.optBoolean("messageAccepted") }
        // As the last expression, the session this returns is the value of runCatching and becomes
        // Created.
        workflow.bindAcceptedCreation { server, token, id -> api.getSessionMeta(server, token, id).session.toAgentSession(emptyMap()) }
    }.fold({ NewSessionCreateOutcome.Created(it) }, { NewSessionCreateOutcome.Failed(it) })
    /** Sub-folders of path; "~" (and "." against "~" or ".") is the home folder. */
    suspend fun listDirectory(connectorId: String, path: String?, repositoryPath: String): Result<NewSessionDirectory> = call { server, token ->
        val target = when (path) {
            // Both null and "~" send a null target. "." lists repositoryPath unless that is itself
            // "." or "~". For example, "." with repositoryPath "/src/app" lists "/src/app", while
            // "." with "~" sends null.
            null, "~" -> null
            "." -> repositoryPath.takeUnless { it == "." || it == "~" }
            else -> path
        }
        val directory = filesApi.listDirectory(server, token, connectorId, target)
        // Entries that are not directories are dropped. path is the one the response reports, not
        // the requested target.
        NewSessionDirectory(directory.path, directory.entries.filter { it.isDirectory }.map { NewSessionPathEntry(it.path, it.name) })
    }
    /**
     * Only the capability set's revision and list are kept.
     */
    suspend fun loadRuntimeCapabilities(connectorId: String, runtimeId: String): Result<NewSessionRuntimeCapabilities> = call { server, token ->
        devicesApi.getRuntimeCapabilities(server, token, connectorId, runtimeId).capabilitySet.let { NewSessionRuntimeCapabilities(it.revision, it.capabilities) }
    }
    suspend fun prepareRuntimeWorkspace(connectorId: String, runtimeId: String, workspacePath: String): Result<PreparedRuntimeWorkspace> = call { server, token ->
        devicesApi.prepareWorkspace(server, token, connectorId, runtimeId, workspacePath).run {
            // The response fields are copied in order, and its catalog is converted the same way
            // as in loadModelCatalog.
            PreparedRuntimeWorkspace(preparationId, expectedRevision, catalogRevision, catalog.toNewSessionModelCatalog(), configurationSchema,
                configurationValues, inputModalitiesByModel, defaultModelId)
        }
    }
    suspend fun loadModelCatalog(connectorId: String, runtimeId: String): Result<NewSessionModelCatalog> =
        call { server, token -> devicesApi.getRuntimeModelCatalog(server, token, connectorId, runtimeId).toNewSessionModelCatalog() }
    suspend fun loadPermissionCatalog(connectorId: String, runtimeId: String): Result<NewSessionPermissionCatalog> = call { server, token ->
        devicesApi.getRuntimePermissionCatalog(server, token, connectorId, runtimeId).let { NewSessionPermissionCatalog(it.revision, it.options.map { o -> o.toNewSessionSelection() }) }
    }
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

private fun RemoteRuntimeSelection.toNewSessionSelection() = NewSessionSelection(selectionId, label, default)

/**
 * Each model's option fields are flattened onto NewSessionModel, and its reasoning items are
 * converted with the same selection mapping as permission options.
 */
private fun com.allevex.app.api.RemoteRuntimeModelCatalog.toNewSessionModelCatalog() = NewSessionModelCatalog(revision, models.map {
    NewSessionModel(it.id, it.option.selectionId, it.option.label, it.option.default, it.reasoningItems.map { r -> r.toNewSessionSelection() })
})
