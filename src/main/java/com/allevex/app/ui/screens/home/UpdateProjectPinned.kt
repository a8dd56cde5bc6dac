/*
 * Toggles a project's pinned flag through the update callback and reports the outcome in a
 * snackbar.
 */
package com.allevex.app.ui.screens.home

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.allevex.app.R
import com.allevex.app.model.AgentProject

import kotlinx.coroutines.CoroutineScope

internal suspend inline fun updateProjectPinned(
    onUpdateProject: suspend (projectId: String, title: String?, pinned: Boolean) -> Result<AgentProject>,
    project: AgentProject,
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Sends a null title along with the negated current pin state, so a pinned project is sent
    // false. On failure, the throwable's message is preferred over the generic update-failed text,
    // and the snackbar is flagged as an error.
    onUpdateProject(project.id, null, !project.pinned).fold(
        onSuccess = { updated ->
            showToast(
                scope = scope,
                snackbarHostState = snackbarHostState,
                message = context.getString(
                    if (updated.pinned) {
                        // The wording follows the pinned value of the project the callback
                        // returns, not the value that was requested.
                        R.string.home_project_pinned
                    } else {
                        R.string.home_project_unpinned
                    }
                ),
            )
        },
        onFailure = { throwable ->
            showToast(
                scope = scope,
                snackbarHostState = snackbarHostState,
                message = throwable.message ?: context.getString(R.string.home_project_update_failed),
                isError = true,
            )
        },
    )
}
