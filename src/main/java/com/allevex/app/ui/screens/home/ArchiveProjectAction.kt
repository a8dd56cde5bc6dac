/*
 * Archives a project's sessions through the suspend callback and applies the result to UI state.
 * Success collapses the project, clears the pending archive target and posts a confirmation.
 * Failure posts the error message, or a fallback string, with true as the extra flag.
 */
package com.allevex.app.ui.screens.home

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.allevex.app.R
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

import kotlinx.coroutines.CoroutineScope

internal suspend fun archiveProjectAction(
    onArchiveProjectSessions: suspend (String) -> Result<List<AgentSession>>,
    project: AgentProject,
    projectPreferences: HomeProjectPreferences,
    context: Context,
    projectToArchive: MutableState<AgentProject?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    projectArchiveBusy: MutableState<Boolean>,
) {
    onArchiveProjectSessions(project.id)
        .onSuccess {
            projectPreferences.setProjectExpanded(project.id, false)
            // The target is cleared only on success, so after a failure the archive request stays
            // set.
            projectToArchive.value = null
            showToast(scope, snackbarHostState, context.getString(R.string.home_project_archived))
        }
        .onFailure { error ->
            showToast(
                scope,
                snackbarHostState,
                error.message ?: context.getString(R.string.home_project_archive_failed),
                true,
            )
        }
    // Runs after either outcome, once the callback has returned.
    projectArchiveBusy.value = false
}
