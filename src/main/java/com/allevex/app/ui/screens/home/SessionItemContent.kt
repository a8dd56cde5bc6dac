/*
 * Renders one session row for a lazy list from an index, looking up the session's project and
 * device names in the id maps. It marks the row pinned when any session in the pinned list has the
 * same id, so a different object for the same session still counts.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Rect
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

internal class SessionItemContent(
    private val items: List<AgentSession>,
    private val projectsById: Map<String, AgentProject>,
    private val devicesById: Map<String, AgentDevice>,
    private val pinned: List<AgentSession>,
    private val onOpenSession: (AgentSession) -> Unit,
    private val onSessionLongPress: (AgentSession, Rect) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the lookup throws.
        val session = items[index]
        // A project or device id missing from its map gives a null name, which is passed to
        // sidebarContextLabel unchanged.
        val projectName = projectsById[session.projectId]?.name
        val connectorName = devicesById[session.connectorId]?.name
        val contextLabel = sidebarContextLabel(session, projectName, connectorName)
        HomeSessionRow(
            session = session,
            contextLabel = contextLabel,
            pinned = pinned.any { it.id == session.id },
            onClick = SessionOpenAction(onOpenSession, session),
            onLongClick = SessionLongPressAction(onSessionLongPress, session),
        )
    }
}
