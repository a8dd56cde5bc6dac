package com.allevex.app.ui.screens.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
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
import com.allevex.app.ui.designsystem.AAToastHost
import com.allevex.app.ui.designsystem.AAToastVisuals
import com.allevex.app.ui.designsystem.LocalAAColors
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Lucide
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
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
    // The selection survives recreation, but the loaded list is held only in memory and is fetched
    // again.
    var selectedProjectId by rememberSaveable { mutableStateOf<String?>(null) }
    var pickerOpen by remember { mutableStateOf(false) }
    var anchorBounds by remember { mutableStateOf(Rect.Zero) }
    var state by remember { mutableStateOf(ArchivedSessionsState()) }
    var requestVersion by remember { mutableStateOf(0L) }
    var restoredIds by remember { mutableStateOf(emptySet<String>()) }
    var restoringSessionIds by remember { mutableStateOf(emptySet<String>()) }
    var restoringProjectId by remember { mutableStateOf<String?>(null) }
    val restoredSingle = stringResource(R.string.archived_restored)
    val restoreFailed = stringResource(R.string.archived_restore_failed)
    val loadFailed = stringResource(R.string.archive_load_failed)
    val timeUnavailable = stringResource(R.string.archived_time_unavailable)
    // The system zone is read once per composition lifetime.
    val formatter = remember { DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault()) }
    // While any restore runs, the selector, project headers and footer retry are disabled.
    val mutating = restoringSessionIds.isNotEmpty() || restoringProjectId != null
    val selectedProject = projects.firstOrNull { it.id == selectedProjectId }
    val groups = remember(state.sessions, projects) { groupArchivedSessions(state.sessions, projects) }
    suspend fun load(reset: Boolean) {
        // A reset always proceeds. A page append is skipped while any load is running or when
        // there are no more pages.
        if (!reset && (state.loading || state.loadingMore || !state.hasMore)) return
        val projectId = selectedProjectId
        // For a reset the cursor is null. For a page append with no next cursor, the call returns
        // without loading anything.
        val cursor = if (reset) null else state.nextCursor ?: return
        // A reset bumps the version, so any request still in flight, reset or append, becomes
        // stale. An append reuses the current version.
        val version = if (reset) ++requestVersion else requestVersion
        // A reset reloads from the first page, so the restored ids tracked for the previous list
        // are dropped.
        if (reset) restoredIds = emptySet()
        state = if (reset) ArchivedSessionsState() else state.copy(loadingMore = true, error = null)
        // projectId and version are captured before this suspension and compared against the live
        // values afterwards.
        val result = onLoadPage(projectId, cursor)
        // Drop responses superseded by a newer reset or a different project.
        if (version != requestVersion || projectId != selectedProjectId) return
        // restoredIds is passed in with the page so that accept can take already restored sessions
        // into account.
        result.onSuccess { state = state.accept(it, reset, restoredIds) }
        result.onFailure {
            // Rethrown so that a cancelled load, such as one cut off when the project changes, is
            // never shown as a load error.
            if (it is CancellationException) throw it
            state = state.copy(loading = false, loadingMore = false, error = it.message ?: loadFailed)
        }
    }
    suspend fun restoreProject(projectId: String) {
        val result = try {
            onRestoreProject(projectId)
        } finally {
            restoringProjectId = null
        }
        result.onSuccess { restored ->
            restoredIds = restoredIds + restored.map { it.id }
            // Filters by every id restored so far, not only this batch.
            state = state.copy(sessions = state.sessions.filterNot { it.id in restoredIds })
            snackbarHostState.showSnackbar(AAToastVisuals(restoredSingle))
        }
        result.onFailure {
            if (it is CancellationException) throw it
            snackbarHostState.showSnackbar(
                AAToastVisuals(it.message ?: restoreFailed, isError = true),
            )
        }
    }
    suspend fun restoreSession(sessionId: String) {
        val result = try {
            onRestoreSession(sessionId)
        } finally {
            // Removes only this id, so other pending restores stay marked.
            restoringSessionIds = restoringSessionIds - sessionId
        }
        val error = result.exceptionOrNull()
        if (error is CancellationException) throw error
        // A returned session that is still archived is treated as a failure. When there is no
        // exception, the message falls back to restoreFailed.
        val restored = result.getOrNull()?.takeIf { !it.archived }
        if (restored == null) {
            snackbarHostState.showSnackbar(
                AAToastVisuals(error?.message ?: restoreFailed, isError = true),
            )
            return
        }
        restoredIds = restoredIds + sessionId
        state = state.copy(sessions = state.sessions.filterNot { it.id == sessionId })
        snackbarHostState.showSnackbar(AAToastVisuals(restoredSingle))
    }
    // Runs on first composition and whenever the project changes. The previous run's load is
    // cancelled, and its late result would also fail the version check.
    LaunchedEffect(selectedProjectId) { load(true) }
    // A selected project missing from the list falls back to all projects, which triggers a reload
    // through the effect above.
    LaunchedEffect(projects) { if (selectedProjectId != null && projects.none { it.id == selectedProjectId }) selectedProjectId = null }
    BackHandler(onBack = onBack)
    Scaffold(
        topBar = { ArchivedPageHeader(onBack) },
        containerColor = aa.canvas,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Box(Modifier.fillMaxSize().padding(innerPadding)) {
            Column(
                Modifier
                    .fillMaxSize()
                    .navigationBarsPadding()
                    .padding(start = 18.dp, top = 12.dp, end = 18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                ArchivedProjectSelector(
                    project = selectedProject,
                    active = pickerOpen,
                    enabled = !mutating,
                    onOpen = { pickerOpen = true },
                    modifier = Modifier.onGloballyPositioned { anchorBounds = it.boundsInWindow() },
                )
                Spacer(Modifier.height(12.dp))
                // The status checks run in order: loading, then an empty list with an error, then
                // an empty page with more to fetch, then empty. The first match ends the column.
                if (state.loading) {
                    ArchivedStatusPanel(stringResource(R.string.archive_loading), loading = true); return@Column
                }
                if (state.sessions.isEmpty() && state.error != null) {
                    ArchivedStatusPanel(
                        title = loadFailed,
                        body = stringResource(R.string.archive_retry_hint),
                        icon = Lucide.CircleAlert,
                        actionLabel = stringResource(R.string.archived_retry),
                    ) { scope.launch { load(true) } }
                    return@Column
                }
                // A page can arrive with no rows while more pages remain, so loading is offered by
                // hand here.
                if (state.sessions.isEmpty() && state.hasMore) {
                    ArchivedStatusPanel(
                        title = stringResource(R.string.archive_page_empty),
                        body = stringResource(R.string.archive_more_hint),
                        neutral = true,
                        actionLabel = stringResource(R.string.archived_load_more),
                        actionBusy = state.loadingMore,
                    ) { scope.launch { load(false) } }
                    return@Column
                }
                if (state.sessions.isEmpty()) {
                    ArchivedStatusPanel(
                        stringResource(
                            if (selectedProjectId == null) R.string.archived_empty
                            else R.string.archive_project_empty,
                        ),
                        neutral = true,
                    ); return@Column
                }
                // Keyed on the project so that the list and its scroll position start fresh after
                // a switch.
                key(selectedProjectId) {
                    LazyColumn(
                        Modifier.fillMaxSize().clipToBounds(),
                        contentPadding = PaddingValues(top = 4.dp, bottom = 24.dp),
                    ) {
                        groups.forEach { group ->
                            item(key = "group:${group.projectId}", contentType = "project") {
                                ArchivedProjectHeader(
                                    group.project,
                                    restoringProjectId != null && restoringProjectId == group.projectId,
                                    !mutating,
                                ) {
                                    // Groups without a known project offer no restore-all.
                                    val projectId = group.project?.id ?: return@ArchivedProjectHeader
                                    // Set before launching, so mutating is already true on the
                                    // next frame and a second tap is blocked.
                                    restoringProjectId = projectId
                                    scope.launch { restoreProject(projectId) }
                                }
                            }
                            itemsIndexed(group.sessions, key = { _, session -> "session:${session.id}" }) { _, session ->
                                ArchivedSessionRow(
                                    session = session,
                                    group = group,
                                    restoring = mutating,
                                    formatter = formatter,
                                    timeUnavailable = timeUnavailable,
                                ) {
                                    // Marked before launch for the same reason as project restore.
                                    restoringSessionIds = restoringSessionIds + session.id
                                    scope.launch { restoreSession(session.id) }
                                }
                            }
                        }
                        // With sessions present, an error is shown in the footer rather than as a
                        // full panel.
                        if (state.error != null || state.hasMore) {
                            item(key = "more", contentType = "footer") {
                                ArchivedListFooter(
                                    hasError = state.error != null,
                                    loadingMore = state.loadingMore,
                                    retryEnabled = !mutating,
                                ) { scope.launch { load(false) } }
                            }
                        }
                    }
                }
            }
            AAToastHost(
                snackbarHostState,
                Modifier.align(Alignment.TopCenter).padding(start = 22.dp, top = 8.dp, end = 22.dp),
            )
        }
    }
    // Rect.Zero means the selector has not been positioned yet, so the picker has no anchor.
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
