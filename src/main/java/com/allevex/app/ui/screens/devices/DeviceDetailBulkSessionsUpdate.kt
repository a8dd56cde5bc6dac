/*
 * Archives or unarchives the selected sessions through the supplied suspend callback and writes
 * the outcome back into the screen's Compose state. On success it leaves selection mode, empties
 * the selection, sets or clears the not-found notice and posts a count toast through scope and
 * snackbarHostState. On failure it stores the error text instead. Either way sessionBulkBusy ends
 * false, but only after the result has been handled.
 */
package com.allevex.app.ui.screens.devices

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.allevex.app.R
import com.allevex.app.feature.sessions.SessionBatchUpdate
import kotlinx.coroutines.CoroutineScope

internal suspend fun deviceDetailBulkSessionsUpdate(
    onBulkSetSessionsArchived: suspend (List<String>, Boolean) -> Result<SessionBatchUpdate>,
    targetArchived: Boolean,
    selectedSessionIds: MutableState<Set<String>>,
    context: Context,
    sessionSelectMode: MutableState<Boolean>,
    sessionBulkMessage: MutableState<String?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    sessionBulkBusy: MutableState<Boolean>,
) {
    // The callback takes a List, so the current selection is copied out once, in the set's
    // iteration order.
    val ids = selectedSessionIds.value.toList()
    val result = onBulkSetSessionsArchived(ids, targetArchived)
    result
        .onSuccess { update ->
            sessionSelectMode.value = false
            selectedSessionIds.value = emptySet()
            // Null clears any earlier notice when every ID was found. For example, 2 missing IDs
            // produce the not-found string formatted with 2.
            sessionBulkMessage.value = update.notFound
                .takeIf { it.isNotEmpty() }
                ?.let { missing ->
                    context.getString(R.string.device_detail_sessions_not_found, missing.size)
                }
            val success =
                if (targetArchived) R.string.device_detail_archived_sessions_toast
                else R.string.device_detail_unarchived_sessions_toast
            deviceDetailScreenShowToast(scope, snackbarHostState, context.getString(success, update.sessions.size))
        }.onFailure { error ->
            sessionBulkMessage.value =
                error.message ?: context.getString(R.string.device_detail_update_sessions_failed)
        }
    sessionBulkBusy.value = false
}
