/*
 * Builds the home screen in Jetpack Compose: a header row, a pull-to-refresh area showing either
 * session tabs (Active, Archived, Devices) or the project view, and overlays for session and
 * project actions. HomeScreen passes all of its inputs into HomeScreenExternalSyntheticLambda9 and
 * invokes it with the current composer. recomposeHomeScreen holds the screen's MutableState for
 * menus, dialogs, busy flags and the profile sheet, and hands those states to the scaffold content
 * and the overlays drawn above it. A long press on a session row records the row's window bounds,
 * which position the action menu. Save and archive handlers set their busy flag first and then
 * launch the work in the screen's coroutine scope.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.R
import com.allevex.app.api.AuthConfigResponse
import com.allevex.app.api.AuthMeResponse
import com.allevex.app.api.EmailCodeResponse
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.ProjectSessionLoadKey
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionListIndicator
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.update.AppUpdateViewModel
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import com.allevex.app.navigation.AppDestination
import com.allevex.app.ui.designsystem.AAToastHost
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.screens.profile.ProfileSettingsScreen
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Folder
import com.composables.icons.lucide.FolderPlus
import com.composables.icons.lucide.Monitor
import com.composables.icons.lucide.SquareTerminal
import com.composables.icons.lucide.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Unchecked generic cast. Nothing is checked here because of type erasure, so a wrong type only
 * fails later, with a ClassCastException, where the result is used as a concrete type.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any?.cast(): T = this as T

/**
 * Runs [content] with the composer a fragment was handed (fragments call plain functions). The
 * caller's changed bits describe its own parameters, not this lambda's: it is always run (bit 1).
 */
@Suppress("UNUSED_PARAMETER")
internal fun runComposable(composer: Composer?, changed: Int?, content: @Composable () -> Unit): Any? {
    // The lambda is called directly with the given composer. If composer is null, composer!!
    // throws NullPointerException. The changed argument is never read.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer!!, 1)
    // Always returns null, so callers typed Any? never get a value back.
    return null
}

/**
 * Public entry point. It takes typed callbacks and forwards them unchanged in the same order to
 * HomeScreenExternalSyntheticLambda9. Suspend callbacks go through cast() to match that call's
 * parameter types. Five trailing zero flags are added, and the result is invoked with the current
 * composer and changed 0.
 */
@Composable
@Suppress("LongParameterList")
fun HomeScreen(
    navigate: (AppDestination) -> Unit,
    sessionsState: SessionsState,
    selectedTab: HomeTab,
    isRefreshing: Boolean,
    userId: String,
    role: String,
    serverUrl: String,
    appearanceMode: String,
    languageMode: String,
    sidebarViewMode: String,
    appUpdateViewModel: AppUpdateViewModel,
    projectSessionsById: Map<String, List<AgentSession>>,
    projectSessionRequests: Set<ProjectSessionLoadKey>,
    projectSessionErrors: Map<ProjectSessionLoadKey, String>,
    onRefresh: () -> Unit,
    onTabLoadRequested: (HomeTab) -> Unit,
    onTabSelected: (HomeTab) -> Unit,
    onAppearanceModeChange: (String) -> Unit,
    onLanguageModeChange: (String) -> Unit,
    onSidebarViewModeChange: (String) -> Unit,
    showArchivedProjects: Boolean,
    onShowArchivedProjects: (Boolean) -> Unit,
    onOpenArchivedProjects: () -> Unit,
    onLoadAccount: suspend () -> Result<AuthMeResponse>,
    onLoadAccountAuthConfig: suspend () -> Result<AuthConfigResponse>,
    onUpdateDisplayName: suspend (String) -> Result<AuthMeResponse>,
    onSendEmailCode: suspend (String) -> Result<EmailCodeResponse>,
    onBindEmail: suspend (String, String?) -> Result<AuthMeResponse>,
    onUpdateAvatar: suspend (String) -> Result<AuthMeResponse>,
    onClearAvatar: suspend () -> Result<AuthMeResponse>,
    onChangePassword: suspend (String) -> Result<Unit>,
    onSignOut: () -> Unit,
    onRenameSession: suspend (String, String?) -> Result<AgentSession>,
    onSetSessionPinned: suspend (String, Boolean) -> Result<AgentSession>,
    onSetSessionArchived: suspend (String, Boolean) -> Result<AgentSession>,
    onLoadProjects: suspend () -> Result<List<AgentProject>>,
    onLoadProjectSessions: (String, ProjectSessionStatusFilter) -> Unit,
    onUpdateProject: suspend (String, String?, Boolean?) -> Result<AgentProject>,
    onArchiveProjectSessions: suspend (String) -> Result<List<AgentSession>>,
    onNewSessionInProject: (AgentProject) -> Unit,
    onOpenSession: (AgentSession) -> Unit,
    onOpenDevice: (AgentDevice) -> Unit,
    deviceAgentPreviews: DeviceAgentPreviews,
    onOpenDeviceSetup: () -> Unit,
) {
    // Argument order must stay the same as the parameter list of
    // HomeScreenExternalSyntheticLambda9, because the values are passed by position.
    HomeScreenExternalSyntheticLambda9(
        navigate, sessionsState, selectedTab, isRefreshing, userId, role, serverUrl, appearanceMode, languageMode,
        sidebarViewMode, appUpdateViewModel, projectSessionsById, projectSessionRequests, projectSessionErrors, onRefresh,
        onTabLoadRequested, onTabSelected, onAppearanceModeChange, onLanguageModeChange, onSidebarViewModeChange,
        showArchivedProjects, onShowArchivedProjects, onOpenArchivedProjects, onLoadAccount.cast(), onLoadAccountAuthConfig.cast(),
        onUpdateDisplayName.cast(), onSendEmailCode.cast(), onBindEmail.cast(), onUpdateAvatar.cast(), onClearAvatar.cast(),
        onChangePassword.cast(), onSignOut, onRenameSession.cast(), onSetSessionPinned.cast(), onSetSessionArchived.cast(),
        onLoadProjects.cast(), onLoadProjectSessions, onUpdateProject.cast(), onArchiveProjectSessions.cast(), onNewSessionInProject,
        onOpenSession, onOpenDevice, deviceAgentPreviews, onOpenDeviceSetup, 0, 0, 0, 0, 0,
    ).invoke(currentComposer, 0)
}

