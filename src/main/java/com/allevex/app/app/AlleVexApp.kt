/*
 * Holds the app's root composable. It reads stored preferences and the signed-in session, creates
 * the controllers once per session store, and keeps the navigation destination and session/project
 * list state as Compose state. Side effects tie these to the outside world: the 401 listener signs
 * out, network changes reach the realtime controllers, each return to the foreground refreshes
 * sessions and checks the token, and the pairing and dashboard streams restart whenever server or
 * token change. The UI is wrapped in a locale-adjusted context and theme and shows either the web
 * login host or the navigation host, followed by the announcement gate, update dialog and runtime
 * workflow dialog. Shared MutableState holders are passed to top-level helpers, which update them
 * in place.
 */
package com.allevex.app.app

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.allevex.app.api.ApiClient
import com.allevex.app.api.AuthApi
import com.allevex.app.api.RuntimeWorkflowApi
import com.allevex.app.api.SessionsApi
import com.allevex.app.feature.auth.AuthController
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.auth.EnterpriseCredentialStore
import com.allevex.app.feature.auth.WebLoginViewModel
import com.allevex.app.feature.devices.DevicePairingMonitor
import com.allevex.app.feature.devices.DevicesController
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.realtime.DashboardRealtimeController
import com.allevex.app.feature.realtime.SessionRealtimeController
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.ProjectSessionLoadKey
import com.allevex.app.feature.sessions.RuntimeWorkflowCoordinator
import com.allevex.app.feature.sessions.RuntimeWorkflowReferenceStore
import com.allevex.app.feature.sessions.SessionRequestStart
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.sessions.toAgentSession
import com.allevex.app.feature.sessions.withPatchedSession
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.feature.update.AppUpdateDialog
import com.allevex.app.feature.update.AppUpdateViewModel
import com.allevex.app.model.AgentSession
import com.allevex.app.model.MobileLoginQrPayload
import com.allevex.app.navigation.AppDestination
import com.allevex.app.BuildConfig
import com.allevex.app.ui.designsystem.AlleVexTheme
import com.allevex.app.ui.screens.announcements.AnnouncementGate
import com.allevex.app.ui.screens.announcements.AnnouncementPage
import com.allevex.app.ui.screens.auth.WebLoginHostScreen
import com.allevex.app.ui.screens.home.HomeSidebarViewMode
import com.allevex.app.ui.screens.home.HomeTab
import com.allevex.app.ui.screens.home.RuntimeWorkflowDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Leaving this set for any destination outside it makes navigate call reloadAuth. The set also
 * chooses which announcement page and server the gate uses.
 */
private val loginDestinations = setOf(
    AppDestination.LoginMethods,
    AppDestination.ServerSetup,
    AppDestination.QrLogin,
    AppDestination.QrWaiting,
)

/**
 * The app: holds the signed-in state, the controllers and the current destination, and hands
 * them to [AlleVexNavHost]. An empty mode argument means the value stored on this device.
 */
