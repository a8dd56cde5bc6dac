/*
 * Binds one project so that a no-argument call passes it to onNewSession.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentProject

internal class HomeProjectListNewSession3(
    private val onNewSession: (AgentProject) -> Unit,
    private val project: AgentProject,
) : Function0<Unit> {
    override fun invoke() = onNewSession(project)
}
