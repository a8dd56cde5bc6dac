/*
 * Renders the new-session workspace picker as a titled, scrollable list that works in two modes:
 * projects mode lists the connector's saved projects, and otherwise it lists recent directories
 * derived from sessions and projects. WorkspaceSection builds the rows and passes each tap back as
 * a WorkspaceChoice through onSelect. WorkspaceOptionRow draws each selectable folder row with a
 * highlight and a check mark. WorkspaceActionRow draws the leading create or browse button, whose
 * shadow shrinks while it is pressed. The caller owns the list scroll state and decides what
 * happens on select, create and browse.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.allevex.app.R
import com.allevex.app.feature.sessions.recentWorkspacePaths
import com.allevex.app.feature.sessions.workspacePathKey
import com.allevex.app.feature.sessions.workspaceProject
import com.allevex.app.feature.sessions.workspaceProjectName
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import com.allevex.app.ui.designsystem.LocalAAColors
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.Folder
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Plus

@Composable
fun WorkspaceSection(
    path: String,
    connectorId: String?,
    deviceOs: String?,
    selectedPath: String?,
    projectsMode: Boolean,
    projects: List<AgentProject>,
    sessions: List<AgentSession>,
    listState: LazyListState,
    homeSelected: Boolean,
    onSelect: (WorkspaceChoice) -> Unit,
    onCreate: () -> Unit,
    onBrowse: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalAAColors.current
    // Equality also holds when both sides are null, so a null connectorId keeps exactly the
    // projects whose connectorId is null.
    val connectorProjects = projects.filter { it.connectorId == connectorId }
    // Null connector and selected path are passed as empty strings. The result decides whether the
    // home row appears in projects mode and which projectId a home tap carries.
    val selectedProject = workspaceProject(
        projects = connectorProjects,
        connectorId = connectorId.orEmpty(),
        path = selectedPath.orEmpty(),
        targetOs = deviceOs,
    )
    // The directory list is recomputed only when one of these keys changes. The session and
    // project lists are compared by equality, so a new but equal list reuses the cached paths.
    val directories = remember(
        projectsMode,
        connectorId,
        deviceOs,
        selectedPath,
        sessions,
        projects,
    ) {
        // Projects mode never shows directory rows, so the lookup is skipped and nothing is cached
        // for it.
        if (projectsMode) {
            emptyList()
        } else {
            recentWorkspacePaths(connectorId, deviceOs, selectedPath, sessions, projects)
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(
                if (projectsMode) R.string.home_projects else R.string.new_session_workspace,
            ),
            color = colors.ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // weight(1f) makes the list take the height the Column has left under the title. The list
        // needs a bounded height to scroll.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            state = listState,
            contentPadding = PaddingValues(bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Each mode uses a different key, so switching modes replaces the action row instead
            // of reusing its state.
            item(key = if (projectsMode) "create-project" else "browse") {
                WorkspaceActionRow(
                    label = stringResource(
                        if (projectsMode) {
                            R.string.new_session_create_project
                        } else {
                            R.string.workspace_browse
                        },
                    ),
                    icon = Lucide.Plus,
                    enabled = if (projectsMode) homeSelected else connectorId != null,
                    prominent = true,
                    onClick = if (projectsMode) onCreate else onBrowse,
                )
            }
            // In projects mode the home row is shown only when no project matches the selected
            // path. Otherwise that project's own row already represents the path.
            if (!projectsMode || selectedProject == null) {
                // Despite its label, this row offers selectedPath. It is disabled while that path
                // is null or blank, and the option row then shows the resolving-home text as its
                // subtitle.
                item(key = "home") {
                    WorkspaceOptionRow(
                        title = stringResource(R.string.workspace_home),
                        subtitle = selectedPath.orEmpty(),
                        selected = selectedPath != null &&
                            workspacePathKey(path, deviceOs) ==
                            workspacePathKey(selectedPath, deviceOs),
                        enabled = !selectedPath.isNullOrBlank(),
                        onClick = {
                            onSelect(
                                WorkspaceChoice(
                                    selectedPath.orEmpty(),
                                    projectId = selectedProject?.id,
                                ),
                            )
                        },
                    )
                }
            }
            if (projectsMode) {
                // Lazy list keys must be unique. Two projects with the same id on this connector
                // would clash here.
                items(connectorProjects, key = { "project:${it.id}" }) { project ->
                    WorkspaceOptionRow(
                        title = project.name,
                        subtitle = project.workspacePath,
                        selected = workspacePathKey(path, deviceOs) ==
                            workspacePathKey(project.workspacePath, deviceOs),
                        onClick = {
                            onSelect(
                                WorkspaceChoice(project.workspacePath, projectId = project.id),
                            )
                        },
                    )
                }
                // Without this message, projects mode with no projects would show only the create
                // button, and also the home row.
                if (connectorProjects.isEmpty()) {
                    item {
                        Text(
                            text = stringResource(R.string.new_session_no_projects),
                            modifier = Modifier.padding(vertical = 16.dp),
                            color = colors.muted,
                        )
                    }
                }
            } else {
                // Keys come from workspacePathKey, so two recent directories that map to the same
                // key would collide in the lazy list.
                items(directories, key = { "directory:${workspacePathKey(it, deviceOs)}" }) { item ->
                    WorkspaceOptionRow(
                        title = workspaceProjectName(item),
                        subtitle = item,
                        selected = workspacePathKey(path, deviceOs) ==
                            workspacePathKey(item, deviceOs),
                        onClick = { onSelect(WorkspaceChoice(item)) },
                    )
                }
            }
        }
    }
}

/**
 * Shared folder row with a title, a one-line subtitle, and a trailing check mark when selected. It
 * is internal, so other screens in the module can reuse it.
 */