/**
 * Owns every piece of transient UI state for the screen. The flag parameters are accepted but
 * never read here. The body runs through runComposable, so it executes each time this function is
 * called with a composer.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun recomposeHomeScreen(
    navigate: Function1<*, *>, sessionsState: SessionsState, tab: HomeTab, isRefreshing: Boolean, userId: String, role: String,
    serverUrl: String, appearanceMode: String, languageMode: String, sidebarViewMode: String, appUpdateViewModel: AppUpdateViewModel,
    projectSessionsById: Map<*, *>, projectSessionRequests: Set<*>, projectSessionErrors: Map<*, *>, onRefresh: Function0<*>,
    onTabLoadRequested: Function1<*, *>, onTabSelected: Function1<*, *>, onAppearanceModeChange: Function1<*, *>,
    onLanguageModeChange: Function1<*, *>, onSidebarViewModeChange: Function1<*, *>, showArchivedProjects: Boolean,
    onShowArchivedProjects: Function1<*, *>, onOpenArchivedProjects: Function0<*>, onLoadAccount: Function1<*, *>,
    onLoadAccountAuthConfig: Function1<*, *>, onUpdateDisplayName: Function2<*, *, *>, onSendEmailCode: Function2<*, *, *>,
    onBindEmail: Function3<*, *, *, *>, onUpdateAvatar: Function2<*, *, *>, onClearAvatar: Function1<*, *>,
    onChangePassword: Function2<*, *, *>, onSignOut: Function0<*>, onRenameSession: Function3<*, *, *, *>,
    onSetSessionPinned: Function3<*, *, *, *>, onSetSessionArchived: Function3<*, *, *, *>, onLoadProjects: Function1<*, *>,
    onLoadProjectSessions: Function2<*, *, *>, onUpdateProject: Function4<*, *, *, *, *>, onArchiveProjectSessions: Function2<*, *, *>,
    onNewSessionInProject: Function1<*, *>, onOpenSession: Function1<*, *>, onOpenDevice: Function1<*, *>,
    previews: DeviceAgentPreviews, onOpenDeviceSetup: Function0<*>, flags1: Int, flags2: Int, flags3: Int, flags4: Int, flags5: Int,
    composer: Composer, changed: Int,
): Any? = runComposable(composer, changed) {
    // Context is captured here because the background save and pin handlers need it outside
    // composition, for example for getString.
    val context = LocalContext.current
    // This scope is tied to this composition, so jobs launched from menus and dialogs are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Project preferences are built from serverUrl and userId. Their expandedProjectIds and
    // statusFilter are read and passed into the scaffold content.
    val preferences = rememberHomeProjectPreferences(serverUrl, userId)
    // While this holds a menu, the session action overlay is shown. Every action in that overlay
    // sets it back to null first.
    val sessionMenu = remember { mutableStateOf<HomeSessionActionMenu?>(null) }
    // A non-null value opens the rename dialog for that session. renameError and renameBusy feed
    // that dialog's error text and saving state.
    val renamingSession = remember { mutableStateOf<AgentSession?>(null) }
    val renameError = remember { mutableStateOf<String?>(null) }
    val renameBusy = remember { mutableStateOf(false) }
    // While this holds a menu, the project menu overlay is shown.
    val projectMenu = remember { mutableStateOf<HomeProjectActionMenu?>(null) }
    // A non-null value opens the project edit dialog. projectEditName holds the text being edited.
    // projectEditError uses an empty string for "no error", unlike renameError, which uses null.
    val editingProject = remember { mutableStateOf<AgentProject?>(null) }
    val projectEditName = remember { mutableStateOf("") }
    val projectEditError = remember { mutableStateOf("") }
    val projectEditBusy = remember { mutableStateOf(false) }
    // A non-null value opens the archive confirmation. projectArchiveBusy disables its confirm
    // button while the archive runs.
    val projectToArchive = remember { mutableStateOf<AgentProject?>(null) }
    val projectArchiveBusy = remember { mutableStateOf(false) }
    // Opens ProfileSettingsScreen on top of the home content.
    val showProfile = remember { mutableStateOf(false) }
    // The Box stacks the children declared after the Scaffold above it, in declaration order. An
    // open dialog or overlay therefore draws over the list.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            containerColor = LocalAAColors.current.canvas,
            snackbarHost = { AAToastHost(snackbar) },
            content = HomeScreenExternalSyntheticLambda1(
                navigate, sessionsState, tab, sidebarViewMode, isRefreshing, projectSessionsById, projectSessionRequests,
                preferences.expandedProjectIds, preferences, preferences.statusFilter, projectSessionErrors, onLoadProjectSessions,
                onRefresh, onTabLoadRequested, onTabSelected, onOpenSession, scope, context, onNewSessionInProject, onOpenDevice,
                onShowArchivedProjects, previews, onOpenDeviceSetup, showArchivedProjects, userId, role, serverUrl, appearanceMode,
                languageMode, appUpdateViewModel, onAppearanceModeChange, onLanguageModeChange, onSidebarViewModeChange, onLoadAccount,
                onLoadAccountAuthConfig, onUpdateDisplayName, onSendEmailCode, onBindEmail, onUpdateAvatar, onClearAvatar,
                onChangePassword, onSignOut, onOpenArchivedProjects, snackbar, sessionMenu, projectMenu, onRenameSession,
                onSetSessionPinned, renamingSession, editingProject, onUpdateProject, showProfile, projectToArchive, renameError,
                projectEditName,
            ).cast<@Composable (PaddingValues) -> Unit>(),
        )
        // Each action clears sessionMenu before doing anything else, so the overlay closes at
        // once. Pin and archive then run in scope and report through the snackbar.
        sessionMenu.value?.let { menu ->
            HomeSessionActionOverlay(
                menu = menu,
                onDismiss = { sessionMenu.value = null },
                onRename = {
                    sessionMenu.value = null
                    renameError.value = null
                    renamingSession.value = menu.session
                },
                onTogglePinned = {
                    sessionMenu.value = null
                    scope.launch { updateSessionPinned(onSetSessionPinned.cast(), menu.session, context, scope, snackbar) }
                },
                onToggleArchived = {
                    sessionMenu.value = null
                    scope.launch { updateSessionArchived(onSetSessionArchived.cast(), menu.session, context, scope, snackbar) }
                },
            )
        }
        // Shown while renamingSession is non-null. The save handler gets scope, states, callback,
        // session, context and snackbar in the same order that saveSessionRename takes them before
        // its value argument.
        renamingSession.value?.let { session ->
            HomeRenameSessionDialog(
                session = session,
                initialError = renameError.value,
                isSaving = renameBusy.value,
                onDismiss = { renamingSession.value = null },
                onSave = HomeScreenExternalSyntheticLambda3(scope, renamingSession, renameError, onRenameSession, session, context, renameBusy, snackbar).cast(),
            )
        }
        // Four fixed entries: edit, pin or unpin, new session in project, and archive. The pin
        // label depends on the project's current pinned flag.
        projectMenu.value?.let { menu ->
            HomeProjectMenuOverlay(
                menu = menu,
                onDismiss = { projectMenu.value = null },
                items = listOf(
                    stringResource(R.string.home_project_edit) to {
                        // Clear the menu first, then seed the edit field with the current name and
                        // reset any old error. Setting editingProject last opens the dialog with
                        // fresh values.
                        projectMenu.value = null
                        projectEditName.value = menu.project.name
                        projectEditError.value = ""
                        editingProject.value = menu.project
                    },
                    stringResource(if (menu.project.pinned) R.string.home_project_unpin else R.string.home_project_pin) to {
                        // The pinned toggle runs asynchronously through updateProjectPinned; any
                        // result is reported through the snackbar passed in.
                        projectMenu.value = null
                        scope.launch { updateProjectPinned(onUpdateProject.cast(), menu.project, context, scope, snackbar) }
                    },
                    stringResource(R.string.home_new_session_in_project) to {
                        projectMenu.value = null
                        // Stored as a Function1 of unknown type, so it is cast back to its typed
                        // form before being called with the project.
                        onNewSessionInProject.cast<(AgentProject) -> Unit>()(menu.project)
                    },
                    stringResource(R.string.home_project_archive) to {
                        // Archiving does not start here. It only fills projectToArchive, which
                        // opens the confirmation dialog below.
                        projectMenu.value = null
                        projectToArchive.value = menu.project
                    },
                ),
            )
        }
        // Edit dialog. Dismissing it or pressing Cancel clears editingProject, but leaves the
        // typed name in projectEditName until the next edit seeds it again.
        editingProject.value?.let { project ->
            AlertDialog(
                onDismissRequest = { editingProject.value = null },
                title = { Text(stringResource(R.string.home_project_edit_title)) },
                text = {
                    Column {
                        // Each keystroke also clears the error, so a "title required" message
                        // disappears as soon as the user types.
                        OutlinedTextField(
                            value = projectEditName.value,
                            onValueChange = { projectEditName.value = it; projectEditError.value = "" },
                            label = { Text(stringResource(R.string.home_project_name)) },
                            singleLine = true,
                        )
                        // An empty string means no error, so the error line is left out of the
                        // layout entirely.
                        if (projectEditError.value.isNotEmpty()) Text(projectEditError.value, color = LocalAAColors.current.errorText)
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = HomeScreenExternalSyntheticLambda6(
                            sessionsState, project, scope, editingProject, projectEditName, projectEditError, onUpdateProject, context,
                            projectEditBusy, snackbar, onLoadProjects,
                        ).cast(),
                        enabled = !projectEditBusy.value,
                    ) { Text(stringResource(R.string.common_save)) }
                },
                dismissButton = { TextButton(onClick = { editingProject.value = null }) { Text(stringResource(R.string.common_cancel)) } },
            )
        }
        // Archive confirmation. The busy flag is set synchronously before launching, so the
        // confirm button is disabled immediately and a second tap cannot start a second archive.
        projectToArchive.value?.let { project ->
            AlertDialog(
                onDismissRequest = { projectToArchive.value = null },
                title = { Text(stringResource(R.string.home_project_archive_title)) },
                text = { Text(stringResource(R.string.home_project_archive_description)) },
                confirmButton = {
                    TextButton(
                        onClick = {
                            projectArchiveBusy.value = true
                            scope.launch {
                                // archiveProjectAction receives the preferences, the dialog state
                                // and the busy state, so the dialog's visibility and busy flag are
                                // both passed to it.
                                archiveProjectAction(onArchiveProjectSessions.cast(), project, preferences, context, projectToArchive, scope, snackbar, projectArchiveBusy)
                            }
                        },
                        enabled = !projectArchiveBusy.value,
                    ) { Text(stringResource(R.string.home_project_archive)) }
                },
                dismissButton = { TextButton(onClick = { projectToArchive.value = null }) { Text(stringResource(R.string.common_cancel)) } },
            )
        }
    }
}

/** Rename dialog save: marks the dialog busy and renames in [scope]. */
internal fun saveSessionRename(
    scope: CoroutineScope, renamingSession: MutableState<*>, renameErrorMessage: MutableState<*>, onRenameSession: Function3<*, *, *, *>,
    session: AgentSession, context: Context, renameBusy: MutableState<*>, snackbarHostState: SnackbarHostState, value: String,
): Any? {
    // The busy flag is set before the launch, so the dialog shows its saving state in the same
    // frame as the tap.
    renameBusy.cast<MutableState<Boolean>>().value = true
    // Returns the launched Job as Any?. The caller does not need to wait for the rename to finish.
    return scope.launch {
        // The untyped states are cast back to their concrete types. Each cast must match the type
        // the state was created with in recomposeHomeScreen, or it fails inside the coroutine.
        renameSession(onRenameSession.cast(), session, value, context, renamingSession.cast(), renameErrorMessage.cast(), scope, snackbarHostState, renameBusy.cast())
    }
}

