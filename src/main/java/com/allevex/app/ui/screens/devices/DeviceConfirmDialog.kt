package com.allevex.app.ui.screens.devices

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.allevex.app.R
import com.allevex.app.feature.devices.DeviceRuntime
import com.allevex.app.model.AgentDevice
import com.allevex.app.ui.designsystem.LocalAAColors

/** A device-level action that waits for confirmation. */
internal sealed interface DeviceConfirmAction {
    data class Revoke(val device: AgentDevice) : DeviceConfirmAction
    data class DeleteDevice(val device: AgentDevice) : DeviceConfirmAction
    data class ArchiveAll(val request: DeviceArchiveAllRequest) : DeviceConfirmAction
    data class DeleteRuntimeConfig(val runtime: DeviceRuntime) : DeviceConfirmAction
}

/** Confirms [action]; while [working] the buttons are off, and [error] turns delete into retry. */
@Composable
internal fun DeviceConfirmDialog(
    action: DeviceConfirmAction,
    working: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val (title, body, confirm) = when (action) {
        is DeviceConfirmAction.Revoke ->
            Triple(R.string.device_confirm_revoke_title, R.string.device_confirm_revoke_body, R.string.common_revoke)
        is DeviceConfirmAction.DeleteDevice ->
            Triple(R.string.device_confirm_delete_device_title, R.string.device_confirm_delete_device_body, R.string.common_delete)
        is DeviceConfirmAction.ArchiveAll -> if (action.request.archived) {
            Triple(R.string.device_confirm_archive_all_title, R.string.device_confirm_archive_all_body, R.string.device_confirm_archive_all_confirm)
        } else {
            Triple(R.string.device_confirm_unarchive_all_title, R.string.device_confirm_unarchive_all_body, R.string.device_confirm_unarchive_all_confirm)
        }
        is DeviceConfirmAction.DeleteRuntimeConfig -> Triple(
            R.string.device_confirm_delete_runtime_config_title,
            if (action.runtime.active) R.string.device_confirm_delete_active_runtime_config_body
            else R.string.device_confirm_delete_runtime_config_body,
            R.string.device_confirm_delete_runtime_config,
        )
    }
    val confirmText = when {
        working && action is DeviceConfirmAction.Revoke -> R.string.device_confirm_revoking
        working -> R.string.device_confirm_deleting
        error != null && action !is DeviceConfirmAction.Revoke -> R.string.device_confirm_retry_delete
        else -> confirm
    }
    ConfirmDialog(
        title = stringResource(title),
        body = stringResource(body),
        error = error,
        confirm = stringResource(confirmText),
        dismiss = stringResource(R.string.common_cancel),
        enabled = !working,
        onDismiss = onDismiss,
        onConfirm = onConfirm,
    )
}

/** A plain two-button confirmation. */
@Composable
fun DeviceConfirmDialog(title: String, body: String, confirm: String, dismiss: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    ConfirmDialog(title, body, null, confirm, dismiss, true, onDismiss, onConfirm)
}

@Composable
private fun ConfirmDialog(
    title: String,
    body: String,
    error: String?,
    confirm: String,
    dismiss: String,
    enabled: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val colors = LocalAAColors.current
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.dialogSurface,
        title = { Text(title, color = colors.ink) },
        text = {
            Column {
                Text(body, color = colors.inkSoft)
                if (error != null) Text(error, color = colors.errorText)
            }
        },
        confirmButton = { TextButton(onClick = onConfirm, enabled = enabled) { Text(confirm, color = colors.ink) } },
        dismissButton = { TextButton(onClick = onDismiss, enabled = enabled) { Text(dismiss, color = colors.muted) } },
    )
}
