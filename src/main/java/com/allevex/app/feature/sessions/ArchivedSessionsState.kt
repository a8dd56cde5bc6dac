/*
 * Immutable paging state for the archived-sessions list; each loaded page is folded in through
 * accept, which returns a new copy.
 */
package com.allevex.app.feature.sessions

import com.allevex.app.model.AgentSession

data class ArchivedSessionsState(
    val sessions: List<AgentSession> = emptyList(),
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = false,
    val nextCursor: String? = null
) {
    fun accept(
        page: SessionPageAppend,
        reset: Boolean,
        restoredIds: Set<String>
    ): ArchivedSessionsState {
        // Later entries replace earlier ones with the same id, so fresh page data overrides stale
        // copies; reset discards prior sessions, and unarchived or restored ones are dropped
        // before sorting.
        val merged = ((if (reset) emptyList() else sessions) + page.sessions).associateBy { it.id }.values
            .filter { it.archived && it.id !in restoredIds }
            .sortedWith(archivedSessionComparator())
        // Paging stops when the cursor is blank or, outside a reset, repeats the previous cursor,
        // which prevents refetching the same page.
        return copy(
            sessions = merged,
            loading = false,
            loadingMore = false,
            error = null,
            hasMore = page.hasMore &&
                !page.nextCursor.isNullOrBlank() &&
                (reset || page.nextCursor != nextCursor),
            nextCursor = page.nextCursor
        )
    }
}
