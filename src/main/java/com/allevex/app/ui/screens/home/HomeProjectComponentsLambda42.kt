/*
 * Bundles the lists, filters, preferences, status counts, session map, collapsed and selected id
 * sets, three Int values and eight callbacks that homeProjectComponents42 takes, and replays them
 * with the Composer and change flags each time it is invoked.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composer
import com.allevex.app.feature.sessions.ProjectDeviceAgentFilter
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

/**
 * Collections are held by the references given; the List, Set and Map fields are read-only types
 * here, and nothing in this class changes or range-checks firstIndex, lastIndex or count.
 */
class HomeProjectComponentsLambda42(
    val projects: List<AgentProject>,
    val sessions: List<AgentSession>,
    val sectionKeys: List<String>,
    val agentFilter: ProjectDeviceAgentFilter,
    val showEmpty: Boolean,
    val expandedItems: List<HomeDisplayItem>,
    val preferences: HomeProjectPreferences,
    val statusFilter: ProjectSessionStatusFilter,
    val onSelectProject: (String?) -> Unit,
    val counts: Map<ProjectSessionStatusMatch, Int>,
    val onSelectSession: (String?) -> Unit,
    val onRefresh: () -> Unit,
    val visibleRows: List<ProjectDeviceAgentRow>,
    val sessionMap: Map<String, AgentSession>,
    val collapsed: Set<String>,
    val selectedIds: Set<String>,
    val onLongPress: (HomeSessionGroup, SwipeActionAnchor) -> Unit,
    val onAction: (HomeProjectActionMenu) -> Unit,
    val onOpen: (HomeDisplayItem) -> Unit,
    val onDelete: (HomeDisplayItem, SwipeActionAnchor) -> Unit,
    val onRetry: (HomeDisplayItem) -> Unit,
    val firstIndex: Int,
    val lastIndex: Int,
    val count: Int,
) : Function2<Composer?, Int?, Unit> {
    /**
     * Twenty-four captured values precede the Composer and flags; firstIndex, lastIndex and count
     * are all Int, and onSelectProject and onSelectSession share a type, so reordering either
     * group still compiles but passes the wrong value.
     */
    override fun invoke(composer: Composer?, changed: Int?) = com.allevex.app.ui.screens.home.homeProjectComponents42(projects, sessions, sectionKeys, agentFilter, showEmpty, expandedItems, preferences, statusFilter, onSelectProject, counts, onSelectSession, onRefresh, visibleRows, sessionMap, collapsed, selectedIds, onLongPress, onAction, onOpen, onDelete, onRetry, firstIndex, lastIndex, count, composer, changed)
}
