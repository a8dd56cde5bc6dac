/*
 * Renders one session row by index, pairing each callback with its session in a remembered action
 * object and handing them to HomeProjectSessionRow in non-compact form.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect

import com.allevex.app.model.AgentSession

/** Item content for one session row of the home project list. */
class HomeProjectSessionContent(
    private val items: List<AgentSession>,
    private val onOpenSession: (AgentSession) -> Unit,
    private val onSessionLongPress: (AgentSession, Rect) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an index past the end makes the lookup throw.
        val session = items[index]
        // Rebuilt only when the callback or the session changes, so recomposition keeps passing
        // the same instance to the row.
        val onOpenSession = remember(onOpenSession, session) {
            ProjectSessionOpenAction(onOpenSession, session)
        }
        val onSessionLongPress = remember(onSessionLongPress, session) {
            SessionLongPressAction(onSessionLongPress, session)
        }
        HomeProjectSessionRow(
          session = session,
          compact = false,
          onOpenSession = onOpenSession,
          onSessionLongPress = onSessionLongPress,
        )
    }
}
