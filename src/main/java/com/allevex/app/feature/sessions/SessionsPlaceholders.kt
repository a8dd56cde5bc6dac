package com.allevex.app.feature.sessions

import com.allevex.app.api.DevicesApi
import com.allevex.app.api.FilesApi
import com.allevex.app.api.RemoteRuntimeSelection
import com.allevex.app.api.SessionsApi
import com.allevex.app.feature.auth.AuthSessionReader
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Declarations the app shell names; the [home] and [new-session] issues replace this file.
class SessionsController(
    private val auth: AuthSessionReader? = null,
    private val runtimeWorkflow: RuntimeWorkflowCoordinator? = null,
) {
    private val sessionsApi = SessionsApi()
    private val devicesApi = DevicesApi()
    private val filesApi = FilesApi()

    /** Runs a blocking API call with the signed-in server and token, off the main thread. */
    private suspend fun <T> signedIn(call: (server: String, token: String) -> T): Result<T> = withContext(Dispatchers.IO) {
        runCatching { call(auth!!.readServerUrl(), auth.readAccessToken()) }
    }

    suspend fun markSessionRead(id: String, existingDevices: List<AgentDevice>): Result<AgentSession> = TODO("home")
    suspend fun renameSession(id: String, title: String?): Result<AgentSession> = TODO("home")
    suspend fun setSessionPinned(id: String, pinned: Boolean): Result<AgentSession> = TODO("home")
    suspend fun setSessionArchived(id: String, archived: Boolean): Result<AgentSession> = TODO("home")
    suspend fun listProjects(): Result<List<AgentProject>> = TODO("home")
    suspend fun listArchivedSessions(projectId: String?, cursor: String?, existingDevices: List<AgentDevice>): Result<SessionPageAppend> = TODO("home")
    suspend fun restoreProject(projectId: String): Result<List<AgentSession>> = TODO("home")
    suspend fun updateProject(projectId: String, name: String?, pinned: Boolean?): Result<AgentProject> = TODO("home")
    suspend fun archiveProjectSessions(projectId: String): Result<List<AgentSession>> = TODO("home")
    suspend fun createProject(connectorId: String, workspacePath: String, name: String?): Result<AgentProject> =
        signedIn { server, token -> sessionsApi.createProject(server, token, connectorId, workspacePath, name).toAgentProject() }
    suspend fun bulkSetSessionsArchived(ids: List<String>, archived: Boolean, existingDevices: List<AgentDevice>): Result<SessionBatchUpdate> = TODO("home")
    suspend fun archiveAllDeviceSessions(connectorId: String, archived: Boolean, scope: String?): Result<List<AgentSession>> = TODO("devices")
    /** Creates the session as a runtime-workflow operation; its prompts are answered in RuntimeWorkflowDialog. */
    suspend fun createSession(draft: NewSessionCreateDraft): NewSessionCreateOutcome = runCatching {
        if (draft.text.isBlank() && draft.attachments.isEmpty()) throw NewSessionDraftInvalid(NewSessionDraftInvalid.Reason.ContentRequired)
        val prepared = draft.draft
        val body = JSONObject().put("createOperationId", java.util.UUID.randomUUID().toString()).put("clientMessageId", draft.clientMessageId)
            .put("connectorId", prepared.device.id).put("runtimeId", prepared.runtime.id).put("workspacePath", prepared.workspacePath)
            .putOpt("projectId", prepared.project?.id).put("title", prepared.title).put("text", draft.text)
            .putOpt("preparationId", prepared.prepared?.preparationId).putOpt("modelSelectionId", prepared.selections.modelSelectionId)
            .putOpt("permissionSelectionId", prepared.selections.permissionSelectionId)
            .put("configuration", JSONObject(prepared.selections.configurationValues))
        val workflow = runtimeWorkflow!!
        workflow.run("creations", body) { it.optBoolean("messageAccepted") }
        workflow.bindAcceptedCreation { server, token, id -> sessionsApi.getSessionMeta(server, token, id).session.toAgentSession(emptyMap()) }
    }.fold({ NewSessionCreateOutcome.Created(it) }, { NewSessionCreateOutcome.Failed(it) })
    /** Sub-folders of path; "~" (and "." against "~" or ".") is the home folder. */
    suspend fun listDirectory(connectorId: String, path: String?, repositoryPath: String): Result<NewSessionDirectory> = signedIn { server, token ->
        val target = when (path) {
            null, "~" -> null
            "." -> repositoryPath.takeUnless { it == "." || it == "~" }
            else -> path
        }
        val directory = filesApi.listDirectory(server, token, connectorId, target)
        NewSessionDirectory(directory.path, directory.entries.filter { it.isDirectory }.map { NewSessionPathEntry(it.path, it.name) })
    }
    suspend fun loadRuntimeCapabilities(connectorId: String, runtimeId: String): Result<NewSessionRuntimeCapabilities> = signedIn { server, token ->
        devicesApi.getRuntimeCapabilities(server, token, connectorId, runtimeId).capabilitySet.let { NewSessionRuntimeCapabilities(it.revision, it.capabilities) }
    }
    suspend fun prepareRuntimeWorkspace(connectorId: String, runtimeId: String, workspacePath: String): Result<PreparedRuntimeWorkspace> = signedIn { server, token ->
        devicesApi.prepareWorkspace(server, token, connectorId, runtimeId, workspacePath).run {
            PreparedRuntimeWorkspace(preparationId, expectedRevision, catalogRevision, catalog.toNewSessionModelCatalog(), configurationSchema,
                configurationValues, inputModalitiesByModel, defaultModelId)
        }
    }
    suspend fun loadModelCatalog(connectorId: String, runtimeId: String): Result<NewSessionModelCatalog> =
        signedIn { server, token -> devicesApi.getRuntimeModelCatalog(server, token, connectorId, runtimeId).toNewSessionModelCatalog() }
    suspend fun loadPermissionCatalog(connectorId: String, runtimeId: String): Result<NewSessionPermissionCatalog> = signedIn { server, token ->
        devicesApi.getRuntimePermissionCatalog(server, token, connectorId, runtimeId).let { NewSessionPermissionCatalog(it.revision, it.options.map { o -> o.toNewSessionSelection() }) }
    }
}

enum class ProjectSessionStatusFilter { Active, Archived }

class SessionPageAppend

class SessionRequestStart(val generation: Long)

fun SessionsState.withPatchedSession(session: AgentSession, generation: Long): SessionsState = TODO("home")

fun AgentProject.projectHasActiveSessions(sessions: Collection<AgentSession>): Boolean = TODO("home")

/** API session to the model; the device list resolves nothing the model keeps yet. */
fun com.allevex.app.api.RemoteSession.toAgentSession(devicesById: Map<String, AgentDevice>): AgentSession = AgentSession(
    id = id, title = title, projectId = projectId, connectorId = connectorId, runtime = runtime, status = status, pinned = pinned,
    archived = archived, archivedAt = archivedAt, sortKey = lastActivityAt ?: updatedAt, cwd = cwd, unread = unread,
    pendingApproval = status == "waiting_approval",
)

private fun RemoteRuntimeSelection.toNewSessionSelection() = NewSessionSelection(selectionId, label, default)

private fun com.allevex.app.api.RemoteRuntimeModelCatalog.toNewSessionModelCatalog() = NewSessionModelCatalog(revision, models.map {
    NewSessionModel(it.id, it.option.selectionId, it.option.label, it.option.default, it.reasoningItems.map { r -> r.toNewSessionSelection() })
})
