/*
 * A Compose dialog that draws AppUpdateViewModel's state and sends each button to one of its
 * methods. state.downloading picks one of two layouts. One shows the prompt with update or retry,
 * ignore and close. The other shows the download's progress and a cancel button. A messageRes
 * error appears in both.
 */
package com.allevex.app.feature.update

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.ui.designsystem.LocalAAColors

/** The update prompt; while downloading it shows the progress and only offers to cancel. */
@Composable
fun AppUpdateDialog(viewModel: AppUpdateViewModel) {
    val state = viewModel.state
    // Empty when no release is known.
    val version = state.release?.versionName.orEmpty()
    val colors = LocalAAColors.current
    // Back or a tap outside calls dismissPrompt, also while downloading.
    AlertDialog(
        onDismissRequest = viewModel::dismissPrompt,
        containerColor = colors.dialogSurface,
        title = { Text(stringResource(if (state.downloading) R.string.update_downloading_title else R.string.update_available_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (state.downloading) {
                    Text(stringResource(R.string.update_downloading_version, version))
                    val progress = state.progress
                    // No known progress shows an indeterminate bar.
                    if (progress == null) {
                        LinearProgressIndicator(Modifier.fillMaxWidth())
                        Text(stringResource(R.string.update_download_progress_unknown), color = colors.muted)
                    } else {
                        // progress is a percentage: 42 draws the bar at 0.42.
                        LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth())
                        Text(stringResource(R.string.update_download_progress, progress), color = colors.muted)
                    }
                } else {
                    Text(stringResource(R.string.update_available_message, version))
                }
                state.messageRes?.let { Text(stringResource(it), color = colors.errorText) }
            }
        },
        confirmButton = {
            if (state.downloading) {
                TextButton(onClick = viewModel::cancelDownload) { Text(stringResource(R.string.update_cancel_download)) }
            } else {
                // Only the download-failed message changes the label to retry; the action is still
                // startDownload.
                val failed = state.messageRes == R.string.update_download_failed
                TextButton(onClick = viewModel::startDownload) {
                    Text(stringResource(if (failed) R.string.update_retry else R.string.update_now))
                }
            }
        },
        dismissButton = {
            if (!state.downloading) {
                Row {
                    TextButton(onClick = viewModel::ignoreRelease) { Text(stringResource(R.string.update_ignore_version)) }
                    TextButton(onClick = viewModel::dismissPrompt) { Text(stringResource(R.string.common_close)) }
                }
            }
        },
    )
}
