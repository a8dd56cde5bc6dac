/*
 * Draws the home screen's projects area: a status filter bar, a tappable projects header, and one
 * expandable row per project with its sessions underneath. recomposeProjectsContent merges each
 * project's loaded session pages with the app-wide session lists and keeps only the selected
 * Active or Archived status. It then hands each project its list, loading flag and error to the
 * per-item content. Expanding a project, or changing the filter, requests loads through the
 * supplied callback. HomeProjectTreeItem draws one project header and, when expanded, either a
 * retry, loading or empty hint, or the session rows. The homeProjectComponents functions draw the
 * title block, a device/agent-filtered list driven by HomeProjectPreferences, and the project
 * action card.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.R
import com.allevex.app.feature.sessions.ProjectDeviceAgentFilter
import com.allevex.app.feature.sessions.ProjectSessionLoadKey
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import com.allevex.app.ui.designsystem.AlleVexColors
import com.allevex.app.ui.designsystem.LocalAAColors
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Plus

/**
 * Builds the whole projects list. Its maps, sets and function parameters arrive with
 * star-projected types, and each one is passed through cast to the concrete type it is used as.
 * Callers must therefore supply values of exactly those types: string project ids,
 * ProjectSessionLoadKey keys and the listed lambda shapes.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun recomposeProjectsContent(
    sessionsState: SessionsState, projectSessionsById: Map<*, *>, projectSessionRequests: Set<*>, expandedProjectIds: Set<*>,
    preferences: HomeProjectPreferences, statusFilter: ProjectSessionStatusFilter, onSelectStatus: Function1<*, *>,
    projectSessionErrors: Map<*, *>, onOpenSession: Function1<*, *>, onOpenArchivedProjects: Function0<*>,
    onLoadProjectSessions: Function2<*, *, *>, onNewSessionInProject: Function1<*, *>, onProjectMenu: Function1<*, *>,
    onSessionLongPress: Function2<*, *, *>, onShowArchivedProjects: Function1<*, *>, onToggleSection: Function0<*>,
    flags1: Int, flags2: Int, composer: Composer, changed: Int,
): Any? = runComposable(composer, changed) {
    val colors = LocalAAColors.current
    val archived = statusFilter == ProjectSessionStatusFilter.Archived
    val expanded = expandedProjectIds.cast<Set<String>>()
    val load = onLoadProjectSessions.cast<(String, ProjectSessionStatusFilter) -> Unit>()
    // Newest copy of every session by id. If one id is in both lists, associateBy keeps the last
    // entry it meets, which is the archived list's copy.
    val latest = (sessionsState.sessions + sessionsState.archivedSessions).associateBy { it.id }
    val byProject = projectSessionsById.cast<Map<String, List<AgentSession>>>()
    // Loaded pages are overlaid with the newest copy from the lists, which realtime keeps current.
    val sessionsByProject = sessionsState.projects.associate { project ->
        project.id to (byProject[project.id].orEmpty().map { latest[it.id] ?: it } + latest.values.filter { it.projectId == project.id })
            .distinctBy { it.id }.filter { it.archived == archived }
            .sortedWith(compareByDescending<AgentSession> { it.pinned }.thenByDescending { it.sortKey })
    }
    // Only requests for the current status count as loading, reduced to project ids. An archived
    // load still in flight shows no loading hint while Active is selected.
    val loading = projectSessionRequests.cast<Set<ProjectSessionLoadKey>>().filter { it.archived == archived }.map { it.projectId }.toSet()
    // Errors are narrowed the same way, so a failure for the other status never shows a retry hint
    // here.
    val errors = projectSessionErrors.cast<Map<ProjectSessionLoadKey, String>>().filterKeys { it.archived == archived }.mapKeys { it.key.projectId }
    // Expansion is saved first. A load is requested only when opening, so collapsing never
    // fetches.
    val onExpanded: (AgentProject, Boolean) -> Unit = { project, open ->
        preferences.setProjectExpanded(project.id, open)
        if (open) load(project.id, statusFilter)
    }
    // Retry reloads the project for whichever status is selected now.
    val onRetry: (String) -> Unit = { load(it, statusFilter) }
    // The effect restarts whenever the filter or the list of project ids changes, and reloads
    // every remembered-expanded project. Ids saved in preferences that match no current project
    // are skipped.
    LaunchedEffect(statusFilter, sessionsState.projects.map { it.id }) {
        expanded.filter { id -> sessionsState.projects.any { it.id == id } }.forEach { load(it, statusFilter) }
    }
    val comparator = PinnedThenComparator(ExpandedProjectsFirstComparator(expanded))
    // filter and filterNot split projects into two disjoint lists, so pinned projects are always
    // emitted before the rest and no id appears in both item runs.
    val pinned = sessionsState.projects.filter { it.pinned }.sortedWith(comparator)
    val others = sessionsState.projects.filterNot { it.pinned }.sortedWith(comparator)
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per status entry. The chip equal to the current filter gets the primary
                // colours, and a tap hands that entry to onSelectStatus.
                ProjectSessionStatusFilter.entries.forEach { filter ->
                    Text(
                        stringResource(if (filter == ProjectSessionStatusFilter.Active) R.string.home_project_filter_active else R.string.home_project_filter_archived),
                        Modifier.clip(RoundedCornerShape(12.dp))
                            .background(if (filter == statusFilter) colors.primaryAction else colors.secondaryActionSurface)
                            .clickable { onSelectStatus.cast<(ProjectSessionStatusFilter) -> Unit>()(filter) }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        color = if (filter == statusFilter) colors.onPrimaryAction else colors.ink,
                    )
                }
                // Link to the archived-sessions screen, placed after the status chips.
                Text(
                    stringResource(R.string.profile_archived_sessions),
                    Modifier.clickable { onOpenArchivedProjects.cast<() -> Unit>()() }.padding(vertical = 6.dp),
                    color = colors.muted,
                )
            }
        }
        item {
            // The whole header line is the tap target for collapsing or expanding the section.
            Text(
                stringResource(R.string.home_projects), Modifier.fillMaxWidth().clickable { onToggleSection.cast<() -> Unit>()() }
                    .padding(horizontal = 18.dp, vertical = 8.dp), color = colors.muted, fontWeight = FontWeight.Bold,
            )
        }
        // The no-projects message comes before the collapse check, so it still shows while the
        // section is collapsed.
        if (sessionsState.projects.isEmpty()) item { Text(stringResource(R.string.home_no_projects), Modifier.padding(18.dp), color = colors.muted) }
        // Returning from the builder leaves out every project row but keeps the filter bar and
        // header already added.
        if (preferences.sectionCollapsed) return@LazyColumn
        // Keys and content types for each run come from lookups built over that run's own list
        // with an id selector.
        items(pinned.size, ProjectKeyLookup({ it.id }, pinned), ProjectContentTypeLookup(ProjectNullContentType, pinned)) {
            HomeProjectTreeItemContent(
                pinned, "", sessionsByProject, expanded, loading, onExpanded, onProjectMenu.cast(), errors, onRetry,
                onNewSessionInProject.cast(), onSessionLongPress.cast(), onOpenSession.cast(),
            )(this, it)
        }
        items(others.size, ProjectKeyLookupAlt({ it.id }, others), ProjectContentTypeLookupAlt(ProjectNullContentType, others)) {
            HomeProjectTreeItemContentAlt(
                others, "", sessionsByProject, expanded, loading, onExpanded, onProjectMenu.cast(), errors, onRetry,
                onNewSessionInProject.cast(), onSessionLongPress.cast(), onOpenSession.cast(),
            )(this, it)
        }
    }
}

/**
 * One project header row plus, when expanded, its status hint or session rows. The header's window
 * bounds are captured on every layout so the project menu can be placed next to the row. The
 * semantics block gives accessibility services the same tap-to-toggle and long-press-menu actions
 * as touch. onExpandedChange always receives the negation of isExpanded.
 */
