/*
 * Shows archived agent sessions, optionally filtered to one project chosen from a picker anchored
 * under the header's project selector. Screen state is held in individual MutableState objects,
 * passed whole to the page loader and the body content so they can read and update it. Changing
 * the selected project restarts the loading effect. While any session or project restore is
 * pending, the selector is disabled.
 */
package com.allevex.app.ui.screens.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.feature.sessions.ArchivedSessionsState
import com.allevex.app.feature.sessions.SessionPageAppend
import com.allevex.app.feature.sessions.groupArchivedSessions
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import com.allevex.app.ui.designsystem.LocalAAColors
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun ArchivedSessionsScreen(
    projects: List<AgentProject>,
    onLoadPage: suspend (projectId: String?, cursor: String?) -> Result<SessionPageAppend>,
    onRestoreSession: suspend (sessionId: String) -> Result<AgentSession>,
    onRestoreProject: suspend (projectId: String) -> Result<List<AgentSession>>,
    onBack: () -> Unit,
) {
    val aa = LocalAAColors.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept as a MutableState object so the loader and body can receive it, while selectedProjectId
    // delegates to the same state. Only this value is saveable, so the filter survives recreation
    // but the other state below resets.
    val projectId = rememberSaveable { mutableStateOf<String?>(null) }
    var selectedProjectId by projectId
    var pickerOpen by remember { mutableStateOf(false) }
    var anchorBounds by remember { mutableStateOf(Rect.Zero) }
    val uiState = remember { mutableStateOf(ArchivedSessionsState()) }
    val requestVersion = remember { mutableStateOf(0L) }
    val restoredIds = remember { mutableStateOf(emptySet<String>()) }
    val restoringSessionIds = remember { mutableStateOf(emptySet<String>()) }
    val restoringProjectId = remember { mutableStateOf<String?>(null) }
    val expandedGroups = remember { mutableStateOf(emptySet<String>()) }
    // Resolved during composition because stringResource is composable and cannot be called from
    // the suspend callbacks that show these messages.
    val restoredSingle = stringResource(R.string.archived_restored)
    val restoreFailed = stringResource(R.string.archived_restore_failed)
    val loadFailed = stringResource(R.string.archive_load_failed)
    val timeUnavailable = stringResource(R.string.archived_time_unavailable)
    // The zone is captured once when first remembered, so a system time-zone change while the
    // screen is composed does not affect the formatted times.
    val formatter = remember { DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault()) }
    // Example: with no restoring session ids but restoringProjectId set to a project id, this is
    // true, which disables the selector.
    val mutating = restoringSessionIds.value.isNotEmpty() || restoringProjectId.value != null
    // Null both when nothing is selected and when the saved id matches no current project.
    val selectedProject = projects.firstOrNull { it.id == selectedProjectId }
    // Regrouped only when the session list or the project list changes, not on every
    // recomposition.
    val groups = remember(uiState.value.sessions, projects) { groupArchivedSessions(uiState.value.sessions, projects) }
    // Keyed on the selection, so picking another project cancels the running load and starts a new
    // one. It also runs once on first composition.
    LaunchedEffect(selectedProjectId) {
        loadArchivedSessionsPage(onLoadPage, uiState, projectId, requestVersion, restoredIds, loadFailed)
    }
    // Clears a selection whose project has vanished, which in turn restarts the load effect above
    // for the unfiltered case.
    LaunchedEffect(projects) { if (selectedProjectId != null && projects.none { it.id == selectedProjectId }) selectedProjectId = null }
    BackHandler(onBack = onBack)
    Scaffold(
        topBar = {
            Column {
                ArchivedPageHeader(onBack)
                // The window bounds recorded here are the anchor the picker is positioned against.
                ArchivedProjectSelector(
                    project = selectedProject,
                    active = pickerOpen,
                    enabled = !mutating,
                    onOpen = { pickerOpen = true },
                    modifier = Modifier.padding(start = 18.dp, top = 12.dp).onGloballyPositioned { anchorBounds = it.boundsInWindow() },
                )
            }
        },
        containerColor = aa.canvas,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        content = ArchivedSessionsBodyContent(
            snackbarHostState, selectedProject, !mutating, restoredSingle, scope, restoringProjectId, onLoadPage, groups,
            onRestoreProject, restoreFailed, loadFailed, formatter, timeUnavailable, onRestoreSession, restoredIds,
            restoringSessionIds, uiState, requestVersion, projectId, expandedGroups, expandedGroups,
        ).cast(),
    )
    // Waits for the selector's first layout so the picker is never anchored at a zero rectangle.
    if (pickerOpen && anchorBounds != Rect.Zero) {
        ArchivedProjectPicker(
            projects = projects,
            selectedProjectId = selectedProjectId,
            anchorBounds = anchorBounds,
            onDismiss = { pickerOpen = false },
            onSelect = { selected -> selectedProjectId = selected; pickerOpen = false },
        )
    }
}