@Composable
@Suppress("LongParameterList", "LongMethod")
fun AlleVexApp(
    appearanceMode: String = "",
    languageMode: String = "",
    sidebarViewMode: String = "",
    onAppearanceModeChange: (String) -> Unit = {},
    onLanguageModeChange: (String) -> Unit = {},
    onSidebarViewModeChange: (String) -> Unit = {},
    uri: Uri? = null,
    onUriConsumed: () -> Unit = {},
    webLoginViewModel: WebLoginViewModel,
    appUpdateViewModel: AppUpdateViewModel,
    onOpenExternalUrl: (String) -> Unit = {},
) {
    // Also used to build the localized context and to create controllers that need a Context.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Every background refresh and the 401 sign-out are launched here, so they are cancelled when
    // AlleVexApp leaves the composition.
    val scope = rememberCoroutineScope()
    // Keyed on context; the application context's preferences file is used so every activity reads
    // the same values.
    val preferences = remember(context) {
        context.applicationContext.getSharedPreferences("app-preferences", Context.MODE_PRIVATE)
    }
    // With a non-null default, getString returns "system" when the key has never been written.
    var storedAppearance by remember { mutableStateOf(preferences.getString("appearance", "system")!!) }
    var storedLanguage by remember { mutableStateOf(preferences.getString("language", "system")!!) }
    // null when nothing is stored; normalize decides the value for that case.
    var storedSidebar by remember {
        mutableStateOf(HomeSidebarViewMode.normalize(preferences.getString("sidebar", null)))
    }
    // A non-empty argument overrides the stored value. For example, "dark" is used as given, while
    // "" falls back to the stored "system".
    val appearance = appearanceMode.ifEmpty { storedAppearance }
    // Same rule as appearance: the argument wins unless it is empty.
    val language = languageMode.ifEmpty { storedLanguage }
    // Same rule as appearance: the argument wins unless it is empty.
    val sidebar = sidebarViewMode.ifEmpty { storedSidebar }

    // The store is the key for the auth and feature controllers below, so a new context gives new
    // controllers.
    val store = remember(context) { AuthSessionStore(context) }
    // Gets its own EnterpriseCredentialStore built from the same context.
    val authController = remember(store) { AuthController(AuthApi(), store, EnterpriseCredentialStore(context)) }
    // These four values are read once on first composition; afterwards only reloadAuth refreshes
    // them from the store.
    var serverUrl by remember { mutableStateOf(store.readServerUrl()) }
    var accessToken by remember { mutableStateOf(store.readAccessToken()) }
    var userId by remember { mutableStateOf(store.readUserId()) }
    var role by remember { mutableStateOf(store.readRole()) }
    // Recomputed on every recomposition from accessToken; a blank token, including one of spaces
    // only, means signed out.
    val signedIn = accessToken.isNotBlank()

    // Built before sessionsController because SessionsController receives it.
    val runtimeWorkflow = remember(store) { RuntimeWorkflowCoordinator(RuntimeWorkflowApi(), store, RuntimeWorkflowReferenceStore(context)) }
    val sessionsController = remember(store) { SessionsController(store, runtimeWorkflow) }
    val devicesController = remember(store) { DevicesController(store) }
    val sessionDetailController = remember(store) { SessionDetailController(store, context.applicationContext) }
    // The two realtime controllers and the pairing monitor are not keyed on the store, so they
    // live as long as this composition.
    val sessionRealtimeController = remember { SessionRealtimeController() }
    val dashboardRealtimeController = remember { DashboardRealtimeController() }
    // Uses the context's cache directory.
    val filesController = remember(store) { FilesController(store, context.cacheDir) }
    // Uses the application context so the pool does not hold the activity.
    val remoteTerminalPool = remember(store) { RemoteTerminalPool(context.applicationContext, store) }
    val pairingMonitor = remember { DevicePairingMonitor() }
    // Adapts devicesController into the device loader that pairingMonitor.observe calls.
    val deviceLookup = remember(devicesController) { AlleVexAppDeviceLookup(devicesController) }

    // rememberSaveable keeps the destination across configuration changes; the start value is
    // decided only on the first composition.
    var currentDestination by rememberSaveable {
        // Evaluated once, so signing in later changes the destination only through navigate.
        mutableStateOf(if (signedIn) AppDestination.Sessions else AppDestination.LoginMethods)
    }
    // The web login has no destination: "continue in browser" navigates to LoginMethods from there.
    var webLoginOpen by rememberSaveable { mutableStateOf(false) }
    // Where the device detail screen goes back to; onOpenDevice sets it from the current
    // destination.
    var deviceDetailReturnDestination by rememberSaveable { mutableStateOf(AppDestination.Sessions) }
    // navigate sets this when entering DeviceSetup from another destination.
    var deviceSetupReturnDestination by rememberSaveable { mutableStateOf(AppDestination.Sessions) }
    // Saved so the chosen home tab survives recreation.
    var selectedHomeTab by rememberSaveable { mutableStateOf(HomeTab.Active) }
    // Plain remember: the session list and everything below reset when the activity is recreated.
    val sessionsState = remember { mutableStateOf(SessionsState()) }
    val isRefreshingSessions = remember { mutableStateOf(false) }
    // Bumped before the projects list is replaced in onLoadProjects and passed to the refresh
    // helpers.
    val projectsRequestVersion = remember { mutableStateOf(0L) }
    // selectedDeviceId, selectedSessionId and selectedProjectId are cleared by
    // clearStateAndSignOut on sign-out.
    val selectedDeviceId = remember { mutableStateOf<String?>(null) }
    val selectedSessionId = remember { mutableStateOf<String?>(null) }
    val selectedProjectId = remember { mutableStateOf<String?>(null) }
    // A new-session draft shown in SessionDetail before the session exists; cleared once a real
    // session is selected.
    var preparedDraft by remember { mutableStateOf<NewSessionDraft?>(null) }
    // Set by onMobileLoginQrRequested and handed to the QR waiting screen.
    var qrPayload by remember { mutableStateOf<MobileLoginQrPayload?>(null) }
    // Per-project session lists keyed by project id; reloadAuth empties them when the account or
    // server changes.
    val projectSessionsById = remember { mutableStateOf(emptyMap<String, List<AgentSession>>()) }
    // Keys of project loads in progress, so a load for the same key can be recognised while one is
    // already running.
    val loadingProjectRequests = remember { mutableStateOf(emptySet<ProjectSessionLoadKey>()) }
    // Last error per load key, shown by the sidebar.
    val projectSessionErrors = remember { mutableStateOf(emptyMap<ProjectSessionLoadKey, String>()) }
    // Load time per key, passed to the loaders alongside the other project caches.
    val projectSessionsLoadedAt = remember { mutableStateOf(emptyMap<ProjectSessionLoadKey, Long>()) }
    // Three permits shared by loadProjectSessions and refreshProjectSidebar, so both paths draw
    // from the same limit.
    val projectLoadSlots = remember { Semaphore(3) }
    // Settings and update dialog flags are MutableState so clearStateAndSignOut can reset them.
    val showSettings = remember { mutableStateOf(false) }
    val showUpdateDialog = remember { mutableStateOf(false) }
    val isSigningIn = remember { mutableStateOf(false) }
    val isLoadingDevices = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val loginUrl = remember { mutableStateOf<String?>(null) }
    // An AtomicBoolean because the network callback reads and writes it off the composition
    // thread.
    val networkWasLost = remember { AtomicBoolean(false) }
    // Pairing progress per device, collected from the monitor's state flow.
    val devicePairingStates by pairingMonitor.states.collectAsState()

    // Re-reads the stored session after a sign-in, sign-out or pairing changed it; another
    // account starts with empty per-account lists.
    val reloadAuth = {
        val newUser = store.readUserId()
        val newServer = store.readServerUrl()
        if (newUser != userId || newServer != serverUrl) {
            // Runs only when the user id or server differs. The same user signing in again on the
            // same server keeps the loaded lists.
            sessionsState.value = SessionsState()
            projectSessionsById.value = emptyMap()
            loadingProjectRequests.value = emptySet()
            projectSessionErrors.value = emptyMap()
            projectSessionsLoadedAt.value = emptyMap()
        }
        serverUrl = newServer
        accessToken = store.readAccessToken()
        userId = newUser
        role = store.readRole()
    }
    // Rules for every screen change: remember where DeviceSetup was entered from, reload auth when
    // leaving the login flow, and decide whether the web login host is shown.
    val navigate: (AppDestination) -> Unit = { destination ->
        if (destination == AppDestination.DeviceSetup && currentDestination != AppDestination.DeviceSetup) {
            // Entering DeviceSetup from DeviceSetup keeps the first return target.
            deviceSetupReturnDestination = currentDestination
        }
        if (currentDestination in loginDestinations && destination !in loginDestinations) reloadAuth()
        webLoginOpen = destination == AppDestination.LoginMethods && currentDestination == destination && !webLoginOpen
        currentDestination = destination
    }
    // Order matters: state is cleared first, then reloadAuth reads the store as sign-out left it,
    // so signedIn and the per-account lists follow before LoginMethods is shown.
    val signOut = {
        clearStateAndSignOut(
            authController, store, appUpdateViewModel, remoteTerminalPool, webLoginViewModel,
            sessionsState, isRefreshingSessions, projectsRequestVersion, selectedDeviceId,
            selectedSessionId, selectedProjectId, showSettings, showUpdateDialog, isSigningIn,
            errorMessage, loginUrl, isLoadingDevices,
        )
        preparedDraft = null
        qrPayload = null
        reloadAuth()
        currentDestination = AppDestination.LoginMethods
    }

    // A 401 to the stored token signs out.
    DisposableEffect(store) {
        // The 401 only signs out if its token still equals the stored one, so a late 401 for an
        // old token after a new sign-in is ignored.
        ApiClient.unauthorizedListener = { _, token -> scope.launch { if (token == store.readAccessToken()) signOut() } }
        // Removes the global listener so a later 401 cannot reach this scope after disposal.
        onDispose { ApiClient.unauthorizedListener = null }
    }
    // Registers a default network callback that shares networkWasLost with both realtime
    // controllers.
    DisposableEffect(context) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Without a ConnectivityManager nothing is registered and the returned result has nothing
        // to undo.
        if (connectivity == null) {
            NoOpDisposableEffect()
        } else {
            val callback = AlleVexAppNetworkCallback(networkWasLost, dashboardRealtimeController, sessionRealtimeController)
            // The callback tracks the device's default network only.
            connectivity.registerDefaultNetworkCallback(callback)
            // Holds the manager and the callback so disposal can reach the same callback instance.
            NetworkCallbackDisposable(connectivity, callback)
        }
    }
    // Keyed on signedIn because the observer captures it; signing in or out registers a new
    // observer with the current value.
    DisposableEffect(lifecycleOwner, signedIn) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START && signedIn) {
                scope.launch {
                    // Runs on every ON_START while signed in, including the first start after
                    // registration.
                    refreshSessionsOnStart(sessionsController, sessionsState, isRefreshingSessions, projectsRequestVersion)
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // Back in the foreground the stored token is checked: a 401 signs out through the listener above.
    DisposableEffect(lifecycleOwner, signedIn) {
        // Holds the latest validation job so the disposable can reach it after the observer has
        // fired.
        val validation = Ref.ObjectRef<Job?>()
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START && signedIn) validation.element = scope.launch { authController.loadAccount() }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ValidationJobLifecycleDisposable(lifecycleOwner, observer, validation)
    }
    // Restarts whenever server or token change; when signed out it returns without observing.
    LaunchedEffect(serverUrl, accessToken) {
        if (!signedIn) return@LaunchedEffect
        // Each completed pairing triggers a silent session refresh, and devices are looked up
        // through deviceLookup.
        pairingMonitor.observe(loadDevice = { deviceLookup(it) }) {
            scope.launch {
                refreshSessionsSilently(sessionsController, sessionsState, isRefreshingSessions, projectsRequestVersion)
            }
        }
    }
    // Leaving this effect on a key change cancels the previous dashboard stream before the new one
    // starts.
    LaunchedEffect(serverUrl, accessToken) {
        if (!signedIn) return@LaunchedEffect
        // onConnected refreshes only if nothing is loaded yet, while each snapshot replaces the
        // lists. Both receive the url and token of their connection.
        dashboardRealtimeController.run(
            serverUrl,
            accessToken,
            onConnected = { url, token ->
                refreshSessionsIfNotLoaded(store, url, token, sessionsState, sessionsController, isRefreshingSessions, projectsRequestVersion)
            },
            onSnapshot = { url, token, snapshot ->
                replaceSessionsFromSnapshot(store, url, token, sessionsController, snapshot, projectsRequestVersion, sessionsState)
            },
        )
    }
    // A session creation still pending from before a restart comes back as its dialog.
    LaunchedEffect(serverUrl, accessToken) {
        // Signing out clears any pending creation instead of restoring it.
        if (signedIn) runtimeWorkflow.restore() else runtimeWorkflow.clear()
    }
    LaunchedEffect(uri) {
        // The uri is acknowledged as soon as it arrives; nothing else here reads it.
        if (uri != null) onUriConsumed()
    }
    // One automatic check per view model instance.
    LaunchedEffect(appUpdateViewModel) { appUpdateViewModel.checkForUpdates(automatic = true) }
    // Copies promptVisible into showUpdateDialog each time the value changes.
    LaunchedEffect(appUpdateViewModel.state.promptVisible) { showUpdateDialog.value = appUpdateViewModel.state.promptVisible }
    // "zh"/"en" replace the system language for every text the app shows.
    val localized = remember(context, language) {
        // Any other value, such as "system", yields null and the original context is used
        // unchanged.
        val locale = when (language) { "zh" -> Locale.SIMPLIFIED_CHINESE; "en" -> Locale.ENGLISH; else -> null }
        locale?.let { object : ContextWrapper(context) {
            /**
             * The configuration is copied before setLocale, so the context's own configuration is
             * not modified.
             */
            val localizedResources = context.createConfigurationContext(Configuration(context.resources.configuration).apply { setLocale(it) }).resources
            /**
             * Only resources are replaced, so string lookups through this context use the chosen
             * locale.
             */
            override fun getResources(): Resources = localizedResources
        } } ?: context
    }

    // All three locals are provided, so code reading LocalContext, LocalResources or
    // LocalConfiguration sees the same locale.
    val locals = arrayOf(LocalContext provides localized, LocalResources provides localized.resources, LocalConfiguration provides localized.resources.configuration)
    CompositionLocalProvider(*locals) { AlleVexTheme(appearance) {
        // When the web login is open it replaces the whole navigation host; navigate passed to it
        // can close it again.
        if (webLoginOpen) WebLoginHostScreen(webLoginViewModel, navigate) else AlleVexNavHost(
            currentDestination = currentDestination,
            sessionsState = sessionsState.value,
            isRefreshingSessions = isRefreshingSessions.value,
            sessionId = selectedSessionId.value,
            draft = preparedDraft,
            deviceId = selectedDeviceId.value,
            deviceDetailReturnDestination = deviceDetailReturnDestination,
            deviceSetupReturnDestination = deviceSetupReturnDestination,
            selectedHomeTab = selectedHomeTab,
            userId = userId,
            role = role,
            serverUrl = serverUrl,
            appearanceMode = appearance,
            languageMode = language,
            sidebarViewMode = sidebar,
            projectSessionsById = projectSessionsById.value,
            loadingProjectRequests = loadingProjectRequests.value,
            projectSessionErrors = projectSessionErrors.value,
            newSessionProjectId = selectedProjectId.value,
            sessionDetailController = sessionDetailController,
            sessionRealtimeController = sessionRealtimeController,
            filesController = filesController,
            remoteTerminalPool = remoteTerminalPool,
            payload = qrPayload,
            appUpdateViewModel = appUpdateViewModel,
            navigate = navigate,
            onRefreshSessions = {
                scope.launch {
                    // Receives the sidebar mode together with every project cache and the shared
                    // load semaphore.
                    refreshProjectSidebar(
                        sidebar, sessionsController, sessionsState, isRefreshingSessions,
                        projectsRequestVersion, projectSessionsLoadedAt, projectSessionErrors,
                        loadingProjectRequests, projectSessionsById, store, scope, projectLoadSlots,
                    )
                }
            },
            onLoadMoreSessions = { archived -> scope.launch { loadMoreSessions(sessionsController, sessionsState, archived) } },
            onOpenSession = { session ->
                selectedSessionId.value = session.id
                preparedDraft = null
                navigate(AppDestination.SessionDetail)
                scope.launch {
                    // The generation is captured when the session is tapped, so later state
                    // changes can be told apart from this request.
                    markSessionReadEffect(
                        sessionsController, session, sessionsState,
                        SessionRequestStart(sessionsState.value.generation), context,
                    )
                }
            },
            onOpenDevice = { device ->
                selectedDeviceId.value = device.id
                deviceDetailReturnDestination = currentDestination
                navigate(AppDestination.DeviceDetail)
            },
            onHomeTabSelected = { selectedHomeTab = it },
            onAppearanceModeChange = {
                storedAppearance = it
                preferences.edit().putString("appearance", it).apply()
                onAppearanceModeChange(it)
            },
            onLanguageModeChange = {
                storedLanguage = it
                preferences.edit().putString("language", it).apply()
                onLanguageModeChange(it)
            },
            onSidebarViewModeChange = {
                storedSidebar = HomeSidebarViewMode.normalize(it)
                preferences.edit().putString("sidebar", storedSidebar).apply()
                onSidebarViewModeChange(it)
            },
            onLoadAccount = authController::loadAccount,
            onLoadAccountAuthConfig = authController::loadAuthConfig,
            onUpdateDisplayName = authController::updateDisplayName,
            onSendEmailCode = authController::sendEmailCode,
            onBindEmail = authController::bindEmail,
            onUpdateAvatar = authController::updateAvatar,
            onClearAvatar = authController::clearAvatar,
            onChangePassword = authController::changePassword,
            onSignOut = signOut,
            onRenameDevice = { id, name ->
                devicesController.renameDevice(id, name).onSuccess { device ->
                    sessionsState.value = sessionsState.value.copy(
                        devices = sessionsState.value.devices.map { if (it.id == device.id) device else it },
                    )
                }
            },
            onDeleteDevice = { id ->
                devicesController.deleteDevice(id).onSuccess {
                    // Runs only after a successful delete.
                    refreshSessionsSilently(sessionsController, sessionsState, isRefreshingSessions, projectsRequestVersion)
                }
            },
            onPrepareDeviceSetup = { id ->
                devicesController.prepareDeviceSetup(id).onSuccess { pairingMonitor.waitForDevice(it.device.id) }
            },
            devicePairingStates = devicePairingStates,
            onClearDevicePairing = pairingMonitor::clear,
            onDevicePairingComplete = {
                reloadAuth()
                scope.launch {
                    // reloadAuth runs first, so the refresh that follows uses the stored session
                    // as pairing left it.
                    refreshSessionsSilently(sessionsController, sessionsState, isRefreshingSessions, projectsRequestVersion)
                }
            },
            onListDeviceRuntimes = devicesController::listDeviceRuntimes,
            deviceAgents = devicesController,
            onBulkSetSessionsArchived = { ids, archived ->
                sessionsController.bulkSetSessionsArchived(ids, archived, sessionsState.value.devices)
                    .onSuccess { update -> update.sessions.forEach { patchSession(sessionsState, it) } }
            },
            onArchiveAllDeviceSessions = { connectorId, archived, workspace ->
                sessionsController.archiveAllDeviceSessions(connectorId, archived, workspace)
                    .onSuccess { sessions -> sessions.forEach { patchSession(sessionsState, it) } }
            },
            onRenameSession = { id, title ->
                sessionsController.renameSession(id, title).onSuccess { patchSession(sessionsState, it) }
            },
            onSetSessionPinned = { id, pinned ->
                sessionsController.setSessionPinned(id, pinned).onSuccess { patchSession(sessionsState, it) }
            },
            onSetSessionArchived = { id, archived ->
                sessionsController.setSessionArchived(id, archived).onSuccess { patchSession(sessionsState, it) }
            },
            onLoadProjectSessions = { projectId, filter ->
                loadProjectSessions(
                    sessionStore = store,
                    scope = scope,
                    loadingProjectRequests = loadingProjectRequests,
                    projectSessionsLoadedAt = projectSessionsLoadedAt,
                    projectSessionErrors = projectSessionErrors,
                    projectLoadSlots = projectLoadSlots,
                    sessionsController = sessionsController,
                    sessionsState = sessionsState,
                    projectSessionsById = projectSessionsById,
                    projectId = projectId,
                    statusFilter = filter,
                )
            },
            onLoadProjects = {
                sessionsController.listProjects().onSuccess { projects ->
                    projectsRequestVersion.value += 1
                    // The version is incremented before the list is replaced, in the same success
                    // callback.
                    sessionsState.value = sessionsState.value.copy(projects = projects)
                }
            },
            onLoadArchivedPage = { projectId, cursor ->
                sessionsController.listArchivedSessions(projectId, cursor, sessionsState.value.devices)
            },
            onRestoreProject = { projectId ->
                sessionsController.restoreProject(projectId)
                    .onSuccess { sessions -> sessions.forEach { patchSession(sessionsState, it) } }
            },
            onUpdateProject = { projectId, name, pinned ->
                sessionsController.updateProject(projectId, name, pinned).onSuccess { project ->
                    sessionsState.value = sessionsState.value.copy(
                        projects = sessionsState.value.projects.map { if (it.id == project.id) project else it },
                    )
                }
            },
            onArchiveProjectSessions = { projectId ->
                sessionsController.archiveProjectSessions(projectId)
                    .onSuccess { sessions -> sessions.forEach { patchSession(sessionsState, it) } }
            },
            onCreateProject = { connectorId, workspacePath, name ->
                sessionsController.createProject(connectorId, workspacePath, name).onSuccess { project ->
                    sessionsState.value.projects.takeIf { list -> list.none { it.id == project.id } }
                        ?.let { sessionsState.value = sessionsState.value.copy(projects = it + project) }
                }
            },
            onNewSessionInProject = { project ->
                selectedProjectId.value = project.id
                navigate(AppDestination.NewSession)
            },
            onCreateSession = sessionsController::createSession,
            onPrepareSession = { draft ->
                preparedDraft = draft
                selectedSessionId.value = null
                navigate(AppDestination.SessionDetail)
            },
            onPreparedSessionCreated = { session ->
                preparedDraft = null
                selectedSessionId.value = session.id
                patchSession(sessionsState, session)
                scope.launch {
                    // The created session is patched in right away; the silent refresh then
                    // reloads the lists from the server.
                    refreshSessionsSilently(sessionsController, sessionsState, isRefreshingSessions, projectsRequestVersion)
                }
            },
            onListDirectory = sessionsController::listDirectory,
            onListNewSessionRuntimes = devicesController::listDeviceRuntimes,
            onLoadNewSessionRuntimeCapabilities = sessionsController::loadRuntimeCapabilities,
            onPrepareRuntimeWorkspace = sessionsController::prepareRuntimeWorkspace,
            onLoadNewSessionModelCatalog = sessionsController::loadModelCatalog,
            onLoadNewSessionPermissionCatalog = sessionsController::loadPermissionCatalog,
            onSessionChanged = { session -> patchSession(sessionsState, session) },
            onMobileLoginQrRequested = { payload ->
                qrPayload = payload
                navigate(AppDestination.QrWaiting)
            },
        )
        // The login flow uses the build's official server because no signed-in server exists yet.
        val onLogin = currentDestination in loginDestinations
        // The app page uses the signed-in server.
        AnnouncementGate(if (onLogin) AnnouncementPage.Login else AnnouncementPage.App, if (onLogin) BuildConfig.OFFICIAL_SERVER_URL else serverUrl)
        // Driven by showUpdateDialog, which mirrors the view model's promptVisible.
        if (showUpdateDialog.value) AppUpdateDialog(appUpdateViewModel)
        // This callback runs when the dialog accepts a creation.
        RuntimeWorkflowDialog(runtimeWorkflow) {
            // The session's metadata is fetched with a new SessionsApi and converted with an empty
            // map for toAgentSession.
            val session = runtimeWorkflow.bindAcceptedCreation { server, token, id ->
                SessionsApi().getSessionMeta(server, token, id).session.toAgentSession(emptyMap())
            }
            // Selecting the session and clearing the draft before navigating lets SessionDetail
            // show the real session instead of the draft.
            selectedSessionId.value = session.id
            preparedDraft = null
            // Puts the new session into the lists immediately, without waiting for a refresh.
            patchSession(sessionsState, session)
            navigate(AppDestination.SessionDetail)
        }
    } }
}

/**
 * Applies one changed session to the list state; every success callback above goes through it.
 */
private fun patchSession(sessionsState: androidx.compose.runtime.MutableState<SessionsState>, session: AgentSession) {
    // Passes the current generation, so the patch is applied to the state as it is now.
    sessionsState.value = sessionsState.value.withPatchedSession(session = session, generation = sessionsState.value.generation)
}
