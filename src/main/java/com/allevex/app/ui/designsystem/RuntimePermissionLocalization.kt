/*
 * Supplies the localized label and description for each known runtime permission kind, read from
 * string resources. The resulting map is handed to RuntimePermissionLocalizer, which uses it to
 * replace the text a runtime reports.
 */
package com.allevex.app.ui.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.allevex.app.R
import com.allevex.app.feature.sessiondetail.RuntimePermissionTranslation

/**
 * Each string is read with stringResource during composition, so this must be called from a
 * composable. The strings follow the current configuration's locale. The four Dsh entries have no
 * localized description (null), so for them the localizer keeps whatever description the runtime
 * sent. DshAutoReview and AutoReview share the runtime_permission_auto_review label, but only
 * AutoReview gets a localized description. A translation missing from this map is left as the
 * runtime's own label and description.
 */
@Composable
internal fun runtimePermissionLocalizer(): RuntimePermissionLocalizer = RuntimePermissionLocalizer(
    mapOf(
        RuntimePermissionTranslation.DshReadOnly to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_dsh_read_only),
            null,
        ),
        RuntimePermissionTranslation.DshWorkspaceWrite to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_dsh_workspace_write),
            null,
        ),
        RuntimePermissionTranslation.DshFullAccess to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_dsh_full_access),
            null,
        ),
        RuntimePermissionTranslation.DshAutoReview to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_auto_review),
            null,
        ),
        RuntimePermissionTranslation.RequestApproval to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_request_approval),
            stringResource(R.string.runtime_permission_desc_request_approval),
        ),
        RuntimePermissionTranslation.AutoReview to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_auto_review),
            stringResource(R.string.runtime_permission_desc_auto_review),
        ),
        RuntimePermissionTranslation.FullAccess to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_full_access),
            stringResource(R.string.runtime_permission_desc_full_access),
        ),
        RuntimePermissionTranslation.ClaudeDefault to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_claude_default),
            stringResource(R.string.runtime_permission_desc_claude_default),
        ),
        RuntimePermissionTranslation.ClaudeAcceptEdits to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_claude_accept_edits),
            stringResource(R.string.runtime_permission_desc_claude_accept_edits),
        ),
        RuntimePermissionTranslation.ClaudePlan to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_claude_plan),
            stringResource(R.string.runtime_permission_desc_claude_plan),
        ),
        RuntimePermissionTranslation.ClaudeAuto to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_claude_auto),
            stringResource(R.string.runtime_permission_desc_claude_auto),
        ),
        RuntimePermissionTranslation.ClaudeDontAsk to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_claude_dont_ask),
            stringResource(R.string.runtime_permission_desc_claude_dont_ask),
        ),
        RuntimePermissionTranslation.ClaudeBypassPermissions to LocalizedRuntimePermission(
            stringResource(R.string.runtime_permission_claude_bypass_permissions),
            stringResource(R.string.runtime_permission_desc_claude_bypass_permissions),
        ),
    )
)
