/*
 * Binds one session so that a no-argument call passes it to onOpenSession.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentSession

internal class HomeProjectListOpenSession5(
    private val onOpenSession: (AgentSession) -> Unit,
    private val session: AgentSession,
) : Function0<Unit> {
    override fun invoke() = onOpenSession(session)
}
