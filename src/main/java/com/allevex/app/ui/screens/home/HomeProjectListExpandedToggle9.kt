/*
 * Binds one project to a two-argument expand callback, so a plain Boolean toggle still reports
 * which project changed.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentProject

internal class HomeProjectListExpandedToggle9(
    private val onProjectExpandedChange: (AgentProject, Boolean) -> Unit,
    private val project: AgentProject,
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) = onProjectExpandedChange(project, expanded)
}
