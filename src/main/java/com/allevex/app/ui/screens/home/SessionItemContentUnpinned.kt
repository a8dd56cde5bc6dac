/*
 * Renders one session row for a lazy list from an index, resolving project and device names the
 * same way as SessionItemContent. It passes no pinned argument, so HomeSessionRow uses its own
 * default, and it builds the Alt open and long-press actions.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Rect
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

internal class SessionItemContentUnpinned(
    private val items: List<AgentSession>,
    private val projectsById: Map<String, AgentProject>,
    private val devicesById: Map<String, AgentDevice>,
    private val onOpenSession: (AgentSession) -> Unit,
    private val onSessionLongPress: (AgentSession, Rect) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the lookup throws.
        val session = items[index]
        // A project or device id that is absent from its map yields a null name here.
        val projectName = projectsById[session.projectId]?.name
        val connectorName = devicesById[session.connectorId]?.name
        val contextLabel = sidebarContextLabel(session, projectName, connectorName)
        HomeSessionRow(
            session = session,
            contextLabel = contextLabel,
            onClick = SessionOpenActionAlt(onOpenSession, session),
            onLongClick = SessionLongPressActionAlt(onSessionLongPress, session),
        )
    }
}
