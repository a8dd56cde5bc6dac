/*
 * Function object that, given a LazyListScope, calls sessionsLazyItems with the captured session
 * lists, group sections, dark-mode flag, expansion state, label and color maps, both callbacks and
 * the selection state, passing the scope last.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import com.allevex.app.model.AgentSession

class SessionsLazyItemsLambda(
    private val sessions: List<AgentSession>,
    private val filteredSessions: List<AgentSession>,
    private val sessionGroups: List<SessionGroupSection>,
    private val darkMode: Boolean,
    private val expandedState: MutableState<Set<String>>,
    private val sessionLabels: Map<String, String>,
    private val sessionColors: Map<String, Color>,
    private val onOpenSession: (AgentSession) -> Unit,
    private val onSessionLongPress: (AgentSession, Rect) -> Unit,
    private val selectedState: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Arguments are positional and follow the field order, so reordering sessionsLazyItems'
        // parameters needs the same change here.
        sessionsLazyItems(
            sessions,
            filteredSessions,
            sessionGroups,
            darkMode,
            expandedState,
            sessionLabels,
            sessionColors,
            onOpenSession,
            onSessionLongPress,
            selectedState,
            scope,
        )
    }
}
