/*
 * Toggles a session's pinned flag through the callback and reports the result in a snackbar,
 * marking failures as errors.
 */
package com.allevex.app.ui.screens.home

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.allevex.app.R
import com.allevex.app.model.AgentSession

import kotlinx.coroutines.CoroutineScope

internal suspend inline fun updateSessionPinned(
    onSetSessionPinned: suspend (sessionId: String, pinned: Boolean) -> Result<AgentSession>,
    session: AgentSession,
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Sends the negated pin state, so an unpinned session is sent true. On failure, the
    // throwable's message is preferred over the generic pin-update-failed text.
    onSetSessionPinned(session.id, !session.pinned).fold(
        onSuccess = { updated ->
            showToast(
                scope = scope,
                snackbarHostState = snackbarHostState,
                message = context.getString(
                    if (updated.pinned) {
                        // The wording reflects the pinned value of the returned session rather
                        // than the requested one.
                        R.string.home_session_pinned
                    } else {
                        R.string.home_session_unpinned
                    }
                ),
            )
        },
        onFailure = { throwable ->
            showToast(
                scope = scope,
                snackbarHostState = snackbarHostState,
                message = throwable.message ?: context.getString(R.string.home_pin_update_failed),
                isError = true,
            )
        },
    )
}
