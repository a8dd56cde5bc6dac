/*
 * Runs archivedSessionsScreenLoad for the archived session list with append fixed to false.
 * archivedSessionsLoadMore calls the same loader but passes the state's hasMore flag instead.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.feature.sessions.SessionPageAppend

internal suspend fun archivedSessionsReload(
    onLoadPage: suspend (String?, String?) -> Result<SessionPageAppend>,
    state: MutableState<ArchivedSessionsState>,
    projectId: MutableState<String?>,
    requestVersion: MutableState<Long>,
    restoredIds: MutableState<Set<String>>,
    loadFailed: String,
) {
    // Every other argument is passed through by name, unchanged.
    archivedSessionsScreenLoad(
        onLoadPage = onLoadPage,
        state = state,
        projectId = projectId,
        requestVersion = requestVersion,
        restoredIds = restoredIds,
        loadFailed = loadFailed,
        append = false,
    )
}
