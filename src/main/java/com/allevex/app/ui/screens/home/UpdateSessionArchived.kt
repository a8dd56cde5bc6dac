/*
 * Flips a session's archived flag through the callback and announces the result in a snackbar.
 * Both success and failure are worded as either archiving or restoring.
 */
package com.allevex.app.ui.screens.home

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.allevex.app.R
import com.allevex.app.model.AgentSession

import kotlinx.coroutines.CoroutineScope

internal suspend inline fun updateSessionArchived(
    onSetSessionArchived: suspend (sessionId: String, archived: Boolean) -> Result<AgentSession>,
    session: AgentSession,
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Requests the opposite of the current flag, so an unarchived session is sent true.
    onSetSessionArchived(session.id, !session.archived).fold(
        onSuccess = { updated ->
            showToast(
                scope = scope,
                snackbarHostState = snackbarHostState,
                message = context.getString(
                    if (updated.archived) {
                        // The success wording is chosen from the returned session's archived flag.
                        R.string.home_session_archived
                    } else {
                        R.string.home_session_restored
                    }
                ),
            )
        },
        onFailure = { throwable ->
            showToast(
                scope = scope,
                snackbarHostState = snackbarHostState,
                message = throwable.message ?: context.getString(
                    if (session.archived) {
                        // The failure wording uses the original flag. A session that was archived
                        // was being restored, so the restore-failed text applies. A message
                        // carried by the throwable takes precedence over both strings.
                        R.string.home_restore_failed
                    } else {
                        R.string.home_archive_failed
                    }
                ),
                isError = true,
            )
        },
    )
}
