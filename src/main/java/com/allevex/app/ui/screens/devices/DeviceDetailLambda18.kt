/*
 * Bundles the screen's session-selection state, bulk-archive callback and snackbar plumbing into a
 * (List<String>) -> Unit object. Calling it passes all nine captured values plus the given ids to
 * deviceDetailLambda18. Here targetArchived is a nullable MutableState rather than a plain
 * Boolean.
 */
package com.allevex.app.ui.screens.devices

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.SessionBatchUpdate
import kotlinx.coroutines.CoroutineScope

/** Extracted from DeviceDetailScreen screen composable. */
internal class DeviceDetailLambda18(
    private val scope: CoroutineScope,
    private val sessionSelectMode: MutableState<Boolean>,
    private val selectedSessionIds: MutableState<Set<String>>,
    private val sessionBulkMessage: MutableState<String?>,
    private val sessionBulkBusy: MutableState<Boolean>,
    private val onBulkSetSessionsArchived: suspend (List<String>, Boolean) -> Result<SessionBatchUpdate>,
    private val context: Context,
    private val targetArchived: MutableState<Boolean?>,
    private val snackbarHostState: SnackbarHostState,
) : (List<String>) -> Unit {
    override fun invoke(ids: List<String>) {
        // Arguments go by position. sessionSelectMode and sessionBulkBusy share the type
        // MutableState<Boolean>, so swapping them would still compile.
        deviceDetailLambda18(
            scope, sessionSelectMode, selectedSessionIds, sessionBulkMessage, sessionBulkBusy, onBulkSetSessionsArchived, context, targetArchived, snackbarHostState, ids)
    }
}
