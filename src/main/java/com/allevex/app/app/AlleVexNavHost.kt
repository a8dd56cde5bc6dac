/*
 * Maps the current destination to its screen inside an animated full-screen surface, and overlays
 * an onboarding flow that helps the user set up device Agents on the workspace screens. Data such
 * as sessions, drafts, ids and pairing statuses comes down as parameters, and user actions go back
 * up through callbacks, so the host holds little state of its own. Most of that local state is
 * remembered per server URL and user id, so switching account resets it. One effect checks once
 * per account whether any device has a configured Agent and may raise a reminder dialog. Another
 * effect turns a pairing status that became Online into an Agent setup sheet.
 */
package com.allevex.app.app

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.allevex.app.R
import com.allevex.app.api.AuthConfigResponse
import com.allevex.app.api.AuthMeResponse
import com.allevex.app.api.EmailCodeResponse
import com.allevex.app.feature.devices.DeviceAgentOperations
import com.allevex.app.feature.devices.DevicePairingStatus
import com.allevex.app.feature.devices.DeviceRuntimeList
import com.allevex.app.feature.devices.DeviceSetupCredential
import com.allevex.app.feature.devices.hasConfiguredDeviceAgents
import com.allevex.app.feature.devices.observingChanges
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.realtime.SessionRealtimeController
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessions.NewSessionCreateDraft
import com.allevex.app.feature.sessions.NewSessionCreateOutcome
import com.allevex.app.feature.sessions.NewSessionDirectory
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionModelCatalog
import com.allevex.app.feature.sessions.NewSessionPermissionCatalog
import com.allevex.app.feature.sessions.NewSessionRuntimeCapabilities
import com.allevex.app.feature.sessions.PreparedRuntimeWorkspace
import com.allevex.app.feature.sessions.ProjectSessionLoadKey
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionBatchUpdate
import com.allevex.app.feature.sessions.SessionPageAppend
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.feature.update.AppUpdateViewModel
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import com.allevex.app.model.MobileLoginQrPayload
import com.allevex.app.navigation.AppDestination
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.screens.auth.EnterpriseLoginScreen
import com.allevex.app.ui.screens.auth.LoginMethodsScreen
import com.allevex.app.ui.screens.auth.QrLoginScreen
import com.allevex.app.ui.screens.auth.QrWaitingScreen
import com.allevex.app.ui.screens.devices.DeviceAgentSetupSheet
import com.allevex.app.ui.screens.devices.DeviceConfirmDialog
import com.allevex.app.ui.screens.devices.DeviceDetailScreen
import com.allevex.app.ui.screens.devices.DevicesScreen
import com.allevex.app.ui.screens.devices.PairDeviceScanScreen
import com.allevex.app.ui.screens.devices.rememberDeviceAgentPreviews
import com.allevex.app.ui.screens.files.FilesScreen
import com.allevex.app.ui.screens.home.ArchivedSessionsScreen
import com.allevex.app.ui.screens.home.HomeScreen
import com.allevex.app.ui.screens.home.HomeTab
import com.allevex.app.ui.screens.home.NewSessionScreen
import com.allevex.app.ui.screens.sessiondetail.SessionComposerDraftStore
import com.allevex.app.ui.screens.sessiondetail.SessionDetailScreen
import com.allevex.app.ui.screens.terminal.TerminalScreen

import java.util.concurrent.CancellationException

/**
 * Apart from the local state declared at the top, every screen gets its data and actions from
 * these parameters. The body decides which screen is shown and whether the reminder dialog or the
 * Agent setup sheet appears above it. Suspend callbacks returning Result are handed to the screens
 * unchanged.
 */