/** Project edit save: a blank name is refused; otherwise renames in [scope]. */
internal fun saveProjectEdit(
    sessionsState: SessionsState, project: AgentProject, scope: CoroutineScope, editingProject: MutableState<*>,
    projectEditName: MutableState<*>, projectEditError: MutableState<*>, onUpdateProject: Function4<*, *, *, *, *>, context: Context,
    projectEditBusy: MutableState<*>, snackbarHostState: SnackbarHostState, onLoadProjects: Function1<*, *>,
): Any? {
    // The trimmed name is used both for the blank check and as the saved value. For example, "
    // Demo  " is saved as "Demo", and "   " becomes empty and is refused.
    val name = (projectEditName.value as String).trim()
    if (name.isEmpty()) {
        // On a blank name, the error is shown and the function returns null. No coroutine starts
        // and the busy flag stays false.
        projectEditError.cast<MutableState<String>>().value = context.getString(R.string.home_title_required)
        return null
    }
    // Marking busy before the launch disables the Save button until the launched work clears the
    // flag.
    projectEditBusy.cast<MutableState<Boolean>>().value = true
    return scope.launch {
        // The edit states, busy flag, onLoadProjects and sessionsState are all handed to
        // renameProjectAction along with the trimmed name.
        renameProjectAction(
            onUpdateProject.cast(), project, name, context, editingProject.cast(), scope, snackbarHostState, onLoadProjects.cast(), sessionsState,
            projectEditName.cast(), projectEditError.cast(), projectEditBusy.cast(),
        )
    }
}

