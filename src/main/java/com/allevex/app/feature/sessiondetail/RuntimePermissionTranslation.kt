/*
 * Maps a runtime's permission id to a known permission mode. The lookup table is picked by runtime
 * name, and an id missing from that table yields null.
 */
package com.allevex.app.feature.sessiondetail

/**
 * The members form three groups: generic modes, modes for the "claude" runtime and modes for
 * "dsh". The function below returns only members from the group matching its runtime.
 */
internal enum class RuntimePermissionTranslation {
    /**
     * The generic members come from the fallback table, which is used for null or any runtime
     * other than "claude" and "dsh".
     */
    RequestApproval,
    AutoReview,
    FullAccess,
    ClaudeDefault,
    ClaudeAcceptEdits,
    ClaudePlan,
    ClaudeAuto,
    ClaudeDontAsk,
    ClaudeBypassPermissions,
    /**
     * The same id can map differently. For example, "auto_review" under "dsh" gives DshAutoReview,
     * but under null gives AutoReview. Lookups are case-sensitive.
     */
    DshReadOnly,
    DshWorkspaceWrite,
    DshFullAccess,
    DshAutoReview,
}

/** The known permission mode behind a runtime's permission id, or null to keep the runtime's own label. */
internal fun runtimePermissionTranslation(runtime: String?, permissionId: String, metadata: Map<String, Any?>): RuntimePermissionTranslation? = when (runtime) {
    "claude" -> mapOf("default" to RuntimePermissionTranslation.ClaudeDefault, "acceptEdits" to RuntimePermissionTranslation.ClaudeAcceptEdits,
        "plan" to RuntimePermissionTranslation.ClaudePlan, "auto" to RuntimePermissionTranslation.ClaudeAuto, "dontAsk" to RuntimePermissionTranslation.ClaudeDontAsk,
        "bypassPermissions" to RuntimePermissionTranslation.ClaudeBypassPermissions)
    "dsh" -> mapOf("read_only" to RuntimePermissionTranslation.DshReadOnly, "workspace_write" to RuntimePermissionTranslation.DshWorkspaceWrite,
        "full_access" to RuntimePermissionTranslation.DshFullAccess, "auto_review" to RuntimePermissionTranslation.DshAutoReview)
    else -> mapOf("request_approval" to RuntimePermissionTranslation.RequestApproval, "auto_review" to RuntimePermissionTranslation.AutoReview,
        "full_access" to RuntimePermissionTranslation.FullAccess)
}[permissionId]
