/*
 * Sorts projects whose id appears in the set ahead of all others.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentProject

/** Orders expanded projects before collapsed ones. */
class ExpandedProjectsFirstComparator(internal val expandedProjectIds: Set<String>) : Comparator<AgentProject> {

    override fun compare(a: AgentProject, b: AgentProject): Int {
        // Swapped arguments make true sort first; same-group pairs return 0.
        return compareValues(expandedProjectIds.contains(b.id), expandedProjectIds.contains(a.id))
    }
}