/**
 * showSnackbar suspends until the snackbar is dismissed. Launching it keeps the caller from
 * waiting, and several calls queue up in the host one after another.
 */
internal fun showToast(scope: CoroutineScope, snackbarHostState: SnackbarHostState, message: String, isError: Boolean = false) {
    scope.launch { snackbarHostState.showSnackbar(com.allevex.app.ui.designsystem.AAToastVisuals(message, isError)) }
}

/**
 * Content lambda of the Scaffold. It receives the Scaffold's padding and draws the header, the
 * list area and, when requested, the profile screen. The many untyped callbacks are cast back to
 * concrete function types where they are used.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeScreenScaffoldContent(
    navigate: Function1<*, *>, sessionsState: SessionsState, tab: HomeTab, sidebarViewMode: String, isRefreshing: Boolean,
    projectSessionsById: Map<*, *>, projectSessionRequests: Set<*>, expandedProjectIds: Set<*>, preferences: HomeProjectPreferences,
    statusFilter: ProjectSessionStatusFilter, projectSessionErrors: Map<*, *>, onLoadProjectSessions: Function2<*, *, *>,
    onRefresh: Function0<*>, onTabLoadRequested: Function1<*, *>, onTabSelected: Function1<*, *>, onOpenSession: Function1<*, *>,
    scope: CoroutineScope, context: Context, onNewSessionInProject: Function1<*, *>, onOpenDevice: Function1<*, *>,
    onShowArchivedProjects: Function1<*, *>, previews: DeviceAgentPreviews, onOpenDeviceSetup: Function0<*>,
    showArchivedProjects: Boolean, userId: String, role: String, serverUrl: String, appearanceMode: String, languageMode: String,
    appUpdateViewModel: AppUpdateViewModel, onAppearanceModeChange: Function1<*, *>, onLanguageModeChange: Function1<*, *>,
    onSidebarViewModeChange: Function1<*, *>, onLoadAccount: Function1<*, *>, onLoadAccountAuthConfig: Function1<*, *>,
    onUpdateDisplayName: Function2<*, *, *>, onSendEmailCode: Function2<*, *, *>, onBindEmail: Function3<*, *, *, *>,
    onUpdateAvatar: Function2<*, *, *>, onClearAvatar: Function1<*, *>, onChangePassword: Function2<*, *, *>, onSignOut: Function0<*>,
    onOpenArchivedProjects: Function0<*>, snackbarHostState: SnackbarHostState, sessionMenu: MutableState<*>, projectMenu: MutableState<*>,
    onRenameSession: Function3<*, *, *, *>, onSetSessionPinned: Function3<*, *, *, *>, renamingSession: MutableState<*>,
    editingProject: MutableState<*>, onUpdateProject: Function4<*, *, *, *, *>, showProfile: MutableState<*>,
    projectToArchive: MutableState<*>, renameError: MutableState<*>, projectEditName: MutableState<*>, padding: PaddingValues,
    composer: Composer, changed: Int,
): Any? = runComposable(composer, changed) {
    // Cast once here so the header's profile icon and the profile dismiss handler share the same
    // typed state.
    val profileOpen = showProfile.cast<MutableState<Boolean>>()
    // The raw mode string is normalized before comparing. projectView controls the title, the
    // extra new-project icon, and the flag stored in each session menu.
    val projectView = HomeSidebarViewMode.normalize(sidebarViewMode) == HomeSidebarViewMode.Project
    // The context label is built from names looked up by session.projectId and
    // session.connectorId. A missing project or device just drops out of the label, through
    // sidebarContextLabel.
    val onSessionLongPress: (AgentSession, Rect) -> Unit = { session, bounds ->
        sessionMenu.cast<MutableState<HomeSessionActionMenu?>>().value = HomeSessionActionMenu(
            session, bounds, projectView,
            sidebarContextLabel(session, sessionsState.projects.firstOrNull { it.id == session.projectId }?.name,
                sessionsState.devices.firstOrNull { it.id == session.connectorId }?.name),
        )
    }
    // Opening a project menu only stores it. The overlay in recomposeHomeScreen appears on the
    // next recomposition.
    val onProjectMenu: (HomeProjectActionMenu) -> Unit = { projectMenu.cast<MutableState<HomeProjectActionMenu?>>().value = it }
    // Another tab is only selected (the Archived tab loads its first page itself); the shown tab asks for its next page.
    val onTabChange: (HomeTab) -> Unit = { onTabSelected.cast<(HomeTab) -> Unit>()(it); if (it == tab) onTabLoadRequested.cast<(HomeTab) -> Unit>()(it) }
    // The Scaffold padding is applied here, so the header and lists stay clear of the insets the
    // Scaffold reports.
    Column(Modifier.fillMaxSize().padding(padding)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 12.dp)) {
            // The title takes the remaining width through weight(1f), which pushes the icons to
            // the right edge.
            Text(
                stringResource(if (projectView) R.string.home_projects else R.string.home_sessions_title),
                Modifier.weight(1f), color = LocalAAColors.current.ink, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold,
            )
            // takeIf yields null outside project view and listOfNotNull drops it. Project view
            // shows four navigation icons, and session view shows three.
            listOfNotNull(
                Triple(Lucide.FolderPlus, R.string.new_session_create_project, AppDestination.NewProject).takeIf { projectView },
                Triple(Lucide.Monitor, R.string.devices_title, AppDestination.Devices),
                Triple(Lucide.Folder, R.string.common_files, AppDestination.Files), Triple(Lucide.SquareTerminal, R.string.common_terminal, AppDestination.Terminal),
            ).forEach { (icon, label, destination) ->
                Icon(icon, stringResource(label), tint = LocalAAColors.current.ink,
                    modifier = Modifier.clip(CircleShape).clickable { navigate.cast<(AppDestination) -> Unit>()(destination) }.padding(6.dp))
            }
            // The profile icon does not navigate. It only sets profileOpen, which composes
            // ProfileSettingsScreen below.
            Icon(
                Lucide.User, stringResource(R.string.profile_account), tint = LocalAAColors.current.ink,
                modifier = Modifier.clip(CircleShape).clickable { profileOpen.value = true }.padding(6.dp),
            )
        }
        // The list area receives onTabChange rather than onTabSelected, and a new-session action
        // that navigates to AppDestination.NewSession.
        HomeScreenExternalSyntheticLambda18(
            navigate, sessionsState, tab, sidebarViewMode, isRefreshing, projectSessionsById, projectSessionRequests, expandedProjectIds,
            preferences, statusFilter, onTabChange, projectSessionErrors, onOpenSession, onRefresh, onOpenArchivedProjects,
            onNewSessionInProject, onOpenDevice, { navigate.cast<(AppDestination) -> Unit>()(AppDestination.NewSession) }, onOpenDeviceSetup,
            onLoadProjectSessions, onProjectMenu, onSessionLongPress, onTabLoadRequested, onShowArchivedProjects,
            SelectSessionStatusFunction(preferences), previews, HomeProjectListToggleSection6(preferences), 0, 0, 0,
        ).invoke(currentComposer, 0)
    }
    // Composed after the Column within the same content, so the profile screen draws over the home
    // lists. Its onDismiss resets the flag.
    if (profileOpen.value) {
        ProfileSettingsScreen(
            userId, role, serverUrl, appearanceMode, languageMode, sidebarViewMode, appUpdateViewModel, onAppearanceModeChange.cast(),
            onLanguageModeChange.cast(), onSidebarViewModeChange.cast(), onLoadAccount.cast(), onLoadAccountAuthConfig.cast(),
            onUpdateDisplayName.cast(), onSendEmailCode.cast(), onBindEmail.cast(), onUpdateAvatar.cast(), onClearAvatar.cast(),
            onChangePassword.cast(), onSignOut.cast(), onOpenArchivedProjects.cast(), onDismiss = { profileOpen.value = false },
        )
    }
}

/**
 * Chooses between the session tabs and the project view inside one PullToRefreshBox, so both views
 * share the same refresh gesture and isRefreshing flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun recomposeHomeContent(
    navigate: Function1<*, *>, sessionsState: SessionsState, tab: HomeTab, sidebarViewMode: String, isRefreshing: Boolean,
    projectSessionsById: Map<*, *>, projectSessionRequests: Set<*>, expandedProjectIds: Set<*>, preferences: HomeProjectPreferences,
    statusFilter: ProjectSessionStatusFilter, onTabChange: Function1<*, *>, projectSessionErrors: Map<*, *>, onOpenSession: Function1<*, *>,
    onRefresh: Function0<*>, onOpenArchivedProjects: Function0<*>, onNewSessionInProject: Function1<*, *>, onOpenDevice: Function1<*, *>,
    onNewSession: Function0<*>, onOpenDeviceSetup: Function0<*>, onLoadProjectSessions: Function2<*, *, *>, onProjectMenu: Function1<*, *>,
    onSessionLongPress: Function2<*, *, *>, onTabLoadRequested: Function1<*, *>, onShowArchivedProjects: Function1<*, *>,
    onSelectStatus: Function1<*, *>, previews: DeviceAgentPreviews, onToggleSection: Function0<*>, flags1: Int, flags2: Int, flags3: Int,
    composer: Composer, changed: Int,
): Any? = runComposable(composer, changed) {
    // Only the Session mode draws the tabbed lists. Any other normalized value falls through to
    // the project branch.
    val session = HomeSidebarViewMode.normalize(sidebarViewMode) == HomeSidebarViewMode.Session
    // Keyed on tab, mode and archivedLoaded. In session view with Archived selected and not yet
    // loaded, it requests the first page. Once archivedLoaded becomes true, the effect reruns and
    // its condition fails, so no further request is made.
    LaunchedEffect(tab, session, sessionsState.archivedLoaded) {
        if (session && tab == HomeTab.Archived && !sessionsState.archivedLoaded) onTabLoadRequested.cast<(HomeTab) -> Unit>()(tab)
    }
    PullToRefreshBox(isRefreshing, onRefresh.cast(), Modifier.fillMaxSize()) {
        if (session) {
            // Session view draws tabs and lists. The theme's dark flag is read here from the
            // current colors and passed down.
            HomeListsContentLambda(
                sessionsState, tab, LocalAAColors.current.isDark, onSessionLongPress.cast(), onOpenSession.cast(), onOpenDevice.cast(),
                previews, onNewSession.cast(), onOpenDeviceSetup.cast(), onTabChange.cast(), 0,
            ).invoke(currentComposer, 0)
        } else {
            // Invoked with this PullToRefreshBox's BoxScope as its receiver argument.
            HomeScreenExternalSyntheticLambda16(
                sidebarViewMode, sessionsState, projectSessionsById, projectSessionRequests, expandedProjectIds, preferences, statusFilter,
                onSelectStatus, projectSessionErrors, onOpenSession, onOpenArchivedProjects, onLoadProjectSessions, onNewSessionInProject,
                onProjectMenu, onSessionLongPress, onShowArchivedProjects, onToggleSection, LocalAAColors.current.isDark, onOpenDevice,
                previews, onTabChange, onTabLoadRequested,
            ).invoke(this, currentComposer, 0)
        }
    }
}

/**
 * Only draws when the normalized mode is Project. For any other value the box stays empty. The
 * session-specific parameters are accepted but not used in this body.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeScreenBoxContent(
    sidebarViewMode: String, sessionsState: SessionsState, projectSessionsById: Map<*, *>, projectSessionRequests: Set<*>,
    expandedProjectIds: Set<*>, preferences: HomeProjectPreferences, statusFilter: ProjectSessionStatusFilter, onSelectStatus: Function1<*, *>,
    projectSessionErrors: Map<*, *>, onOpenSession: Function1<*, *>, onOpenArchivedProjects: Function0<*>,
    onLoadProjectSessions: Function2<*, *, *>, onNewSessionInProject: Function1<*, *>, onProjectMenu: Function1<*, *>,
    onSessionLongPress: Function2<*, *, *>, onShowArchivedProjects: Function1<*, *>, onToggleSection: Function0<*>, darkMode: Boolean,
    onOpenDevice: Function1<*, *>, previews: DeviceAgentPreviews, onTabChange: Function1<*, *>, onTabLoadRequested: Function1<*, *>,
    boxScope: BoxScope, composer: Composer, changed: Int,
): Any? = runComposable(composer, changed) {
    if (HomeSidebarViewMode.normalize(sidebarViewMode) == HomeSidebarViewMode.Project) {
        HomeScreenExternalSyntheticLambda24(
            sessionsState, projectSessionsById, projectSessionRequests, expandedProjectIds, preferences, statusFilter, onSelectStatus,
            projectSessionErrors, onOpenSession, onOpenArchivedProjects, onLoadProjectSessions, onNewSessionInProject, onProjectMenu,
            onSessionLongPress, onShowArchivedProjects, onToggleSection, 0, 0,
        ).invoke(currentComposer, 0)
    }
}

/**
 * Draws the tab row and the list for the selected tab. The flags argument, not changed, is what
 * goes to runComposable.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeListsContent(
    sessionsState: SessionsState, tab: HomeTab, darkMode: Boolean, onSessionLongPress: (AgentSession, Rect) -> Unit,
    onOpenSession: (AgentSession) -> Unit, onOpenDevice: (AgentDevice) -> Unit, previews: DeviceAgentPreviews, onNewSession: () -> Unit,
    onNewDevice: () -> Unit, onTabChange: (HomeTab) -> Unit, changed: Int, composer: Composer, flags: Int,
) {
    runComposable(composer, flags) {
        // expanded and selected are remembered for this composition only, so they reset when the
        // content leaves composition.
        val colors = LocalAAColors.current
        val expanded = remember { mutableStateOf(emptySet<String>()) }
        val selected = remember { mutableStateOf<String?>(null) }
        Column(Modifier.fillMaxSize()) {
            // The selected index is tab.ordinal, so the order of HomeTab.entries must match the
            // order the tabs are drawn in.
            TabRow(tab.ordinal, containerColor = colors.canvas, contentColor = colors.ink) {
                HomeTab.entries.forEach { entry ->
                    Tab(entry == tab, onClick = { onTabChange(entry) }, text = {
                        Text(stringResource(when (entry) {
                            // The when covers each HomeTab value. A new HomeTab value needs a
                            // label here before this compiles.
                            HomeTab.Active -> R.string.home_tab_active
                            HomeTab.Archived -> R.string.home_tab_archived
                            HomeTab.Devices -> R.string.home_tab_devices
                        }))
                    })
                }
            }
            // For the Devices tab, list and cursor hold the active sessions and active cursor, but
            // the two Devices branches below never read them.
            val archived = tab == HomeTab.Archived
            val list = if (archived) sessionsState.archivedSessions else sessionsState.sessions
            val cursor = if (archived) sessionsState.archivedCursor else sessionsState.activeCursor
            // Branch order matters. Devices is checked first, so an empty session list never shows
            // the session empty state on the Devices tab.
            when {
                tab == HomeTab.Devices && sessionsState.devices.isEmpty() ->
                    HomeEmptyState(stringResource(R.string.home_devices_empty), stringResource(R.string.home_pair_new_device), onNewDevice)
                // The device list is passed in both of the first two device positions, so every
                // device is shown, split online and offline by devicesLazyItems.
                tab == HomeTab.Devices -> LazyColumn(Modifier.fillMaxSize(), content = DevicesLazyItemsLambda(
                    sessionsState.devices, sessionsState.devices, selected, previews, darkMode, onOpenDevice, selected,
                ))
                // A stored errorMessage replaces the empty text. The Archived tab gets no action
                // button because its label is null.
                list.isEmpty() -> HomeEmptyState(
                    sessionsState.errorMessage ?: stringResource(if (archived) R.string.home_no_archived_sessions else R.string.home_no_active_sessions),
                    if (archived) null else stringResource(R.string.home_new_session),
                    onNewSession,
                )
                else -> {
                    // The whole tab becomes one section named after the tab. Projects and devices
                    // are indexed by id, so each row's lookup is a map access instead of a list
                    // scan.
                    val section = SessionGroupSection(tab.name, list, sessionsState.projects.associateBy { it.id }, sessionsState.devices.associateBy { it.id })
                    // Labels and colors are given as empty maps here.
                    val rows = SessionsLazyItemsLambda(list, list, listOf(section), darkMode, expanded, emptyMap(), emptyMap(), onOpenSession, onSessionLongPress, selected)
                    LazyColumn(Modifier.fillMaxSize()) {
                        // The session rows are added to this LazyColumn's scope, followed by an
                        // optional trailing item.
                        rows(this)
                        // The button appears only while the tab's cursor is non-null. It calls
                        // onTabChange with the tab already shown, which the scaffold content turns
                        // into a next-page request.
                        if (cursor != null) item { TextButton(onClick = { onTabChange(tab) }) { Text(stringResource(R.string.archived_load_more)) } }
                    }
                }
            }
        }
    }
}

/**
 * Centered message with an optional text button. When actionLabel is null, no button is drawn and
 * onAction cannot be reached.
 */
