/*
 * Adapts one archived group's lazy item slot to archivedSessionGroupItem. The holder captures the
 * group, the restore callback, the labels and the shared MutableState holders when it is built.
 * Each invoke passes all of these on, together with the item scope, composer and change flags it
 * receives.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.ArchivedSessionGroup
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.CoroutineScope

/** Lazy item content for one archived group, handed on to [archivedSessionGroupItem]. */
class ArchivedSessionGroupItemContent(
    private val group: ArchivedSessionGroup,
    private val restoreEnabled: Boolean,
    private val scope: CoroutineScope,
    private val onRestoreProject: suspend (String) -> Result<List<AgentSession>>,
    private val restoreSuccess: String,
    private val restoreFailed: String,
    private val restoringProjectId: MutableState<String?>,
    private val toastHostState: SnackbarHostState,
    private val restoredIds: MutableState<Set<String>>,
    private val uiState: MutableState<ArchivedSessionsState>,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Inside invoke, the parameter named scope is the LazyItemScope and hides the
        // CoroutineScope field. So this.scope supplies the coroutine scope, and the bare scope
        // passes the item scope just before composer and changed.
        archivedSessionGroupItem(
            group,
            restoreEnabled,
            this.scope,
            onRestoreProject,
            restoreSuccess,
            restoreFailed,
            restoringProjectId,
            toastHostState,
            restoredIds,
            uiState,
            scope,
            composer,
            changed,
        )
    }
}
