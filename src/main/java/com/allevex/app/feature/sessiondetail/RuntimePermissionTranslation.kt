package com.allevex.app.feature.sessiondetail

/**
 * Ordinals follow declaration order, so reordering entries changes any ordinal-based use.
 */
internal enum class RuntimePermissionTranslation {
    RequestApproval,
    AutoReview,
    FullAccess,
    ClaudeDefault,
    ClaudeAcceptEdits,
    ClaudePlan,
    ClaudeAuto,
    ClaudeDontAsk,
    ClaudeBypassPermissions,
    DshReadOnly,
    DshWorkspaceWrite,
    DshFullAccess,
    DshAutoReview,
}
