package com.allevex.app.feature.sessions

import com.allevex.app.model.AgentSession

// Declarations the app shell names; the [new-session] issue replaces this file.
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
class NewSessionDraftInvalid(val reason: Reason, val argument: Any? = null) : IllegalStateException() {
    enum class Reason {
        ConnectorRequired, WorkspaceRequired, RuntimeTypeInvalid, RuntimeInstanceInvalid, ContentRequired, ClientMessageMissing,
        ImageInputUnsupported, AttachmentLimit, AttachmentNameMissing, AttachmentEmpty, AttachmentTooLarge,
    }
}
