/*
 * Sorts projects by the delegate comparator and, only when it reports a tie, places pinned
 * projects before unpinned ones.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentProject

internal class PinnedThenComparator(
    private val delegate: Comparator<AgentProject>,
) : Comparator<AgentProject> {
    override fun compare(left: AgentProject, right: AgentProject): Int {
        val primary = delegate.compare(left, right)
        // With equal delegate order, a pinned left and unpinned right give compareValues(false,
        // true), which is -1, so left sorts first.
        return if (primary != 0) primary else compareValues(right.pinned, left.pinned)
    }
}