@Composable
private fun HomeEmptyState(message: String, actionLabel: String?, onAction: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally) {
        Text(message, color = LocalAAColors.current.muted)
        if (actionLabel != null) TextButton(onClick = onAction) { Text(actionLabel) }
    }
}

/**
 * Emits the rows for each group, with pinned sessions before the rest. Each group keeps its
 * original order within the pinned and unpinned parts.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
fun sessionsLazyItems(
    sessions: List<AgentSession>, filteredSessions: List<AgentSession>, sessionGroups: List<SessionGroupSection>, darkMode: Boolean,
    expandedState: MutableState<Set<String>>, sessionLabels: Map<String, String>, sessionColors: Map<String, Color>,
    onOpenSession: (AgentSession) -> Unit, onSessionLongPress: (AgentSession, Rect) -> Unit, selectedState: MutableState<String?>,
    scope: LazyListScope,
) {
    // Keys differ between the two blocks. For example, id "a1" is keyed "pinned:a1" when pinned
    // and "a1" otherwise, so no key appears twice across the blocks of a group.
    sessionGroups.forEach { group ->
        val pinned = group.sessions.filter { it.pinned }
        // filter and filterNot together split every session into exactly one of the two lists.
        val others = group.sessions.filterNot { it.pinned }
        scope.items(
            // Pinned rows have their own keys: a row pinned or unpinned is composed anew, not kept with its old session.
            pinned.size, SessionItemsKey({ "pinned:" + it.id }, pinned), SessionItemsContentType(SessionItemsNullContentType, pinned),
        ) { SessionItemContent(pinned, group.projectsById, group.devicesById, pinned, onOpenSession, onSessionLongPress)(this, it) }
        // Unpinned rows are keyed by the bare session id. The pinned and unpinned blocks use
        // separate row content builders, and only the pinned builder is given the pinned list a
        // second time.
        scope.items(
            others.size, SessionListItemKey({ it.id }, others), SessionItemsContentTypeAlt(SessionNullContentType, others),
        ) { SessionItemContentUnpinned(others, group.projectsById, group.devicesById, onOpenSession, onSessionLongPress)(this, it) }
    }
}

/**
 * Lists online devices first, then offline ones, each in the order of filteredDevices.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
fun devicesLazyItems(
    devices: List<AgentDevice>, filteredDevices: List<AgentDevice>, expandedState: MutableState<String?>, previews: DeviceAgentPreviews,
    darkMode: Boolean, onOpenDevice: (AgentDevice) -> Unit, selectedState: MutableState<String?>, scope: LazyListScope,
) {
    // The online flag decides the group. A device appears in exactly one of the two lists.
    val online = filteredDevices.filter { it.online }
    val offline = filteredDevices.filterNot { it.online }
    // Online rows get the agent previews and the dark flag. Offline rows below get only the dark
    // flag and the open callback.
    scope.items(online.size, DeviceListItemKey({ it.id }, online), DeviceListItemContentType(DeviceListDefaultContentType, online)) {
        DeviceListItemContent(online, previews, darkMode, onOpenDevice).invoke(this, it)
    }
    // Offline rows use their own key and content-type builders, separate from the online block.
    scope.items(offline.size, DeviceListItemKeyAlt({ it.id }, offline), DeviceListItemContentTypeAlt(DeviceListDefaultContentTypeAlt, offline)) {
        DeviceListItemContentAlt(offline, darkMode, onOpenDevice).invoke(this, it)
    }
}

/**
 * Joins whichever names exist with " · ". For example, ("Alpha", "Laptop") gives "Alpha · Laptop",
 * ("Alpha", null) gives "Alpha", and (null, null) gives "", which makes HomeSessionRowContent skip
 * its second line.
 */