@Composable
@Suppress("LongParameterList", "LongMethod", "CyclomaticComplexMethod")
fun AlleVexNavHost(
    currentDestination: AppDestination,
    sessionsState: SessionsState,
    isRefreshingSessions: Boolean,
    sessionId: String?,
    draft: NewSessionDraft?,
    deviceId: String?,
    deviceDetailReturnDestination: AppDestination,
    deviceSetupReturnDestination: AppDestination,
    selectedHomeTab: HomeTab,
    userId: String,
    role: String,
    serverUrl: String,
    appearanceMode: String,
    languageMode: String,
    sidebarViewMode: String,
    projectSessionsById: Map<String, List<AgentSession>>,
    loadingProjectRequests: Set<ProjectSessionLoadKey>,
    projectSessionErrors: Map<ProjectSessionLoadKey, String>,
    newSessionProjectId: String?,
    sessionDetailController: SessionDetailController,
    sessionRealtimeController: SessionRealtimeController,
    filesController: FilesController,
    remoteTerminalPool: RemoteTerminalPool,
    payload: MobileLoginQrPayload?,
    appUpdateViewModel: AppUpdateViewModel,
    navigate: (AppDestination) -> Unit,
    onRefreshSessions: () -> Unit,
    onLoadMoreSessions: (Boolean) -> Unit,
    onOpenSession: (AgentSession) -> Unit,
    onOpenDevice: (AgentDevice) -> Unit,
    onHomeTabSelected: (HomeTab) -> Unit,
    onAppearanceModeChange: (String) -> Unit,
    onLanguageModeChange: (String) -> Unit,
    onSidebarViewModeChange: (String) -> Unit,
    onLoadAccount: suspend () -> Result<AuthMeResponse>,
    onLoadAccountAuthConfig: suspend () -> Result<AuthConfigResponse>,
    onUpdateDisplayName: suspend (String) -> Result<AuthMeResponse>,
    onSendEmailCode: suspend (String) -> Result<EmailCodeResponse>,
    onBindEmail: suspend (String, String?) -> Result<AuthMeResponse>,
    onUpdateAvatar: suspend (String) -> Result<AuthMeResponse>,
    onClearAvatar: suspend () -> Result<AuthMeResponse>,
    onChangePassword: suspend (String) -> Result<Unit>,
    onSignOut: () -> Unit,
    onRenameDevice: suspend (String, String) -> Result<AgentDevice>,
    onDeleteDevice: suspend (String) -> Result<Unit>,
    onPrepareDeviceSetup: suspend (String) -> Result<DeviceSetupCredential>,
    devicePairingStates: Map<String, DevicePairingStatus>,
    onClearDevicePairing: (String) -> Unit,
    onDevicePairingComplete: () -> Unit,
    onListDeviceRuntimes: suspend (String) -> Result<DeviceRuntimeList>,
    deviceAgents: DeviceAgentOperations,
    onBulkSetSessionsArchived: suspend (List<String>, Boolean) -> Result<SessionBatchUpdate>,
    onArchiveAllDeviceSessions: suspend (String, Boolean, String?) -> Result<List<AgentSession>>,
    onRenameSession: suspend (String, String?) -> Result<AgentSession>,
    onSetSessionPinned: suspend (String, Boolean) -> Result<AgentSession>,
    onSetSessionArchived: suspend (String, Boolean) -> Result<AgentSession>,
    onLoadProjectSessions: (String, ProjectSessionStatusFilter) -> Unit,
    onLoadProjects: suspend () -> Result<List<AgentProject>>,
    onLoadArchivedPage: suspend (String?, String?) -> Result<SessionPageAppend>,
    onRestoreProject: suspend (String) -> Result<List<AgentSession>>,
    onUpdateProject: suspend (String, String?, Boolean?) -> Result<AgentProject>,
    onArchiveProjectSessions: suspend (String) -> Result<List<AgentSession>>,
    onCreateProject: suspend (String, String, String?) -> Result<AgentProject>,
    onNewSessionInProject: (AgentProject) -> Unit,
    onCreateSession: suspend (NewSessionCreateDraft) -> NewSessionCreateOutcome,
    onPrepareSession: (NewSessionDraft) -> Unit,
    onPreparedSessionCreated: (AgentSession) -> Unit,
    onListDirectory: suspend (String, String?, String) -> Result<NewSessionDirectory>,
    onListNewSessionRuntimes: suspend (String) -> Result<DeviceRuntimeList>,
    onLoadNewSessionRuntimeCapabilities: suspend (String, String) -> Result<NewSessionRuntimeCapabilities>,
    onPrepareRuntimeWorkspace: suspend (String, String, String) -> Result<PreparedRuntimeWorkspace>,
    onLoadNewSessionModelCatalog: suspend (String, String) -> Result<NewSessionModelCatalog>,
    onLoadNewSessionPermissionCatalog: suspend (String, String) -> Result<NewSessionPermissionCatalog>,
    onSessionChanged: (AgentSession) -> Unit,
    onMobileLoginQrRequested: (MobileLoginQrPayload) -> Unit,
) {
    val context = LocalContext.current
    val colors = LocalAAColors.current
    // Holds whether the home screen shows archived projects. It survives configuration changes and
    // resets when the server or user changes. While it is true, the Agent reminder dialog is held
    // back.
    val archivedFilter = rememberSaveable(serverUrl, userId) { mutableStateOf(false) }
    // Counter passed to the preview loader as its refresh signal. Each increment is a new key
    // value, so previews are fetched again even when the device list itself has not changed.
    var deviceRuntimeRefreshSignal by remember { mutableLongStateOf(0L) }
    // Agent previews per device, shared by the home and devices screens. They are keyed on the
    // device list, on the refreshing flag and on the refresh signal, so any of these changing can
    // trigger a reload through onListDeviceRuntimes.
    val agentPreviews = rememberDeviceAgentPreviews(
        devices = sessionsState.devices,
        dependencyKey = isRefreshingSessions,
        refreshSignal = deviceRuntimeRefreshSignal,
        listDeviceRuntimes = onListDeviceRuntimes,
    )
    // Wraps the Agent operations so that the callback bumps the preview refresh signal. The same
    // wrapper goes to both the setup sheet and the device detail screen, so changes made from
    // either one update the previews. It is rebuilt only when deviceAgents changes.
    val observedDeviceAgents = remember(deviceAgents) {
        deviceAgents.observingChanges {
            deviceRuntimeRefreshSignal += 1L
        }
    }
    // A suspend check handed to the setup sheet. It turns a thrown error into a failed Result
    // instead of letting it escape, and it reads the devices from the sessionsState it was created
    // with.
    val checkDeviceAgents = remember(sessionsState, onListDeviceRuntimes) {
        suspend {
            runCatching { hasConfiguredDeviceAgents(sessionsState.devices, onListDeviceRuntimes) }
        }
    }
    // Devices whose Agent setup sheet is open. An empty list means no sheet, and a non-empty list
    // also holds back both the reminder dialog and the pairing effect below.
    var agentSetupDeviceIds by remember(serverUrl, userId) { mutableStateOf(emptyList<String>()) }
    // Incremented each time the setup sheet closes and passed to the device detail screen, so that
    // screen can react when setup has finished.
    var agentSetupRefreshSignal by remember(serverUrl, userId) { mutableLongStateOf(0L) }
    // True for every destination except the login screens and device setup; see
    // workspaceDestinations at the bottom.
    val workspaceDestination = currentDestination in workspaceDestinations
    // Set only after a check has succeeded, so the reminder is evaluated at most once per account
    // until device setup is entered again.
    var agentSetupReminderChecked by remember(serverUrl, userId) { mutableStateOf(false) }
    // Whether the missing-Agent dialog should show. It is set only by the check below and cleared
    // by either dialog button.
    var agentSetupReminderVisible by remember(serverUrl, userId) { mutableStateOf(false) }

    // Restarts whenever one of these keys changes. A restart cancels an in-flight check, so the
    // check is always run against the latest loaded device list.
    LaunchedEffect(
        currentDestination,
        sessionsState.hasLoaded,
        sessionsState.devices,
        isRefreshingSessions,
        serverUrl,
        userId,
    ) {
        if (currentDestination == AppDestination.DeviceSetup) {
            // Entering device setup re-arms the missing-Agent reminder.
            agentSetupReminderChecked = false
        }
        // The check runs only on the sessions screen once loading has finished with no error and
        // no refresh in progress, and only if this account has not been checked yet. Example: if a
        // pull-to-refresh starts during the check, the isRefreshingSessions key changes, the
        // effect restarts and returns here, and it tries again after the refresh ends.
        if (
            currentDestination != AppDestination.Sessions ||
                !sessionsState.hasLoaded ||
                sessionsState.isLoading ||
                isRefreshingSessions ||
                sessionsState.errorMessage != null ||
                agentSetupReminderChecked
        ) {
            return@LaunchedEffect
        }
        // Mark the reminder checked only after a successful check; failures retry on a later
        // state change instead of permanently hiding the reminder.
        val hasConfiguredAgent = try {
            // May call onListDeviceRuntimes for each device, so this suspends on network work.
            hasConfiguredDeviceAgents(sessionsState.devices, onListDeviceRuntimes)
        } catch (error: CancellationException) {
            // Cancellation from a key change must keep propagating. Catching it with the generic
            // handler below would treat a cancelled coroutine as an ordinary failure.
            throw error
        } catch (_: Exception) {
            return@LaunchedEffect
        }
        // Both flags are written together. A device list with a configured Agent marks the account
        // as checked and keeps the dialog hidden. A list with none, including an empty one if the
        // helper reports it that way, shows the dialog.
        agentSetupReminderChecked = true
        agentSetupReminderVisible = !hasConfiguredAgent
    }
    // Ids of devices whose pairing has just reached Online. The keys form a set, so the effect
    // below restarts only when its contents change, not on every recomposition.
    val onlineDevicePairingIds = devicePairingStates
        .filterValues { state -> state == DevicePairingStatus.Online }
        .keys
    // Turns a freshly paired, online device into an Agent setup sheet, but only on workspace
    // screens. While device setup is showing, the status waits; after pairing completes and the
    // app returns to a workspace destination, this runs.
    LaunchedEffect(onlineDevicePairingIds, workspaceDestination, agentSetupDeviceIds) {
        // If a sheet is already open, the status stays uncleared and is handled after the sheet
        // closes, because the agentSetupDeviceIds key then becomes empty again.
        if (!workspaceDestination || agentSetupDeviceIds.isNotEmpty()) return@LaunchedEffect
        // One device is handled per run. With two online ids, the second is picked up once the
        // first is cleared and the key set changes.
        val deviceId = onlineDevicePairingIds.firstOrNull() ?: return@LaunchedEffect
        // Consume the one-shot online status, then open agent setup if the device is known.
        onClearDevicePairing(deviceId)
        // The status is cleared even when the device is not in the loaded list yet, so an unknown
        // device opens no sheet and is not retried.
        if (sessionsState.devices.any { it.id == deviceId }) {
            agentSetupDeviceIds = listOf(deviceId)
        }
    }
    // The dialog needs all four conditions. Leaving the sessions screen, showing archived projects
    // or opening a setup sheet hides it without resetting agentSetupReminderVisible, so it
    // reappears when the conditions hold again.
    if (
        agentSetupReminderVisible &&
        currentDestination == AppDestination.Sessions &&
        !archivedFilter.value &&
        agentSetupDeviceIds.isEmpty()
    ) {
        // Strings are resolved here in composition, because stringResource cannot be called from
        // inside the click lambdas.
        val title = stringResource(R.string.agent_reminder_title)
        val body = stringResource(R.string.agent_reminder_description)
        val confirm = stringResource(R.string.agent_reminder_add)
        val dismiss = stringResource(R.string.agent_reminder_later)
        val dismissReminder = remember(agentSetupReminderVisible) {
            { agentSetupReminderVisible = false }
        }
        // Keyed on everything the lambda reads, so a click never acts on a stale device list or
        // stale callbacks.
        val confirmReminder = remember(
            agentSetupReminderVisible,
            sessionsState,
            agentSetupDeviceIds,
            onOpenDevice,
            navigate,
        ) {
            {
                // The dialog closes first, and then one of three ways onward is chosen.
                agentSetupReminderVisible = false
                val onlineDevices = sessionsState.devices.filter(AgentDevice::online)
                // With online devices, the sheet opens for all of them at once. For example, with
                // three devices of which one is online, the sheet lists just that one. With only
                // offline devices, the first device's detail screen opens. With no devices at all,
                // the app goes to device setup to pair one.
                when {
                    onlineDevices.isNotEmpty() ->
                        agentSetupDeviceIds = onlineDevices.map(AgentDevice::id)
                    sessionsState.devices.isNotEmpty() ->
                        onOpenDevice(sessionsState.devices.first())
                    else -> navigate(AppDestination.DeviceSetup)
                }
            }
        }
        DeviceConfirmDialog(
            title = title,
            body = body,
            confirm = confirm,
            dismiss = dismiss,
            onDismiss = dismissReminder,
            onConfirm = confirmReminder,
        )
    }
    // Resolves the stored ids against the current device list and drops ids whose device has
    // disappeared, keeping the order of the ids.
    val agentSetupDevices = agentSetupDeviceIds.mapNotNull { deviceId ->
        sessionsState.devices.firstOrNull { it.id == deviceId }
    }
    // The sheet shows only on workspace screens. The ids are kept while the user is elsewhere, so
    // the sheet comes back when they return.
    if (agentSetupDevices.isNotEmpty() && workspaceDestination) {
        // Closing clears the ids, which hides the sheet, re-enables the reminder and pairing
        // effects, and signals the device detail screen through the counter.
        val closeAgentSetup = remember(agentSetupDeviceIds, agentSetupRefreshSignal) {
            {
                agentSetupDeviceIds = emptyList()
                agentSetupRefreshSignal += 1L
            }
        }
        DeviceAgentSetupSheet(
            devices = agentSetupDevices,
            operations = observedDeviceAgents,
            onCheckAgents = checkDeviceAgents,
            onFinish = closeAgentSetup,
        )
    } else if (agentSetupDeviceIds.isNotEmpty() && agentSetupDevices.isEmpty()) {
        // Every stored id points at a device that no longer exists. Clearing them in an effect,
        // rather than during composition, avoids writing state while composing, and it stops the
        // empty sheet from blocking the dialog and the pairing effect.
        LaunchedEffect(Unit) { agentSetupDeviceIds = emptyList() }
    }
    // One draft store per user. It uses the application context so the store does not hold on to
    // an activity.
    val composerDraftStore = remember(context, userId) {
        SessionComposerDraftStore(context.applicationContext, userId)
    }
    Surface(modifier = Modifier.fillMaxSize(), color = colors.canvas) {
        // Slide and fade run together. Entering content starts one fifth of the width away; on a
        // 1000 px screen going forward, the new screen slides in from +200 px while the old one
        // leaves towards −200 px. The slide lasts 260 ms, the fade-in 180 ms and the fade-out 160
        // ms.
        AnimatedContent(
            targetState = currentDestination,
            transitionSpec = {
                // Directional: moving to a later destination (by ordinal) slides left and moving
                // back slides right.
                val forward = targetState.ordinal > initialState.ordinal
                slideInHorizontally(tween(260)) { fullWidth ->
                    if (forward) fullWidth / 5 else -fullWidth / 5
                } + fadeIn(tween(180)) togetherWith
                    slideOutHorizontally(tween(260)) { fullWidth ->
                        if (forward) -fullWidth / 5 else fullWidth / 5
                    } + fadeOut(tween(160))
            },
            label = "App destination transition",
        ) { destination ->
            when (destination) {
                AppDestination.LoginMethods -> LoginMethodsScreen(navigate)
                AppDestination.ServerSetup -> EnterpriseLoginScreen(navigate)
                AppDestination.QrLogin -> QrLoginScreen(navigate, onMobileLoginQrRequested)
                AppDestination.QrWaiting -> QrWaitingScreen(navigate, payload)
                AppDestination.Sessions -> {
                    // Home asks to load more for a tab; this turns the tab into the Boolean the
                    // caller expects, which is true only for the archived tab.
                    val onTabLoadRequested = remember(onLoadMoreSessions) {
                        { tab: HomeTab -> onLoadMoreSessions(tab == HomeTab.Archived) }
                    }
                    // Writes straight into the saveable archived filter, which also controls
                    // whether the reminder dialog may show.
                    val onShowArchived = remember(archivedFilter) {
                        { value: Boolean -> archivedFilter.value = value }
                    }
                    val onOpenArchivedPage = remember(navigate) {
                        { navigate(AppDestination.ArchivedSessions) }
                    }
                    val onOpenSetup = remember(navigate) { { navigate(AppDestination.DeviceSetup) } }
                    HomeScreen(
                        navigate = navigate,
                        sessionsState = sessionsState,
                        selectedTab = selectedHomeTab,
                        isRefreshing = isRefreshingSessions,
                        userId = userId,
                        role = role,
                        serverUrl = serverUrl,
                        appearanceMode = appearanceMode,
                        languageMode = languageMode,
                        sidebarViewMode = sidebarViewMode,
                        appUpdateViewModel = appUpdateViewModel,
                        projectSessionsById = projectSessionsById,
                        projectSessionRequests = loadingProjectRequests,
                        projectSessionErrors = projectSessionErrors,
                        onRefresh = onRefreshSessions,
                        onTabLoadRequested = onTabLoadRequested,
                        onTabSelected = onHomeTabSelected,
                        onAppearanceModeChange = onAppearanceModeChange,
                        onLanguageModeChange = onLanguageModeChange,
                        onSidebarViewModeChange = onSidebarViewModeChange,
                        showArchivedProjects = archivedFilter.value,
                        onShowArchivedProjects = onShowArchived,
                        onOpenArchivedProjects = onOpenArchivedPage,
                        onLoadAccount = onLoadAccount,
                        onLoadAccountAuthConfig = onLoadAccountAuthConfig,
                        onUpdateDisplayName = onUpdateDisplayName,
                        onSendEmailCode = onSendEmailCode,
                        onBindEmail = onBindEmail,
                        onUpdateAvatar = onUpdateAvatar,
                        onClearAvatar = onClearAvatar,
                        onChangePassword = onChangePassword,
                        onSignOut = onSignOut,
                        onRenameSession = onRenameSession,
                        onSetSessionPinned = onSetSessionPinned,
                        onSetSessionArchived = onSetSessionArchived,
                        onLoadProjects = onLoadProjects,
                        onLoadProjectSessions = onLoadProjectSessions,
                        onUpdateProject = onUpdateProject,
                        onArchiveProjectSessions = onArchiveProjectSessions,
                        onNewSessionInProject = onNewSessionInProject,
                        onOpenSession = onOpenSession,
                        onOpenDevice = onOpenDevice,
                        deviceAgentPreviews = agentPreviews,
                        onOpenDeviceSetup = onOpenSetup,
                    )
                }
                // Keyed by account so switching server or user starts the screen fresh.
                AppDestination.NewSession, AppDestination.NewProject -> key(serverUrl, userId, destination) {
                    // Keyed on the destination as well, so switching between new session and new
                    // project also creates a fresh screen. Only the new session route gets the
                    // preselected project; the new project route gets null and the project-only
                    // mode.
                    NewSessionScreen(
                        navigate = navigate,
                        sessionsState = sessionsState,
                        projectSessionsById = projectSessionsById,
                        serverUrl = serverUrl,
                        userId = userId,
                        sidebarViewMode = sidebarViewMode,
                        loadProjects = onLoadProjects,
                        listDirectory = onListDirectory,
                        listDeviceRuntimes = onListNewSessionRuntimes,
                        loadRuntimeCapabilities = onLoadNewSessionRuntimeCapabilities,
                        prepareRuntimeWorkspace = onPrepareRuntimeWorkspace,
                        loadModelCatalog = onLoadNewSessionModelCatalog,
                        loadPermissionCatalog = onLoadNewSessionPermissionCatalog,
                        onPrepareSession = onPrepareSession,
                        onRefreshSessions = onRefreshSessions,
                        isRefreshing = isRefreshingSessions,
                        initialProjectContextId = newSessionProjectId
                            .takeIf { destination == AppDestination.NewSession },
                        createProjectOnly = destination == AppDestination.NewProject,
                        createProject = onCreateProject,
                    )
                }
                AppDestination.SessionDetail -> {
                    // A prefetched draft takes priority and supplies its preview session.
                    // Otherwise the id is looked up among both active and archived sessions. If
                    // neither finds it, initialSession is null and the screen works from sessionId
                    // alone.
                    val detailSession = draft?.previewSession()
                        ?: (sessionsState.sessions + sessionsState.archivedSessions)
                            .firstOrNull { session -> session.id == sessionId }
                    // The composer draft store created above is shared here, so unsent text is
                    // kept per user across visits to different sessions.
                    SessionDetailScreen(
                        navigate,
                        sessionId,
                        initialSession = detailSession,
                        prefetchedDraft = draft,
                        onCreateSession = onCreateSession,
                        onPrepareSession = onPreparedSessionCreated,
                        onLoadModelCatalog = onLoadNewSessionModelCatalog,
                        onLoadPermissionCatalog = onLoadNewSessionPermissionCatalog,
                        devices = sessionsState.devices,
                        controller = sessionDetailController,
                        sessionRealtimeController = sessionRealtimeController,
                        filesController = filesController,
                        remoteTerminalPool = remoteTerminalPool,
                        draftStore = composerDraftStore,
                        onSessionChanged = onSessionChanged,
                    )
                }
                // Receives the observed Agent operations and the setup-close counter, so Agent
                // changes made here refresh the previews and the screen can see when a setup sheet
                // has finished.
                AppDestination.DeviceDetail -> DeviceDetailScreen(
                    navigate,
                    sessionsState,
                    deviceId,
                    deviceDetailReturnDestination,
                    onOpenSession,
                    onRenameDevice,
                    onDeleteDevice,
                    onPrepareDeviceSetup,
                    observedDeviceAgents,
                    agentSetupRefreshSignal,
                    onBulkSetSessionsArchived,
                    onArchiveAllDeviceSessions,
                )
                AppDestination.Devices -> {
                    // Back from the device list always returns to the sessions screen, not to the
                    // previous destination.
                    val onDevicesBack = remember(navigate) { { navigate(AppDestination.Sessions) } }
                    val onSetupDevices = remember(navigate) {
                        { navigate(AppDestination.DeviceSetup) }
                    }
                    DevicesScreen(
                        sessionsState = sessionsState,
                        isRefreshing = isRefreshingSessions,
                        onRefresh = onRefreshSessions,
                        onOpenDevice = onOpenDevice,
                        onBack = onDevicesBack,
                        deviceAgentPreviews = agentPreviews,
                        onOpenSetup = onSetupDevices,
                    )
                }
                AppDestination.Terminal -> {
                    val onTerminalSetup = remember(navigate) { { navigate(AppDestination.DeviceSetup) } }
                    TerminalScreen(
                        navigate = navigate,
                        sessionsState = sessionsState,
                        remoteTerminalPool = remoteTerminalPool,
                        onOpenSetup = onTerminalSetup,
                    )
                }
                AppDestination.Files -> {
                    val onFilesSetup = remember(navigate) { { navigate(AppDestination.DeviceSetup) } }
                    FilesScreen(
                        navigate = navigate,
                        sessionsState = sessionsState,
                        controller = filesController,
                        onOpenSetup = onFilesSetup,
                    )
                }
                // Keyed by account so a server or user switch discards any half-finished pairing
                // scan.
                AppDestination.DeviceSetup -> key(serverUrl, userId) {
                    val onSetupBack = remember(navigate, deviceSetupReturnDestination) {
                        { navigate(deviceSetupReturnDestination) }
                    }
                    // The completion callback runs before navigating back. After that, a pairing
                    // status that has turned Online can open the Agent setup sheet once the return
                    // destination is a workspace screen.
                    val onPairingComplete = remember(
                        onDevicePairingComplete,
                        navigate,
                        deviceSetupReturnDestination,
                    ) {
                        {
                            onDevicePairingComplete()
                            navigate(deviceSetupReturnDestination)
                        }
                    }
                    PairDeviceScanScreen(onSetupBack, onPairingComplete)
                }
                AppDestination.ArchivedSessions -> key(serverUrl, userId) {
                    // The explicit type argument makes the lambda a suspend function type, which
                    // it needs in order to call the suspending unarchiveSession.
                    val onRestoreSession = remember<suspend (String) -> Result<AgentSession>>(onSetSessionArchived) {
                        { id -> unarchiveSession(id, onSetSessionArchived) }
                    }
                    // Back always leads to the sessions screen, whichever screen opened the
                    // archive.
                    val onBack = remember(navigate) { { navigate(AppDestination.Sessions) } }
                    ArchivedSessionsScreen(
                        projects = sessionsState.projects,
                        onLoadPage = onLoadArchivedPage,
                        onRestoreSession = onRestoreSession,
                        onRestoreProject = onRestoreProject,
                        onBack = onBack,
                    )
                }
            }
        }
    }
}

/** All destinations except the login flow and device setup. */
private val workspaceDestinations = AppDestination.entries.toSet() -
    setOf(
        AppDestination.LoginMethods,
        AppDestination.ServerSetup,
        AppDestination.QrLogin,
        AppDestination.QrWaiting,
        AppDestination.DeviceSetup,
    )
