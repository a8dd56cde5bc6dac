/*
 * Zero-argument click action that calls onOpenSession with the session captured at construction.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentSession

internal class SessionOpenAction(
    private val onOpenSession: (AgentSession) -> Unit,
    private val session: AgentSession,
) : () -> Unit {
    override fun invoke() = onOpenSession(session)
}
