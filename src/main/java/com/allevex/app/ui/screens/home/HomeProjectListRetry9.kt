/*
 * Binds one project; each call passes its id, not the project, to onRetryProject.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentProject

internal class HomeProjectListRetry9(
    private val onRetryProject: (String) -> Unit,
    private val project: AgentProject,
) : Function0<Unit> {
    override fun invoke() = onRetryProject(project.id)
}
