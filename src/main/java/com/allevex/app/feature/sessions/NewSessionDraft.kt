package com.allevex.app.feature.sessions

import com.allevex.app.feature.devices.DeviceRuntime
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import java.time.Instant

/** Chosen model (or reasoning item), permission mode and runtime configuration values. */
data class NewSessionSelections(
    val modelSelectionId: String? = null,
    val permissionSelectionId: String? = null,
    val configurationValues: Map<String, Any?> = emptyMap(),
)

/**
 * A session prepared on the new-session screen; it is created on the server by its first message
 * in SessionDetail.
 */
data class NewSessionDraft(
    val device: AgentDevice,
    val runtime: DeviceRuntime,
    val workspacePath: String,
    val project: AgentProject?,
    val title: String,
    val selections: NewSessionSelections,
    val prepared: PreparedRuntimeWorkspace?,
) {
    /** The draft as a session row, so SessionDetail can show it before it exists; its id is blank. */
    fun previewSession(): AgentSession? = AgentSession(
        id = "", title = title, projectId = project?.id, connectorId = device.id, runtime = runtime.type,
        status = "idle", pinned = false, archived = false, archivedAt = null, sortKey = Instant.now().toString(), cwd = workspacePath,
    )
}

/** Uploaded attachment of the first message. */
class NewSessionAttachmentPart(val name: String, val mediaType: String, val bytes: ByteArray)

/** The create request: the draft, its first message and attachments. */
data class NewSessionCreateDraft(
    val draft: NewSessionDraft,
    val text: String,
    val clientMessageId: String,
    val attachments: List<NewSessionAttachmentPart> = emptyList(),
)

sealed interface NewSessionCreateOutcome {
    data class Created(val session: AgentSession) : NewSessionCreateOutcome
    data class Failed(val error: Throwable) : NewSessionCreateOutcome
}

class NewSessionDraftInvalid(val reason: Reason, val argument: Any? = null) : IllegalArgumentException(reason.name) {
    enum class Reason {
        ConnectorRequired, WorkspaceRequired, RuntimeTypeInvalid, RuntimeInstanceInvalid, ContentRequired, ClientMessageMissing,
        ImageInputUnsupported, AttachmentLimit, AttachmentNameMissing, AttachmentEmpty, AttachmentTooLarge,
    }
}
