/*
 * Renders one project entry by index into the same HomeProjectTreeItem as
 * HomeProjectTreeItemContent, but binds each project callback to its project with the Alt action
 * classes. Sessions, expansion, loading and error are looked up by project id in the maps and sets
 * passed at construction.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect

import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

/** Item content for one project entry of the second project section of the home list. */
class HomeProjectTreeItemContentAlt(
    private val items: List<AgentProject>,
    private val agentLabel: String,
    private val sessionsByProject: Map<String, List<AgentSession>>,
    private val expandedProjectIds: Set<String>,
    private val loadingProjectIds: Set<String>,
    private val onProjectExpandedChange: (AgentProject, Boolean) -> Unit,
    private val onProjectMenu: (HomeProjectActionMenu) -> Unit,
    private val projectErrors: Map<String, String>,
    private val onRetryProject: (String) -> Unit,
    private val onNewSession: (AgentProject) -> Unit,
    private val onSessionLongPress: (AgentSession, Rect) -> Unit,
    private val onOpenSession: (AgentSession) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items makes this lookup throw.
        val project = items[index]
        val agentLabel = agentLabel
        // orEmpty turns a missing sessions entry into an empty list, so the item always gets a
        // non-null list.
        val projectSessions = sessionsByProject[project.id].orEmpty()
        // A project id in neither set is shown collapsed and not loading.
        val isExpanded = project.id in expandedProjectIds
        val isLoading = project.id in loadingProjectIds
        // Remembered with the callback and project as keys, so the wrapper survives recomposition
        // and is replaced only when either key changes.
        val onProjectExpandedChange = remember(onProjectExpandedChange, project) {
            ProjectExpandedActionAlt(onProjectExpandedChange, project)
        }
        val onProjectMenu = onProjectMenu
        // Null when projectErrors has no message for this project.
        val projectError = projectErrors[project.id]
        val onRetryProject = remember(onRetryProject, project) {
            ProjectRetryActionAlt(onRetryProject, project)
        }
        val onNewSession = remember(onNewSession, project) {
            ProjectNewSessionActionAlt(onNewSession, project)
        }
        scope.HomeProjectTreeItem(
            project = project,
            agentLabel = agentLabel,
            projectSessions = projectSessions,
            isExpanded = isExpanded,
            isLoading = isLoading,
            onExpandedChange = onProjectExpandedChange,
            onProjectMenu = onProjectMenu,
            projectError = projectError,
            onRetryProject = onRetryProject,
            onNewSession = onNewSession,
            onSessionLongPress = onSessionLongPress,
            onOpenSession = onOpenSession,
        )
    }
}
