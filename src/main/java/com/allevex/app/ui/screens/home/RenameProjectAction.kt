/*
 * Renames a project through a suspend update callback and shows the result in the edit dialog.
 * Success clears the editing project and posts a confirmation. The "project_name_conflict" error
 * code replaces the typed name with a suggestion, and any other failure shows its message in the
 * error field.
 */
package com.allevex.app.ui.screens.home

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.allevex.app.R
import com.allevex.app.api.ApiException
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.sessions.availableProjectName
import com.allevex.app.model.AgentProject

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

internal suspend fun renameProjectAction(
    onUpdateProject: suspend (String, String, Boolean?) -> Result<AgentProject>,
    project: AgentProject,
    name: String,
    context: Context,
    editingProject: MutableState<AgentProject?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    onLoadProjects: suspend () -> Result<List<AgentProject>>,
    state: SessionsState,
    projectEditName: MutableState<String>,
    projectEditError: MutableState<String>,
    projectEditBusy: MutableState<Boolean>,
) {
    try {
        onUpdateProject(project.id, name, null)
            .onSuccess {
                editingProject.value = null
                showToast(scope, snackbarHostState, context.getString(R.string.home_project_updated))
            }
            .onFailure { error ->
                if (error is CancellationException) throw error
                if (error is ApiException && error.errorCode == "project_name_conflict") {
                    // Suggest a free name from a fresh project list, falling back to the cached one.
                    val refreshed = onLoadProjects()
                    val projectsForSuggestion = refreshed.getOrDefault(state.projects)
                    // The editing project stays set on failure, so the dialog remains open with
                    // the suggested name. For example, typing "Docs" passes "Docs", the project
                    // list, this project's id and {"Docs"} to availableProjectName.
                    projectEditName.value = availableProjectName(
                        name,
                        projectsForSuggestion,
                        project.id,
                        setOf(name),
                    )
                    projectEditError.value = context.getString(R.string.project_name_adjusted)
                } else {
                    projectEditError.value = error.message ?: context.getString(R.string.home_project_update_failed)
                }
            }
    } finally {
        // In finally so the busy flag resets even when cancellation is rethrown or a callback
        // throws.
        projectEditBusy.value = false
    }
}
