package com.allevex.app.ui.screens.home

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Row click handler that marks the session as restoring and starts the restore in the given scope.
 */
internal class ArchivedSessionRestoreAction(
    private val session: AgentSession,
    private val scope: CoroutineScope,
    private val restoringIds: MutableState<Set<String>>,
    private val onRestoreSession: suspend (String) -> Result<AgentSession>,
    private val toastHostState: SnackbarHostState,
    private val restoreFailed: String,
    private val restoreSuccess: String,
    private val restoredIds: MutableState<Set<String>>,
    private val state: MutableState<ArchivedSessionsState>,
) : () -> Unit {
    override fun invoke() {
        // The id is added before the coroutine is launched, so the row can show its restoring
        // state before ArchivedSessionRestoreTask has run.
        // Marked before launch for the same reason as project restore.
        restoringIds.value += session.id
        scope.launch(
            block =
                ArchivedSessionRestoreTask(
                    session = session,
                    onRestoreSession = onRestoreSession,
                    toastHostState = toastHostState,
                    restoreFailed = restoreFailed,
                    restoreSuccess = restoreSuccess,
                    restoringIds = restoringIds,
                    restoredIds = restoredIds,
                    state = state,
                ),
        )
    }
}
