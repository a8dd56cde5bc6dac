/*
 * Loads a page of archived sessions by delegating to loadSessions. It passes through the page
 * loader with its updatedBefore and updatedAfter bounds, the shared state holders and the failure
 * text.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.feature.sessions.SessionPageAppend

internal suspend fun loadArchivedSessionsPage(
    onLoadPage: suspend (updatedBefore: String?, updatedAfter: String?) -> Result<SessionPageAppend>,
    state: MutableState<ArchivedSessionsState>,
    projectId: MutableState<String?>,
    requestVersion: MutableState<Long>,
    restoredIds: MutableState<Set<String>>,
    loadFailed: String,
) {
    // generation is fixed to false here, so callers of this wrapper cannot choose it.
    loadSessions(
        onLoadPage = onLoadPage,
        state = state,
        projectId = projectId,
        requestVersion = requestVersion,
        restoredIds = restoredIds,
        loadFailed = loadFailed,
        generation = false,
    )
}
