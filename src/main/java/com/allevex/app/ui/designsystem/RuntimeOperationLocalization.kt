/*
 * Builds the message the UI shows for a failed runtime or planning operation. Three typed
 * failures, PlanningFailure, RuntimeWorkflowFailure and NewSessionDraftInvalid, map their Reason
 * straight to a fixed string. Any other Throwable goes through runtimeErrorCode and then
 * runtimeErrorText, which checks runtimeErrorRes. The result is the localized code text if the
 * code is known, otherwise the exception message, otherwise the fallback resource.
 */
package com.allevex.app.ui.designsystem

import android.content.Context
import androidx.annotation.StringRes
import com.allevex.app.R
import com.allevex.app.api.ApiException
import com.allevex.app.feature.sessiondetail.NativeHistoryRejected
import com.allevex.app.feature.sessiondetail.PlanningFailure
import com.allevex.app.feature.sessions.NewSessionDraftInvalid
import com.allevex.app.feature.sessions.RuntimeOperationFailure
import com.allevex.app.feature.sessions.RuntimeWorkflowFailure

/**
 * Resolution example: an ApiException with errorCode "run_capacity" gives the localized
 * run-capacity text. An exception with no known code but the message "timeout" gives "timeout".
 * With no code and a null message, the caller's fallback is used, which defaults to
 * planning_operation_failed.
 */
internal fun runtimeOperationErrorMessage(
    context: Context,
    error: Throwable,
    @StringRes fallback: Int = R.string.planning_operation_failed,
): String = when (error) {
    is PlanningFailure -> context.getString(
        when (error.reason) {
            // These Reason whens are expressions with no else branch, so they must cover every
            // Reason value. Adding a Reason needs a new branch here before the code compiles.
            PlanningFailure.Reason.TaskRequired -> R.string.planning_task_required
            PlanningFailure.Reason.WorkspaceRequired -> R.string.planning_workspace_unsupported
            PlanningFailure.Reason.WorkspaceUnavailable -> R.string.planning_workspace_unavailable
            PlanningFailure.Reason.OutcomeUnknown -> R.string.planning_operation_unknown
        },
    )
    is RuntimeWorkflowFailure -> context.getString(
        when (error.reason) {
            RuntimeWorkflowFailure.Reason.TargetChanged -> R.string.planning_workflow_target_changed
            RuntimeWorkflowFailure.Reason.BindingInProgress -> R.string.planning_workflow_binding
            RuntimeWorkflowFailure.Reason.CreationMissing -> R.string.planning_workflow_creation_missing
            RuntimeWorkflowFailure.Reason.SessionMismatch -> R.string.planning_workflow_session_mismatch
        },
    )
    is NewSessionDraftInvalid -> when (error.reason) {
        NewSessionDraftInvalid.Reason.ConnectorRequired -> context.getString(R.string.new_session_connector_required)
        NewSessionDraftInvalid.Reason.WorkspaceRequired -> context.getString(R.string.new_session_workspace_required)
        NewSessionDraftInvalid.Reason.RuntimeTypeInvalid -> context.getString(R.string.new_session_runtime_type_invalid)
        NewSessionDraftInvalid.Reason.RuntimeInstanceInvalid -> context.getString(R.string.new_session_runtime_instance_invalid)
        NewSessionDraftInvalid.Reason.ContentRequired -> context.getString(R.string.new_session_content_required)
        NewSessionDraftInvalid.Reason.ClientMessageMissing -> context.getString(R.string.new_session_client_message_missing)
        NewSessionDraftInvalid.Reason.ImageInputUnsupported -> context.getString(R.string.session_image_input_unsupported)
        // error.argument must hold an Int for this reason. Any other type throws
        // ClassCastException from the cast, and that exception escapes from this function.
        NewSessionDraftInvalid.Reason.AttachmentLimit ->
            context.getString(R.string.new_session_attachment_limit, error.argument as Int)
        NewSessionDraftInvalid.Reason.AttachmentNameMissing ->
            context.getString(R.string.new_session_attachment_name_missing)
        // The argument is passed untyped as a format argument, so it must suit the placeholder in
        // new_session_attachment_empty.
        NewSessionDraftInvalid.Reason.AttachmentEmpty ->
            context.getString(R.string.new_session_attachment_empty, error.argument)
        // The same applies here: the argument must suit the placeholder in
        // new_session_attachment_too_large.
        NewSessionDraftInvalid.Reason.AttachmentTooLarge ->
            context.getString(R.string.new_session_attachment_too_large, error.argument)
    }
    else -> runtimeErrorText(
        context = context,
        code = runtimeErrorCode(error),
        fallback = error.message,
    ) ?: context.getString(fallback)
}

/**
 * Only these three types carry a code. Any other Throwable yields null, which makes
 * runtimeErrorText use the message text directly.
 */
internal fun runtimeErrorCode(error: Throwable): String? = when (error) {
    is ApiException -> error.errorCode
    is RuntimeOperationFailure -> error.code
    is NativeHistoryRejected -> error.code
    else -> null
}

/**
 * Localized text wins over the fallback. It returns null only when the code is unknown or null and
 * the fallback is null too.
 */
internal fun runtimeErrorText(context: Context, code: String?, fallback: String?): String? =
    runtimeErrorRes(code)?.let(context::getString) ?: fallback
