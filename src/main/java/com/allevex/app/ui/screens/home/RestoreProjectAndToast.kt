/*
 * Hands a project restore to archivedSessionsRestoreProject, passing the callback, toast host,
 * labels and shared state holders along with the project's id.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

internal suspend fun restoreProjectAndToast(
    onRestoreProject: suspend (String) -> Result<List<AgentSession>>,
    restoringProjectId: MutableState<String?>,
    toastHostState: SnackbarHostState,
    restoreSuccess: String,
    restoredIds: MutableState<Set<String>>,
    uiState: MutableState<ArchivedSessionsState>,
    restoreFailed: String,
    project: AgentProject,
) {
    // Only project.id is read from the AgentProject. Named arguments keep the two String labels,
    // restoreSuccess and restoreFailed, from being swapped, since a positional mix-up would still
    // compile.
    archivedSessionsRestoreProject(
        onRestoreProject = onRestoreProject,
        restoringProjectId = restoringProjectId,
        toastHostState = toastHostState,
        restoreSuccess = restoreSuccess,
        restoredIds = restoredIds,
        uiState = uiState,
        restoreFailed = restoreFailed,
        projectId = project.id,
    )
}
