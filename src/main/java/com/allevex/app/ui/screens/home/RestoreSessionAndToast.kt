/*
 * Hands one session to archivedSessionsRestoreSession by its id, together with the restore
 * callback, toast host, labels and the restoring, restored and screen state holders.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.model.AgentSession

internal suspend fun restoreSessionAndToast(
    onRestoreSession: suspend (String) -> Result<AgentSession>,
    toastHostState: SnackbarHostState,
    restoreFailed: String,
    restoreSuccess: String,
    restoringIds: MutableState<Set<String>>,
    restoredIds: MutableState<Set<String>>,
    uiState: MutableState<ArchivedSessionsState>,
    session: AgentSession,
) {
    // Only session.id is read from the AgentSession. Named arguments keep restoreFailed and
    // restoreSuccess, both String, from being swapped.
    archivedSessionsRestoreSession(
        onRestoreSession = onRestoreSession,
        toastHostState = toastHostState,
        restoreFailed = restoreFailed,
        restoreSuccess = restoreSuccess,
        restoringIds = restoringIds,
        restoredIds = restoredIds,
        uiState = uiState,
        sessionId = session.id,
    )
}