@Composable
fun LazyItemScope.HomeProjectTreeItem(
    project: AgentProject,
    agentLabel: String,
    projectSessions: List<AgentSession>,
    isExpanded: Boolean,
    isLoading: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onProjectMenu: (HomeProjectActionMenu) -> Unit,
    projectError: String?,
    onRetryProject: () -> Unit,
    onNewSession: () -> Unit,
    onSessionLongPress: (AgentSession, Rect) -> Unit,
    onOpenSession: (AgentSession) -> Unit,
) {
    val colors = LocalAAColors.current
    val haptic = LocalHapticFeedback.current
    // Stays null until the row is first laid out. A long press before that anchors the menu at
    // Rect.Zero.
    val bounds = remember { mutableStateOf<Rect?>(null) }
    val toggle = { onExpandedChange(!isExpanded) }
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth()
                .onGloballyPositioned { bounds.value = it.boundsInWindow() }
                .pointerInput(project, isExpanded, HomeProjectRowPointerHandler(haptic, onProjectMenu, project, isExpanded, bounds, toggle))
                .semantics {
                    // Returning true reports the action as handled.
                    onClick { toggle(); true }
                    onLongClick { onProjectMenu(HomeProjectActionMenu(project, bounds.value ?: Rect.Zero, expanded = isExpanded)); true }
                }
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(if (isExpanded) Lucide.ChevronDown else Lucide.ChevronRight, null, tint = colors.muted)
            // The subtitle is the agent label, or the project's workspace path when that label is
            // empty.
            Column(
                Modifier.weight(1f).padding(start = 8.dp),
                content = HomeProjectComponentsLambda4(
                    colors, isExpanded, false, project.name, {}, agentLabel.ifEmpty { project.workspacePath }, project, project.id,
                    toggle, true, {},
                ).cast(),
            )
            Icon(
                Lucide.Plus, stringResource(R.string.home_new_session_in_project), tint = colors.ink,
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = onNewSession).padding(6.dp),
            )
        }
        // A collapsed project draws only its header.
        if (!isExpanded) return@Column
        // Hints are indented 48dp to sit under the project title. They are clickable only when an
        // action is given.
        val hint: @Composable (String, (() -> Unit)?) -> Unit = { text, action ->
            Text(text, Modifier.padding(start = 48.dp, top = 4.dp, bottom = 8.dp).let { if (action != null) it.clickable(onClick = action) else it }, color = colors.muted, fontSize = 13.sp)
        }
        when {
            // An error wins over everything else: a project with cached sessions and a failed
            // reload shows only the retry hint.
            projectError != null -> hint(stringResource(R.string.home_project_load_retry), onRetryProject)
            // The loading hint appears only when there is nothing to list. While a reload runs
            // with sessions present, the rows are shown.
            projectSessions.isEmpty() && isLoading -> hint(stringResource(R.string.home_project_filter_loading), null)
            projectSessions.isEmpty() -> hint(stringResource(R.string.home_project_no_sessions), null)
            else -> projectSessions.indices.forEach { HomeProjectSessionContent(projectSessions, onOpenSession, onSessionLongPress)(this@HomeProjectTreeItem, it) }
        }
    }
}

