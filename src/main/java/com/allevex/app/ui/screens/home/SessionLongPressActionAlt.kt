/*
 * Long-press action for one session: given the pressed bounds as a Rect, it calls
 * onSessionLongPress with the captured session and those bounds.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.ui.geometry.Rect
import com.allevex.app.model.AgentSession

internal class SessionLongPressActionAlt(
    private val onSessionLongPress: (AgentSession, Rect) -> Unit,
    private val session: AgentSession,
) : (Rect) -> Unit {
    override fun invoke(bounds: Rect) = onSessionLongPress(session, bounds)
}
