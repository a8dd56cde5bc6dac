/*
 * Adapts the content block of a lazy list to archivedSessionsItems. Because invoke takes only the
 * LazyListScope and no composer, it runs when the list registers its items, not as a composable.
 * The captured groups, callbacks, formatter, labels and MutableState holders are passed on, with
 * that list scope as the final argument.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.ArchivedSessionGroup
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.feature.sessions.SessionPageAppend
import com.allevex.app.model.AgentSession
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope

/** Lazy list content that hands the captured screen state to [archivedSessionsItems]. */
class ArchivedSessionsListContent(
    private val groups: List<ArchivedSessionGroup>,
    private val restoreEnabled: Boolean,
    private val scope: CoroutineScope,
    private val onRestoreProject: suspend (String) -> Result<List<AgentSession>>,
    private val restoreSuccess: String,
    private val restoreFailed: String,
    private val restoringProjectId: MutableState<String?>,
    private val toastHostState: SnackbarHostState,
    private val restoredIds: MutableState<Set<String>>,
    private val uiState: MutableState<ArchivedSessionsState>,
    private val dateFormatter: DateTimeFormatter,
    private val loadFailed: String,
    private val onRestoreSession: suspend (String) -> Result<AgentSession>,
    private val restoringIds: MutableState<Set<String>>,
    private val requestVersion: MutableState<Long>,
    private val onLoadPage: suspend (String?, String?) -> Result<SessionPageAppend>,
    private val emptyLabel: String,
    private val projectId: MutableState<String?>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope) {
        // The invoke parameter named scope is the LazyListScope and shadows the CoroutineScope
        // field. So this.scope supplies the coroutine scope as the third argument, while the bare
        // scope is the list scope passed last. Mixing the two up would fail to compile, because
        // their types differ.
        archivedSessionsItems(
            groups,
            restoreEnabled,
            this.scope,
            onRestoreProject,
            restoreSuccess,
            restoreFailed,
            restoringProjectId,
            toastHostState,
            restoredIds,
            uiState,
            dateFormatter,
            loadFailed,
            onRestoreSession,
            restoringIds,
            requestVersion,
            onLoadPage,
            emptyLabel,
            projectId,
            scope,
        )
    }
}
