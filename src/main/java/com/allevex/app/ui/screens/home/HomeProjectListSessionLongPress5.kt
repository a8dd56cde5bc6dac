/*
 * Pairs a fixed session with the Rect bounds supplied at call time and hands both to
 * onSessionLongPress.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.ui.geometry.Rect
import com.allevex.app.model.AgentSession

internal class HomeProjectListSessionLongPress5(
    private val onSessionLongPress: (AgentSession, Rect) -> Unit,
    private val session: AgentSession,
) : (Rect) -> Unit {
    override fun invoke(bounds: Rect) = onSessionLongPress(session, bounds)
}