/**
 * A session row that records its window bounds on every layout and passes them to
 * onSessionLongPress, so the caller can anchor a menu at the row. compact moves the start padding
 * from 40dp to 18dp.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HomeProjectSessionRow(session: AgentSession, compact: Boolean, onOpenSession: () -> Unit, onSessionLongPress: (Rect) -> Unit) {
    val colors = LocalAAColors.current
    val bounds = remember { mutableStateOf(Rect.Zero) }
    Row(
        Modifier.fillMaxWidth()
            .onGloballyPositioned { bounds.value = it.boundsInWindow() }
            .combinedClickable(onLongClick = { onSessionLongPress(bounds.value) }, onClick = onOpenSession)
            .padding(start = if (compact) 18.dp else 40.dp, end = 18.dp, top = 8.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HomeSessionRowContent(session, "", colors.ink, colors.muted)
    }
}

/**
 * Draws the project title in bold and then, only if the subtitle is non-empty, a smaller muted
 * subtitle. Each is limited to one line.
 */
@Suppress("UNUSED_PARAMETER")
internal fun homeProjectComponents4(
    colors: AlleVexColors, expanded: Boolean, selected: Boolean, title: String, onSelect: (AgentProject) -> Unit, subtitle: String,
    project: AgentProject, id: String, onClick: () -> Unit, enabled: Boolean, onLongClick: () -> Unit,
    scope: ColumnScope?, composer: Composer?, changed: Int?,
) {
    runComposable(composer, changed) {
        Text(title, color = colors.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        if (subtitle.isNotEmpty()) Text(subtitle, color = colors.muted, fontSize = 12.sp, maxLines = 1)
    }
}

/** One project with its rows, as the filterable project list draws it. */
@OptIn(ExperimentalFoundationApi::class)
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeProjectComponents10(
    project: AgentProject, sectionKey: String, items: List<HomeDisplayItem>, expanded: Boolean, selected: Boolean,
    onExpandedChange: (Boolean) -> Unit, onSelect: (AgentProject) -> Unit, label: String, onClick: () -> Unit, onLongClick: () -> Unit,
    content: @Composable () -> Unit, onAction: (HomeProjectActionMenu) -> Unit, rowIndex: Int, columnIndex: Int,
    composer: Composer?, changed: Int?,
) {
    // The header column takes both tap and long press. The supplied body is drawn below it only
    // while expanded.
    runComposable(composer, changed) {
        Column(
            Modifier.fillMaxWidth().combinedClickable(onLongClick = onLongClick, onClick = onClick),
            content = HomeProjectComponentsLambda4(LocalAAColors.current, expanded, selected, project.name, onSelect, label, project, project.id, onClick, true, onLongClick).cast(),
        )
        if (expanded) content()
    }
}

/** The project list filtered by device/agent and status, one section per project. */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeProjectComponents42(
    projects: List<AgentProject>, sessions: List<AgentSession>, sectionKeys: List<String>, agentFilter: ProjectDeviceAgentFilter,
    showEmpty: Boolean, expandedItems: List<HomeDisplayItem>, preferences: HomeProjectPreferences, statusFilter: ProjectSessionStatusFilter,
    onSelectProject: (String?) -> Unit, counts: Map<ProjectSessionStatusMatch, Int>, onSelectSession: (String?) -> Unit,
    onRefresh: () -> Unit, visibleRows: List<ProjectDeviceAgentRow>, sessionMap: Map<String, AgentSession>, collapsed: Set<String>,
    selectedIds: Set<String>, onLongPress: (HomeSessionGroup, SwipeActionAnchor) -> Unit, onAction: (HomeProjectActionMenu) -> Unit,
    onOpen: (HomeDisplayItem) -> Unit, onDelete: (HomeDisplayItem, SwipeActionAnchor) -> Unit, onRetry: (HomeDisplayItem) -> Unit,
    firstIndex: Int, lastIndex: Int, count: Int, composer: Composer?, changed: Int?,
) {
    // For each project, keeps the sessions whose project id matches and that agentFilter accepts,
    // in their incoming order. Each becomes a display item keyed by the session id.
    runComposable(composer, changed) {
        Column {
            projects.forEach { project ->
                val rows = sessions.filter { it.projectId == project.id && agentFilter.matches(it) }.map { HomeDisplayItem(it.id, it) }
                // Read from the preferences' state, so setProjectExpanded recomposes this list
                // with the new value.
                val open = project.id in preferences.expandedProjectIds
                // A header tap flips the open value captured at composition. A long press opens
                // the action menu anchored at Rect.Zero. Expanded rows show each session's title,
                // or empty text when the title is null, and open it on tap.
                HomeProjectComponentsLambda10(
                    project, project.id, rows, open, project.id in selectedIds, { preferences.setProjectExpanded(project.id, it) },
                    { onSelectProject(it.id) }, project.workspacePath, { preferences.setProjectExpanded(project.id, !open) },
                    { onAction(HomeProjectActionMenu(project, Rect.Zero)) },
                    { rows.forEach { row -> Text(row.session?.title.orEmpty(), Modifier.clickable { onOpen(row) }.padding(start = 40.dp, top = 6.dp, bottom = 6.dp)) } },
                    onAction, 0, 0,
                ).invoke(currentComposer, 0)
            }
        }
    }
}

/** The project action card placed below the pressed row. */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeProjectComponents23(
    density: Density, rect: Rect, left: Float, top: Float, right: Float, bottom: Float, shape: RoundedCornerShape, enabled: Boolean,
    menu: HomeProjectActionMenu, onEdit: () -> Unit, onDelete: () -> Unit, onDismiss: () -> Unit,
    scope: BoxWithConstraintsScope?, composer: Composer?, changed: Int?,
) {
    runComposable(composer, changed) {
        // The card lists edit first, then the archive label, which runs onDelete. Each label is
        // paired with its callback in that order.
        HomeProjectMenuCard(
            menu,
            listOf(stringResource(R.string.home_project_edit) to onEdit, stringResource(R.string.home_project_archive) to onDelete),
        )
    }
}
