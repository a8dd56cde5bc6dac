/*
 * Turns the error code strings reported by the runtime into Android string resource ids, so the UI
 * can show a localized message instead of the raw code. runtimeErrorText in
 * RuntimeOperationLocalization.kt is the caller: it resolves the id with Context.getString, or
 * falls back to the text it was given when this lookup returns null. A code therefore shows up
 * localized only if it has both a branch here and a matching string resource.
 */
package com.allevex.app.ui.designsystem

import com.allevex.app.R

/**
 * Returns the id of the resource named runtime_error_ followed by the code, or null for a null
 * code or any code without a branch. Matching is exact string equality, so case or surrounding
 * whitespace matters: "worker_capacity" gives R.string.runtime_error_worker_capacity, while
 * "Worker_Capacity", " worker_capacity" or null fall to the else branch. A null result is not an
 * error: the caller then shows the exception's own message or a generic fallback. To localize a
 * new code, add its string resource and a branch here. Without the branch the code still compiles
 * and silently shows the fallback text.
 */
internal fun runtimeErrorRes(code: String?): Int? = when (code) {
    "attachment_mismatch" -> R.string.runtime_error_attachment_mismatch
    "pi_source_changed" -> R.string.runtime_error_pi_source_changed
    "workflow_unsupported" -> R.string.runtime_error_workflow_unsupported
    "invalid_permission" -> R.string.runtime_error_invalid_permission
    "pi_permissions_unavailable" -> R.string.runtime_error_pi_permissions_unavailable
    "pi_resume_failed" -> R.string.runtime_error_pi_resume_failed
    "node_install_invalid" -> R.string.runtime_error_node_install_invalid
    "agent_install_failed" -> R.string.runtime_error_agent_install_failed
    "agent_session_mismatch" -> R.string.runtime_error_agent_session_mismatch
    "pi_source_missing" -> R.string.runtime_error_pi_source_missing
    "agent_guarantees_missing" -> R.string.runtime_error_agent_guarantees_missing
    "pi_history_incomplete" -> R.string.runtime_error_pi_history_incomplete
    "interaction_scope_mismatch" -> R.string.runtime_error_interaction_scope_mismatch
    "pi_authentication_required" -> R.string.runtime_error_pi_authentication_required
    "pi_installation_unsupported" -> R.string.runtime_error_pi_installation_unsupported
    "agent_open_failed" -> R.string.runtime_error_agent_open_failed
    "worker_capacity" -> R.string.runtime_error_worker_capacity
    "project_workspace_mismatch" -> R.string.runtime_error_project_workspace_mismatch
    "pi_models_required" -> R.string.runtime_error_pi_models_required
    "initialization_interrupted" -> R.string.runtime_error_initialization_interrupted
    "pi_recovery_interrupted" -> R.string.runtime_error_pi_recovery_interrupted
    "pi_history_outside_source" -> R.string.runtime_error_pi_history_outside_source
    "native_history_recovery_failed" -> R.string.runtime_error_native_history_recovery_failed
    "pi_cli_missing" -> R.string.runtime_error_pi_cli_missing
    "pi_node_incompatible" -> R.string.runtime_error_pi_node_incompatible
    "configuration_changed" -> R.string.runtime_error_configuration_changed
    "node_platform_unsupported" -> R.string.runtime_error_node_platform_unsupported
    "invalid_cwd" -> R.string.runtime_error_invalid_cwd
    "interaction_closed" -> R.string.runtime_error_interaction_closed
    "outcome_unknown" -> R.string.runtime_error_outcome_unknown
    "preparation_not_reserved" -> R.string.runtime_error_preparation_not_reserved
    "pi_installation_ambiguous" -> R.string.runtime_error_pi_installation_ambiguous
    "native_history_recovery_unconfirmed" -> R.string.runtime_error_native_history_recovery_unconfirmed
    "pi_sdk_incompatible" -> R.string.runtime_error_pi_sdk_incompatible
    "invalid_agent_configuration" -> R.string.runtime_error_invalid_agent_configuration
    "sync_backpressure" -> R.string.runtime_error_sync_backpressure
    "configuration_mapping_unavailable" -> R.string.runtime_error_configuration_mapping_unavailable
    "invalid_form_action" -> R.string.runtime_error_invalid_form_action
    "pi_adapter_dependencies_missing" -> R.string.runtime_error_pi_adapter_dependencies_missing
    "unsupported_acp_version" -> R.string.runtime_error_unsupported_acp_version
    "pi_adapter_incompatible" -> R.string.runtime_error_pi_adapter_incompatible
    "interaction_capacity" -> R.string.runtime_error_interaction_capacity
    "invalid_configuration_value" -> R.string.runtime_error_invalid_configuration_value
    "invalid_agent_executable" -> R.string.runtime_error_invalid_agent_executable
    "agent_capability_unsupported" -> R.string.runtime_error_agent_capability_unsupported
    "attachments_too_large" -> R.string.runtime_error_attachments_too_large
    "node_archive_too_large" -> R.string.runtime_error_node_archive_too_large
    "invalid_form_schema" -> R.string.runtime_error_invalid_form_schema
    "pi_history_invalid" -> R.string.runtime_error_pi_history_invalid
    "runtime_stopping" -> R.string.runtime_error_runtime_stopping
    "agent_resume_unsupported" -> R.string.runtime_error_agent_resume_unsupported
    "pi_scan_failed" -> R.string.runtime_error_pi_scan_failed
    "pi_source_unreadable" -> R.string.runtime_error_pi_source_unreadable
    "operation_not_found" -> R.string.runtime_error_operation_not_found
    "pi_history_unreadable" -> R.string.runtime_error_pi_history_unreadable
    "pi_source_ambiguous" -> R.string.runtime_error_pi_source_ambiguous
    "pi_session_already_running" -> R.string.runtime_error_pi_session_already_running
    "pi_workspace_missing" -> R.string.runtime_error_pi_workspace_missing
    "pi_cli_exit_required" -> R.string.runtime_error_pi_cli_exit_required
    "pi_environment_failed" -> R.string.runtime_error_pi_environment_failed
    "invalid_form_response" -> R.string.runtime_error_invalid_form_response
    "permission_denied" -> R.string.runtime_error_permission_denied
    "pi_continue_required" -> R.string.runtime_error_pi_continue_required
    "agent_projection_failed" -> R.string.runtime_error_agent_projection_failed
    "owner_changed" -> R.string.runtime_error_owner_changed
    "takeover_required" -> R.string.runtime_error_takeover_required
    "agent_configuration_failed" -> R.string.runtime_error_agent_configuration_failed
    "agent_recovery_required" -> R.string.runtime_error_agent_recovery_required
    "pi_dependency_resolution_failed" -> R.string.runtime_error_pi_dependency_resolution_failed
    "preparation_stale" -> R.string.runtime_error_preparation_stale
    "message_rejected" -> R.string.runtime_error_message_rejected
    "node_archive_invalid" -> R.string.runtime_error_node_archive_invalid
    "capability_unavailable" -> R.string.runtime_error_capability_unavailable
    "pi_adapter_integrity_failed" -> R.string.runtime_error_pi_adapter_integrity_failed
    "invalid_selection" -> R.string.runtime_error_invalid_selection
    "pi_models_unavailable" -> R.string.runtime_error_pi_models_unavailable
    "invalid_attachment" -> R.string.runtime_error_invalid_attachment
    "operation_outcome_unknown" -> R.string.runtime_error_operation_outcome_unknown
    "pi_source_mismatch" -> R.string.runtime_error_pi_source_mismatch
    "node_abi_unsupported" -> R.string.runtime_error_node_abi_unsupported
    "session_not_ready" -> R.string.runtime_error_session_not_ready
    "attachments_unsupported" -> R.string.runtime_error_attachments_unsupported
    "native_history_release_unconfirmed" -> R.string.runtime_error_native_history_release_unconfirmed
    "runtime_not_running" -> R.string.runtime_error_runtime_not_running
    "recovery_required" -> R.string.runtime_error_recovery_required
    "pi_adapter_patch_failed" -> R.string.runtime_error_pi_adapter_patch_failed
    "pi_permissions_failed" -> R.string.runtime_error_pi_permissions_failed
    "message_identity_required" -> R.string.runtime_error_message_identity_required
    "pi_model_unavailable" -> R.string.runtime_error_pi_model_unavailable
    "pi_history_too_large" -> R.string.runtime_error_pi_history_too_large
    "invalid_runtime_response" -> R.string.runtime_error_invalid_runtime_response
    "invalid_permission_choice" -> R.string.runtime_error_invalid_permission_choice
    "unsupported_operation" -> R.string.runtime_error_unsupported_operation
    "pi_execution_source_changed" -> R.string.runtime_error_pi_execution_source_changed
    "operation_input_conflict" -> R.string.runtime_error_operation_input_conflict
    "pi_source_conflict" -> R.string.runtime_error_pi_source_conflict
    "configuration_conflict" -> R.string.runtime_error_configuration_conflict
    "pi_writer_unavailable" -> R.string.runtime_error_pi_writer_unavailable
    "pi_source_identity_changed" -> R.string.runtime_error_pi_source_identity_changed
    "pi_adapter_cache_corrupt" -> R.string.runtime_error_pi_adapter_cache_corrupt
    "agent_session_missing" -> R.string.runtime_error_agent_session_missing
    "node_checksum_mismatch" -> R.string.runtime_error_node_checksum_mismatch
    "attachment_cache_invalid" -> R.string.runtime_error_attachment_cache_invalid
    "node_checksum_missing" -> R.string.runtime_error_node_checksum_missing
    "response_input_conflict" -> R.string.runtime_error_response_input_conflict
    "run_capacity" -> R.string.runtime_error_run_capacity
    "not_pending" -> R.string.runtime_error_not_pending
    "pi_history_migration_required" -> R.string.runtime_error_pi_history_migration_required
    "pi_source_busy" -> R.string.runtime_error_pi_source_busy
    "interaction_stale" -> R.string.runtime_error_interaction_stale
    "preparation_consumed" -> R.string.runtime_error_preparation_consumed
    else -> null
}