@Composable
internal fun WorkspaceOptionRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val colors = LocalAAColors.current
    // The modifier order matters. The clip comes before background and clickable, so both the fill
    // and the press ripple stay inside the rounded shape. The inner padding comes after clickable,
    // so the whole padded area responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) colors.raisedSurface else Color.Transparent)
            .then(
                if (selected && !colors.isDark) {
                    Modifier.border(
                        width = 1.dp,
                        color = Color(0xFFE7E6E2),
                        shape = RoundedCornerShape(16.dp),
                    )
                } else {
                    Modifier
                },
            )
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Lucide.Folder,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = colors.muted,
        )
        // weight(1f) lets the text column fill the width between the two icons. This pins the
        // check mark to the end and lets long titles shrink with an ellipsis.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = title,
                color = colors.ink,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            WorkspaceMarqueeText(
                text = subtitle.ifBlank {
                    stringResource(R.string.workspace_resolving_home)
                },
                selected = selected,
                style = MaterialTheme.typography.bodySmall.copy(color = colors.muted),
            )
        }
        // The check icon is the only element with a content description, so the selected state is
        // also announced to screen readers.
        if (selected) {
            Icon(
                imageVector = Lucide.Check,
                contentDescription = stringResource(R.string.workspace_selected),
                modifier = Modifier.size(20.dp),
                tint = colors.ink,
            )
        }
    }
}

/**
 * Leading action button. When prominent and enabled, it sits on a raised surface with a shadow
 * that sinks on press.
 */
@Composable
private fun WorkspaceActionRow(
    label: String,
    icon: ImageVector,
    enabled: Boolean,
    prominent: Boolean = false,
    onClick: () -> Unit,
) {
    val colors = LocalAAColors.current
    // A disabled button keeps its colour at 45% opacity instead of switching to a separate
    // disabled colour.
    val contentColor = colors.inkSoft.copy(alpha = if (enabled) 1f else 0.45f)
    // This source is shared with the clickable below, so collectIsPressedAsState sees that
    // button's presses.
    val interactionSource = androidx.compose.runtime.remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Example: for a prominent, enabled button the shadow animates from 10dp to 3dp while pressed
    // and back to 10dp on release. A disabled or non-prominent button stays at 0dp.
    val elevation by animateDpAsState(
        targetValue = if (prominent && enabled) if (pressed) 3.dp else 10.dp else 0.dp,
        label = "create-project-shadow",
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = if (prominent) 6.dp else 0.dp)
            .shadow(
                elevation = elevation,
                shape = RoundedCornerShape(16.dp),
                ambientColor = colors.appShadow,
                spotColor = colors.appShadow,
            )
            .clip(RoundedCornerShape(16.dp))
            .background(if (prominent) colors.raisedSurface else Color.Transparent)
            .then(
                if (prominent && !colors.isDark) {
                    Modifier.border(
                        width = 1.dp,
                        color = Color(0xFFE7E6E2),
                        shape = RoundedCornerShape(16.dp),
                    )
                } else {
                    Modifier
                },
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick,
            )
            .padding(horizontal = 12.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = contentColor,
        )
        Text(
            text = label,
            color = contentColor,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
