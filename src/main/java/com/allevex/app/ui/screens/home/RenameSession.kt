/*
 * Renames a session through the supplied callback and mirrors the result into Compose state.
 * Success clears the session being renamed and any error, then shows a confirmation snackbar.
 * Failure leaves the rename target set and stores an error message.
 */
package com.allevex.app.ui.screens.home

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.allevex.app.R
import com.allevex.app.model.AgentSession

import kotlinx.coroutines.CoroutineScope

internal suspend inline fun renameSession(
    onRenameSession: suspend (sessionId: String, title: String?) -> Result<AgentSession>,
    session: AgentSession,
    title: String?,
    context: Context,
    renamingSession: MutableState<AgentSession?>,
    renameErrorMessage: MutableState<String?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    renameBusy: MutableState<Boolean>,
) {
    onRenameSession(session.id, title).fold(
        onSuccess = {
            renamingSession.value = null
            renameErrorMessage.value = null
            showToast(
                scope = scope,
                snackbarHostState = snackbarHostState,
                message = context.getString(R.string.home_session_renamed),
            )
        },
        onFailure = { throwable ->
            renameErrorMessage.value = throwable.message ?: context.getString(R.string.home_rename_failed)
        },
    )
    // The busy flag is reset after both outcomes, once the state changes above have been made.
    renameBusy.value = false
}
