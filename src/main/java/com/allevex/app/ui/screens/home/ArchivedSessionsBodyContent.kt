/*
 * Adapts a padded screen body slot to archivedSessionsContent. The holder captures the project,
 * the load and restore callbacks, the date formatter, the label strings and the screen's
 * MutableState holders, and invoke forwards them all with the padding, composer and change flags
 * it receives. Plain values such as groups, project and restoreEnabled are fixed when the holder
 * is built, so new values need a new instance. The MutableState fields are references, so the
 * callee reads and writes their current values on each call.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.ArchivedSessionGroup
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.feature.sessions.SessionPageAppend
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope

/** Padded screen body that hands the captured screen state to [archivedSessionsContent]. */
class ArchivedSessionsBodyContent(
    private val toastHostState: SnackbarHostState,
    private val project: AgentProject?,
    private val restoreEnabled: Boolean,
    private val restoreSuccess: String,
    private val scope: CoroutineScope,
    private val restoringProjectId: MutableState<String?>,
    private val onLoadPage: suspend (String?, String?) -> Result<SessionPageAppend>,
    private val groups: List<ArchivedSessionGroup>,
    private val onRestoreProject: suspend (String) -> Result<List<AgentSession>>,
    private val restoreFailed: String,
    private val loadFailed: String,
    private val dateFormatter: DateTimeFormatter,
    private val emptyLabel: String,
    private val onRestoreSession: suspend (String) -> Result<AgentSession>,
    private val restoredIds: MutableState<Set<String>>,
    private val restoringIds: MutableState<Set<String>>,
    private val uiState: MutableState<ArchivedSessionsState>,
    private val requestVersion: MutableState<Long>,
    private val projectId: MutableState<String?>,
    private val selectedIds: MutableState<Set<String>>,
    private val expandedGroups: MutableState<Set<String>>,
) : Function3<PaddingValues, Composer, Int, Unit> {

    override fun invoke(padding: PaddingValues, composer: Composer, changed: Int) {
        // The positional order must match archivedSessionsContent exactly. Several neighbouring
        // arguments share a type, such as the four String labels or the four
        // MutableState<Set<String>> holders, and swapping two of them would still compile. The
        // padding, composer and change flags come last.
        archivedSessionsContent(
            toastHostState,
            project,
            restoreEnabled,
            restoreSuccess,
            scope,
            restoringProjectId,
            onLoadPage,
            groups,
            onRestoreProject,
            restoreFailed,
            loadFailed,
            dateFormatter,
            emptyLabel,
            onRestoreSession,
            restoredIds,
            restoringIds,
            uiState,
            requestVersion,
            projectId,
            selectedIds,
            expandedGroups,
            padding,
            composer,
            changed,
        )
    }
}
