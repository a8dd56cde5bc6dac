/*
 * Renders one archived-session row in a lazy list: it casts the item at the given index to
 * AgentSession, formats its archive time, and passes row flags plus a remembered restore callback
 * to ArchivedSessionRow. The restore callback is an ArchivedSessionRestoreAction that shares the
 * restoringIds, restoredIds and state holders this class receives. A restore started from one row
 * therefore updates what every other row and the list read on recomposition.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.allevex.app.feature.sessions.ArchivedSessionGroup
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.model.AgentSession
import java.time.Instant
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope

class ArchivedSessionItem(
    private val items: List<Any?>,
    private val formatter: DateTimeFormatter,
    private val timeUnavailable: String,
    private val group: ArchivedSessionGroup,
    private val mutating: Boolean,
    private val scope: CoroutineScope,
    private val onRestoreSession: suspend (sessionId: String) -> Result<AgentSession>,
    private val restoreFailed: String,
    private val restoreSuccess: String,
    private val restoringIds: MutableState<Set<String>>,
    private val restoringProjectId: MutableState<String?>,
    private val toastHostState: SnackbarHostState,
    private val restoredIds: MutableState<Set<String>>,
    private val state: MutableState<ArchivedSessionsState>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if the item at this index is null or is not an AgentSession.
        val session = items[index] as AgentSession
        val archivedAt = session.archivedAt
        val sortKey = session.sortKey
        // The label is recomputed only when the timestamp source, formatter or fallback text
        // changes, and any parse or format failure yields timeUnavailable.
        val archivedLabel =
            remember(archivedAt, sortKey, formatter, timeUnavailable) {
                runCatching {
                    // archivedAt wins, and sortKey is used only when archivedAt is null; either
                    // value must be an ISO-8601 instant for Instant.parse to succeed.
                    val archivedAtTimestamp = archivedAt ?: sortKey
                    formatter.format(Instant.parse(archivedAtTimestamp))
                }.getOrElse { timeUnavailable }
            }
        // first and last compare index against 0 and group.sessions.lastIndex. restoring is true
        // when this session's id is pending, or when a project restore targets its projectId; the
        // non-null check means no row is marked by project while restoringProjectId is null.
        ArchivedSessionRow(
            session = session,
            archivedLabel = archivedLabel,
            first = index == 0,
            last = index == group.sessions.lastIndex,
            restoring =
                session.id in restoringIds.value ||
                    restoringProjectId.value != null &&
                    restoringProjectId.value == session.projectId,
            actionEnabled = !mutating,
            onRestore =
                remember(session, scope, onRestoreSession, restoreFailed, restoreSuccess) {
                    // The remember keys leave out the MutableState holders and toastHostState, so
                    // the remembered action keeps the instances it first saw for this row.
                    ArchivedSessionRestoreAction(
                        session = session,
                        scope = scope,
                        restoringIds = restoringIds,
                        onRestoreSession = onRestoreSession,
                        toastHostState = toastHostState,
                        restoreFailed = restoreFailed,
                        restoreSuccess = restoreSuccess,
                        restoredIds = restoredIds,
                        state = state,
                    )
                },
        )
    }
}
