package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.feature.sessions.SessionPageAppend

internal suspend fun archivedSessionsLoadMore(
    onLoadPage: suspend (String?, String?) -> Result<SessionPageAppend>,
    state: MutableState<ArchivedSessionsState>,
    projectId: MutableState<String?>,
    requestVersion: MutableState<Long>,
    restoredIds: MutableState<Set<String>>,
    loadFailed: String,
) {
    // The state is read once, before the load begins. With no more pages it reloads from the start.
    val current = state.value
    archivedSessionsScreenLoad(
        onLoadPage = onLoadPage,
        state = state,
        projectId = projectId,
        requestVersion = requestVersion,
        restoredIds = restoredIds,
        loadFailed = loadFailed,
        append = current.hasMore,
    )
}