fun sidebarContextLabel(session: AgentSession, projectName: String?, connectorName: String?): String =
    listOfNotNull(projectName, connectorName).joinToString(" · ")

/**
 * The first match wins: pending approval, then status "running", then unread. A session that is
 * both running and unread shows Busy, and one waiting for approval shows WaitingApproval even if
 * it is running.
 */
internal fun AgentSession.listIndicator(): SessionListIndicator = when {
    pendingApproval -> SessionListIndicator.WaitingApproval
    status == "running" -> SessionListIndicator.Busy
    unread -> SessionListIndicator.Unread
    else -> SessionListIndicator.None
}

/**
 * Tracks the row's window bounds so a long press can report where the row sits. The menu overlays
 * use those bounds to place themselves.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HomeSessionRow(session: AgentSession, contextLabel: String, pinned: Boolean = false, onClick: () -> Unit, onLongClick: (Rect) -> Unit) {
    val colors = LocalAAColors.current
    // Starts as Rect.Zero and is replaced on every layout pass. A long press before the first
    // layout would report the zero rectangle.
    val bounds = remember { mutableStateOf(Rect.Zero) }
    // onGloballyPositioned comes before combinedClickable, so the recorded bounds cover the whole
    // clickable row, including its padding.
    Row(
        Modifier.fillMaxWidth()
            .onGloballyPositioned { bounds.value = it.boundsInWindow() }
            .combinedClickable(onLongClick = { onLongClick(bounds.value) }, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        HomeSessionRowContent(session, contextLabel, colors.ink, colors.muted)
    }
}

@Composable
fun RowScope.HomeSessionRowContent(session: AgentSession, contextLabel: String, primaryText: Color, secondaryText: Color) {
    // The 8 dp dot is always laid out. For None it is transparent, so titles stay aligned whether
    // or not a dot is visible.
    val indicator = session.listIndicator()
    Box(
        Modifier.size(8.dp).clip(CircleShape).background(
            when (indicator) {
                SessionListIndicator.None -> Color.Transparent
                SessionListIndicator.Busy -> LocalAAColors.current.runtimeRunning
                SessionListIndicator.WaitingApproval -> LocalAAColors.current.runtimeTransitioning
                SessionListIndicator.Unread -> LocalAAColors.current.primaryAction
            },
        ),
    )
    // weight(1f) gives the text column all the width left after the dot. Both lines are cut to a
    // single line.
    Column(Modifier.weight(1f)) {
        Text(session.title.sessionDisplayTitle(), color = primaryText, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        // Skipped when the label is empty, for example when neither a project name nor a device
        // name was found.
        if (contextLabel.isNotEmpty()) Text(contextLabel, color = secondaryText, fontSize = 13.sp, maxLines = 1)
    }
}

/** A scrim with the project's action rows next to the pressed row. */
@Composable
internal fun HomeProjectMenuOverlay(menu: HomeProjectActionMenu, onDismiss: () -> Unit, items: List<Pair<String, () -> Unit>>) {
    // A half-transparent scrim covers the whole screen. Any tap detected on it calls onDismiss.
    BoxWithConstraints(Modifier.fillMaxSize().background(Color(0x66000000)).pointerInput(Unit) { detectTapGestures { onDismiss() } }) {
        HomeProjectMenuCard(menu, items)
    }
}

/**
 * Places the card just below the pressed row. The offset is in raw pixels: 48 px right of the
 * row's left edge, with its top at the row's bottom. For example, a row at left 0 and bottom 300.4
 * puts the card at (48, 300).
 */
@Composable
internal fun HomeProjectMenuCard(menu: HomeProjectActionMenu, items: List<Pair<String, () -> Unit>>) {
    val colors = LocalAAColors.current
    Column(
        Modifier.offset { IntOffset(menu.rowBounds.left.roundToInt() + 48, menu.rowBounds.bottom.roundToInt()) }
            .width(240.dp).clip(RoundedCornerShape(18.dp)).background(colors.dialogSurface).padding(vertical = 6.dp),
    ) {
        // Each label is a full-width clickable line that runs its paired action. The actions built
        // in recomposeHomeScreen close the menu themselves by clearing projectMenu.
        items.forEach { (label, action) ->
            Text(label, Modifier.fillMaxWidth().clickable(onClick = action).padding(horizontal = 18.dp, vertical = 12.dp), color = colors.ink, fontWeight = FontWeight.Bold)
        }
    }
}
