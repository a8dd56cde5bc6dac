/*
 * Drives one session's chat screen: a composable keyed on sessionId that holds all its state in
 * remember. It starts an initial snapshot load, then keeps the timeline current through
 * SessionRealtimeController while the app is visible, and refetches when the app comes back from
 * the background. A send shows the text and uploaded files at once as an optimistic user message.
 * The controller's send, or the create callback for a prepared session, then confirms the message
 * or marks it failed, and on failure the draft returns for a retry under the same clientMessageId.
 * Loads merge remote items with what state already holds through mergeRemoteTimelineItems and
 * controller.mergeOptimistic, and two AtomicBooleans keep snapshot loads and older-page loads to
 * one request at a time. The remaining functions are lambda bodies for bubbles, side pages,
 * runtime commands and planning commands, several of which report their outcome in the snackbar.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.shape.RoundedCornerShape
import com.allevex.app.feature.sessiondetail.planning
import com.allevex.app.feature.sessiondetail.runRuntimeCommand
import com.allevex.app.ui.designsystem.runtimeOperationErrorMessage
import com.allevex.app.ui.screens.terminal.RemoteTerminalPane
import androidx.compose.runtime.Composer
import androidx.compose.foundation.layout.ColumnScope
import androidx.activity.compose.ManagedActivityResultLauncher
import com.allevex.app.api.RemotePlanningState
import com.allevex.app.feature.terminal.RemoteTerminalController
import com.allevex.app.ui.designsystem.AlleVexColors
import androidx.compose.foundation.pager.PagerState
import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.TextButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.content.FileProvider
import com.allevex.app.feature.sessiondetail.TimelineAttachment
import com.allevex.app.feature.sessiondetail.sendEditedMessage
import java.io.File
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.allevex.app.R
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.realtime.SessionRealtimeController
import com.allevex.app.feature.sessiondetail.EffectiveCapability
import com.allevex.app.feature.sessiondetail.MessageAuthor
import com.allevex.app.feature.sessiondetail.PlanningCommand
import com.allevex.app.feature.sessiondetail.RuntimeSelectionOption
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.feature.sessiondetail.SessionRuntimeStatus
import com.allevex.app.feature.sessiondetail.TimelineMessage
import com.allevex.app.feature.sessiondetail.mergeRemoteTimelineItems
import com.allevex.app.feature.sessions.NewSessionCreateDraft
import com.allevex.app.feature.sessions.NewSessionCreateOutcome
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionModelCatalog
import com.allevex.app.feature.sessions.NewSessionPermissionCatalog
import com.allevex.app.feature.sessions.NewSessionSelections
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession
import com.allevex.app.navigation.AppDestination
import com.allevex.app.ui.designsystem.BackPill
import com.allevex.app.ui.designsystem.LocalAAColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One session's chat: its timeline kept live over the session stream, and the composer. A prepared
 * session (prefetchedDraft, no sessionId yet) shows its preview until its first message creates it.
 */
@Composable
fun SessionDetailScreen(
    navigate: (AppDestination) -> Unit,
    sessionId: String?,
    initialSession: AgentSession?,
    prefetchedDraft: NewSessionDraft?,
    onCreateSession: suspend (NewSessionCreateDraft) -> NewSessionCreateOutcome,
    onPrepareSession: (AgentSession) -> Unit,
    onLoadModelCatalog: suspend (String, String) -> Result<NewSessionModelCatalog>,
    onLoadPermissionCatalog: suspend (String, String) -> Result<NewSessionPermissionCatalog>,
    devices: List<AgentDevice>,
    controller: SessionDetailController,
    sessionRealtimeController: SessionRealtimeController,
    filesController: FilesController,
    remoteTerminalPool: RemoteTerminalPool,
    draftStore: SessionComposerDraftStore,
    onSessionChanged: (AgentSession) -> Unit,
) = key(sessionId) {
    // A missing sessionId becomes an empty id. The checks id.isNotEmpty() and id.ifEmpty { null }
    // below treat that as a session with nothing to load and no draft to store.
    val id = sessionId.orEmpty()
    // A prepared session has a draft to preview but no server session yet. It skips loading,
    // streaming, editing and sharing, and its first send creates the session.
    val isPreparedSession = sessionId == null && prefetchedDraft != null
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val colors = LocalAAColors.current
    // The one state that the whole screen reads and writes. It starts from initialSession, so the
    // title shows before the snapshot arrives.
    val state = remember { mutableStateOf(SessionDetailState(session = initialSession)) }
    // Written by the lifecycle observer below. The realtime effect is keyed on this value, so each
    // change cancels the running stream effect and starts a new one.
    val appVisible = remember { mutableStateOf(true) }
    // Shared by the initial load and every refetch so that only one snapshot request runs at a
    // time. A call made while one is running is dropped, not queued.
    val refetchInFlight = remember { AtomicBoolean(false) }
    // Guards the older-page request in loadOlder in the same way.
    val olderInFlight = remember { AtomicBoolean(false) }
    // Read once for this key; the stored text and retry id seed the two states below.
    val storedDraft = remember { draftStore.read(id) }
    // rememberSaveable keeps the typed text across recreation; the stored draft is only its
    // starting value.
    val draft = rememberSaveable { mutableStateOf(storedDraft.text) }
    val retryClientMessageId = remember { mutableStateOf(storedDraft.retryClientMessageId) }
    val attachments = remember { mutableStateOf(emptyList<PendingAttachment>()) }
    // Increased by each send. It also triggers the scroll-to-latest effect further down.
    val forceLatestRequest = remember { mutableStateOf(0) }
    // Handed to the stream handling. Its sum with forceLatestRequest goes to SessionMessages as
    // latestRequest, so a rise in either counter changes that value.
    val streamLatestRequest = remember { mutableStateOf(0) }
    val snackbarHostState = remember { SnackbarHostState() }
    val shareScope = remember { mutableStateOf(SessionShareScope.None) }
    val pendingShareItemIds = remember { mutableStateOf(emptyList<String>()) }
    val listState = rememberLazyListState()
    // Saved with TimelineReadingState.Saver, so the reading position survives recreation.
    val reading = rememberSaveable(saver = TimelineReadingState.Saver) { TimelineReadingState() }
    // Lets long-lived callbacks such as the lifecycle observer and the stream read the newest
    // devices and onSessionChanged without restarting.
    val currentDevices = rememberUpdatedState(devices)
    val currentOnSessionChanged = rememberUpdatedState(onSessionChanged)
    val composerHeightPx = remember { mutableStateOf(0) }
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    val haptic = LocalHapticFeedback.current
    val clipboard = LocalClipboardManager.current

    // Opened with another session's copy (a prepared preview), the state starts over for this id.
    LaunchedEffect(id) { onSessionIdChanged(state.value.session?.id ?: id, id, state, id) }
    // Only a real session with an id loads a snapshot, watches the lifecycle and streams.
    if (!isPreparedSession && id.isNotEmpty()) {
        LaunchedEffect(Unit) {
            // Runs once for this screen instance, because the effect is keyed on Unit and the
            // whole screen is keyed on sessionId.
            InitialSnapshotLoader(id, refetchInFlight, controller, devices, appVisible, state, onSessionChanged, context.applicationContext)()
        }
        // ON_STOP marks the app hidden. An ON_START refetches only when the app was hidden before
        // it. Because appVisible starts true, the first ON_START after the observer is added does
        // not start a second load on top of the initial one.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_STOP) appVisible.value = false
                if (event == Lifecycle.Event.ON_START && !appVisible.value) {
                    appVisible.value = true
                    // While the app was hidden the stream effect was not running, so this refetch
                    // picks up what changed in the meantime.
                    scope.launch {
                        refetchOnVisibleSession(id, id, appVisible, refetchInFlight, controller, currentDevices.value, state, onSessionChanged, context.applicationContext)
                    }
                }
            }
            // The observer is added here; the DisposableEffect hands it, its lifecycle owner and
            // both in-flight flags to DisposeSessionObserver.
            lifecycleOwner.lifecycle.addObserver(observer)
            DisposeSessionObserver(refetchInFlight, olderInFlight, lifecycleOwner, observer)
        }
        // When appVisible turns false this coroutine is cancelled and the effect returns at once.
        // When it turns true a new connection starts.
        LaunchedEffect(appVisible.value) {
            if (!appVisible.value) return@LaunchedEffect
            // Credentials are read again on each start of the effect, so every reconnect gets the
            // values current at that time.
            val auth = controller.auth()
            // The resume cursor is read from state on demand. Connection changes are launched on
            // the screen scope, and cursor updates switch to the main dispatcher. A required
            // snapshot reuses the refetch path guarded by refetchInFlight.
            sessionRealtimeController.observe(
                serverUrl = auth.serverUrl,
                accessToken = auth.accessToken,
                sessionId = id,
                cursor = { realtimeCursor(state) },
                onConnectionChanged = { connected, recovering, attempt, error ->
                    scope.launch { RealtimeStateUpdate(id, id, connected, recovering, attempt, error, state)(this) }
                },
                onEvents = { events ->
                    applyStreamEvents(id, id, appVisible, controller, state, currentDevices, streamLatestRequest, currentOnSessionChanged, events)
                },
                onCursorAdvanced = { cursor -> withContext(Dispatchers.Main.immediate) { updateRealtimeCursor(id, id, cursor, state) } },
                onSnapshotRequired = {
                    refetchOnVisibleSession(id, id, appVisible, refetchInFlight, controller, currentDevices.value, state, currentOnSessionChanged.value, context.applicationContext)
                },
                onRuntimeRefresh = { connection, refresh ->
                    refreshRealtimeState(id, id, controller, appVisible, state, sessionRealtimeController, connection, refresh)
                },
            )
        }
    }

    // Falls back to initialSession while state holds no session.
    val session = state.value.session ?: initialSession
    // Built on every recomposition; the remember calls inside keep its prepared-session and
    // planning flags across passes. Runtime id and type both come from session.runtime, and the
    // runtime status is read from state at the time of building.
    val sendDraft = SessionDetailSendDraft(
        prefetchedDraft, session?.runtime.orEmpty(), session?.runtime.orEmpty(), context, id, isPreparedSession, scope, false,
        remember { mutableStateOf<NewSessionSelections?>(null) }, state, attachments, snackbarHostState, draft,
        remember { mutableStateOf(false) }, draftStore, id.ifEmpty { null }, retryClientMessageId, remember { mutableStateOf(false) },
        controller, remember { mutableStateOf<String?>(null) }, haptic, remember { mutableStateOf(false) }, focusManager, keyboard,
        forceLatestRequest, onCreateSession, onPrepareSession, onSessionChanged, state.value.runtime.state?.status, false,
        true, null, remember { mutableStateOf(false) }, remember { mutableStateOf(false) }, remember { mutableStateOf<String?>(null) },
        onLoadModelCatalog, remember { mutableStateOf(emptyList<RuntimeSelectionOption>()) }, remember { mutableStateOf(false) },
        remember { mutableStateOf<String?>(null) }, onLoadPermissionCatalog, remember { mutableStateOf<NewSessionPermissionCatalog?>(null) },
    )
    // The text field's change handler, built from the same draft, retry id, attachments and store
    // as the send handler.
    val setDraft = ComposerDraftSetter(draft, retryClientMessageId, attachments, draftStore, id)

    // Attachments: file, photo and camera pickers, uploads with retry, the image viewer, opening files.
    @Suppress("UNCHECKED_CAST")
    val onPhotos = SessionDetailScreenKtExternalSyntheticLambda36(context, attachments, scope, snackbarHostState, draft, retryClientMessageId, draftStore, id, id, prefetchedDraft, controller) as (List<Uri>) -> Unit
    // Picked files and picked photos go through separate lambdas built from the same captures;
    // both receive the picked Uris as a list.
    @Suppress("UNCHECKED_CAST")
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments(),
        SessionDetailScreenKtExternalSyntheticLambda37(context, attachments, scope, snackbarHostState, draft, retryClientMessageId, draftStore, id, id, prefetchedDraft, controller) as (List<Uri>) -> Unit)
    // The photo picker uses onPhotos, and so does the camera result below, so a taken photo
    // follows the same path as a picked one.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(), onPhotos)
    // Turning this true makes the effect below create a file and launch the camera.
    val showCamera = remember { mutableStateOf(false) }
    // Holds the Uri of the file the camera writes to until its result comes back.
    val cameraUri = remember { mutableStateOf<Uri?>(null) }
    // showCamera is reset whether or not a photo was taken, so the next tap can launch the camera
    // again. A cancelled capture adds nothing.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        showCamera.value = false
        if (taken) onPhotos(listOfNotNull(cameraUri.value))
    }
    // A grant starts the camera through showCamera; a refusal only shows a snackbar.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) showCamera.value = true else scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.session_camera_permission_required)) }
    }
    // Keyed on showCamera, so it acts only when the value changes to true.
    LaunchedEffect(showCamera.value) {
        if (!showCamera.value) return@LaunchedEffect
        // Each capture gets a new random file name under the cache's attachments/camera folder;
        // the folder is created on first use.
        val file = File(context.cacheDir, "attachments/camera/${UUID.randomUUID()}.jpg").apply { parentFile?.mkdirs() }
        // The authority is the package name followed by .fileprovider. It must match a
        // FileProvider declared for the app, or getUriForFile throws.
        cameraUri.value = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        // If launching throws, showCamera is reset so that a later tap can run the effect again.
        runCatching { camera.launch(cameraUri.value!!) }.onFailure { showCamera.value = false }
    }
    // The retry handler for a failed upload, shared by the thumbnail tap and the retry label.
    val retryAttachment = SessionDetailRetryAttachment(attachments, retryClientMessageId, draft, draftStore, id.ifEmpty { null }, id, prefetchedDraft, scope, context, controller)
    // The open viewer as a list of images plus the page to start on; null means the viewer is
    // closed.
    val preview = remember { mutableStateOf<Pair<List<AttachmentPreview>, Int>?>(null) }
    // The viewer is composed only while preview is set, and closing it clears preview.
    preview.value?.let { (items, page) -> AttachmentImages(items, page, id, controller, snackbarHostState, { preview.value = null }) }
    // A timeline image opens among the images of its own message only. For example, a message with
    // a PDF and two photos opens a two-page viewer at the photo tapped. If the attachment is not
    // found, indexOfFirst gives -1 and coerceAtLeast starts the viewer at page 0.
    val previewMessageImage = { attachment: TimelineAttachment ->
        val images = state.value.messages.firstOrNull { attachment in it.attachments }?.attachments.orEmpty().map { AttachmentPreview.Remote(it) }.filter { it.isImage }
        preview.value = images to images.indexOfFirst { it.attachment == attachment }.coerceAtLeast(0)
    }
    // Pending images are matched by attachment id. A tap that matches no image (index -1) leaves
    // the viewer closed. The trailing Unit gives the lambda the type (PendingAttachment) -> Unit.
    val previewPendingImage = { attachment: PendingAttachment ->
        val images = attachments.value.map { AttachmentPreview.Local(it) }.filter { it.isImage }
        images.indexOfFirst { it.attachment.id == attachment.id }.takeIf { it >= 0 }?.let { preview.value = images to it }
        Unit
    }
    // Composed on every pass; it shares shareScope and pendingShareItemIds with the share actions
    // below.
    SessionShareDialog(id, controller, shareScope, pendingShareItemIds, snackbarHostState)
    // A prepared session gets a null editor, so its messages offer no editing. Otherwise an edit
    // is sent for this id, and a failure shows the send-failed snackbar.
    val editMessage: ((String) -> Unit)? = if (isPreparedSession) null else { text ->
        scope.launch { controller.sendEditedMessage(id, text).onFailure { snackbarHostState.showSnackbar(context.getString(R.string.session_send_failed)) } }
    }

    // Pages: the chat, the session's workspace files, its terminal (a drag in the terminal locks the pager).
    val pagerState = rememberPagerState { if (session == null) 1 else 3 }
    // Shared by OpenReferencedFileAction and the files page below.
    val pendingOpenFilePath = remember { mutableStateOf<String?>(null) }
    // Set by the terminal page during a drag; while it is true the pager's swipe is turned off and
    // the drag reaches the terminal.
    val terminalLocked = remember { mutableStateOf(false) }
    // Keyed on Unit, so the disposal built here runs when this sessionId's screen leaves
    // composition.
    DisposableEffect(Unit) { DisposeSessionEffect(sessionId, context) }
    // On a side page, back returns to the chat page. On the chat page this handler is disabled and
    // back goes to the usual handler.
    BackHandler(pagerState.currentPage != 0) { scope.launch { scrollPagerToFirstPageInit(pagerState) } }
    // The file-opener action is remembered once and provided to the whole pager.
    CompositionLocalProvider(LocalMarkdownFileOpener provides remember { OpenReferencedFileAction(scope, pendingOpenFilePath, pagerState) }) {
    Box(Modifier.fillMaxSize()) {
    // The page count is 1 until a session exists and 3 after that: page 0 is the chat, 1 the files
    // and 2 the terminal.
    HorizontalPager(pagerState, Modifier.fillMaxSize(), userScrollEnabled = !terminalLocked.value) { page ->
    if (page > 0 && session != null) Column(Modifier.fillMaxSize()) {
        // A side page's back pill scrolls the pager to the chat page instead of leaving the
        // screen.
        Row(Modifier.padding(12.dp)) { BackPill(stringResource(R.string.common_back)) { scope.launch { scrollPagerToFirstPage(pagerState) } } }
        if (page == 1) SessionAgentFilesScreen(session, devices, filesController, pendingOpenFilePath)
        else SessionTerminalPage(session, remoteTerminalPool) { terminalLocked.value = it }
    } else
    Column(
        Modifier.fillMaxSize().imePadding()
            .pointerInput(composerHeightPx, focusManager) { TapOutsideUnfocusHandler(0, composerHeightPx, focusManager, keyboard).apply { invoke() } },
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp)) {
            // The chat page's back pill leaves to the session list.
            BackPill(stringResource(R.string.common_back)) { navigate(AppDestination.Sessions) }
            Text(
                session?.title?.ifBlank { null } ?: stringResource(R.string.session_title_fallback),
                color = colors.ink,
                modifier = Modifier.padding(start = 12.dp, top = 8.dp).weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The Files and Terminal shortcuts show only on the chat page, and only when there is
            // more than one page, which means a session exists.
            if (pagerState.currentPage == 0 && pagerState.pageCount > 1) {
                TextButton(onClick = { scope.launch { scrollPagerToPageOne(pagerState) } }) { Text(stringResource(R.string.common_files)) }
                TextButton(onClick = { scope.launch { pagerState.animateScrollToPage(2) } }) { Text(stringResource(R.string.common_terminal)) }
            }
            // The header's share button calls RequestShareAction with an empty id list; a prepared
            // session has no share button.
            if (!isPreparedSession) TextButton(onClick = { RequestShareAction(id, shareScope, pendingShareItemIds)(emptyList()) }) { Text(stringResource(R.string.session_share)) }
        }
        // A timeline error is shown above the messages as plain text, without blocking the list.
        state.value.timeline.errorMessage?.let { Text(it, color = colors.errorText, modifier = Modifier.padding(horizontal = 16.dp)) }
        // Message views read the editor from LocalMessageEditor, so a prepared session's messages
        // get null.
        CompositionLocalProvider(LocalMessageEditor provides editMessage) { SessionMessages(
            messages = state.value.messages,
            sessionId = id,
            controller = controller,
            working = state.value.runtime.state?.status == SessionRuntimeStatus.Running,
            hasOlder = state.value.timeline.hasOlder,
            loadingOlder = state.value.timeline.loadingOlder,
            onLoadOlder = { loadOlder(id, olderInFlight, controller, state, scope, snackbarHostState) },
            listState = listState,
            reading = reading,
            latestRequest = forceLatestRequest.value + streamLatestRequest.value,
            onCopyMessage = CopyMessageAction(clipboard, context, scope, snackbarHostState),
            onShareReply = RequestShareAction(id, shareScope, pendingShareItemIds),
            modifier = Modifier.weight(1f),
            onPreviewAttachment = previewMessageImage,
            onOpenAttachment = OpenAttachmentAction(id, scope, controller, context, snackbarHostState),
            planning = state.value.planning,
            loadWorkspaceImage = { path, cached -> loadWorkspaceImage(filesController, context, state, path, cached) },
        ) }
        // Each send bumps the counter and scrolls to the latest message. The initial value 0 is
        // skipped, so opening the screen does not force a scroll.
        LaunchedEffect(forceLatestRequest.value) { if (forceLatestRequest.value > 0) scrollMessagesToLatest(listState, reading) }
        SnackbarHost(snackbarHostState)
        // Runtime notices, commands, stop and read-only composer (RuntimeControls.kt).
        val noticeDraftStore = remember { RuntimeNoticeDraftStore(context.applicationContext) }
        // The runtime controls share the composer's draft, retry id, attachments and draft store,
        // so they act on the same composer content.
        SessionRuntimeControls(id, state, controller, noticeDraftStore, snackbarHostState, draft, retryClientMessageId, attachments, draftStore,
            prefetchedDraft, onLoadModelCatalog, onLoadPermissionCatalog)
        // The camera action receives the permission launcher and showCamera, so it goes through
        // the permission step above.
        ComposerAttachments(
            attachments.value, id, controller, OpenFilePickerAction(filePicker, context, scope, snackbarHostState),
            OpenPhotoPickerAction(photoPicker, context, scope, snackbarHostState), OpenCameraAction(context, cameraPermission, showCamera),
            previewPendingImage, retryAttachment,
        )
        // The input row is hidden when composerReadOnly holds for the current state; the attach
        // row above stays visible.
        if (!composerReadOnly(state.value)) Row(Modifier.fillMaxWidth().padding(12.dp)) {
            OutlinedTextField(
                value = draft.value,
                onValueChange = setDraft,
                placeholder = { Text(stringResource(R.string.session_input)) },
                modifier = Modifier.weight(1f),
            )
            Button(onClick = sendDraft, modifier = Modifier.padding(start = 8.dp)) { Text(stringResource(R.string.common_send)) }
        }
    }
    }
    }
    }
}

/** Loads the page before the oldest message, once at a time. */
private fun loadOlder(
    sessionId: String,
    olderInFlight: AtomicBoolean,
    controller: SessionDetailController,
    state: MutableState<SessionDetailState>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Drops the call while a load is running, so repeated scrolling to the top sends one request.
    if (!olderInFlight.compareAndSet(false, true)) return
    // loadingOlder is set before the launch so the list can show loading at once.
    state.value = state.value.copy(timeline = state.value.timeline.copy(loadingOlder = true))
    scope.launch {
        // The request uses state as it is at launch; the result is merged into state as it is when
        // the result arrives.
        val result = controller.loadOlder(sessionId, state.value)
        // The flag is cleared before the merge, and both branches then reset loadingOlder.
        olderInFlight.set(false)
        result.onSuccess { loaded ->
            val merged = mergeRemoteTimelineItems(state.value.timeline.orderingItems, state.value.messages, loaded.timeline.orderingItems, false)
            // hasOlder comes from the loaded page, so loading the last page turns off further
            // older loads.
            state.value = state.value.copy(timeline = state.value.timeline.copy(
                messages = controller.mergeOptimistic(sessionId, merged.messages, state.value.messages, merged.orderingItems),
                orderingItems = merged.orderingItems, hasOlder = loaded.timeline.hasOlder, loadingOlder = false,
            ))
        }.onFailure { error ->
            state.value = state.value.copy(timeline = state.value.timeline.copy(loadingOlder = false))
            // showSnackbar suspends while the message is shown; the in-flight flag is already
            // clear by then, so a new load can start meanwhile.
            snackbarHostState.showSnackbar(controller.userMessage(error))
        }
    }
}

/**
 * Loads every domain once at a time. Items the stream delivered during the load stay, and the
 * realtime status is the one current at the end.
 */
internal suspend fun loadInitialSnapshot(
    sessionId: String,
    refetchInFlight: AtomicBoolean,
    controller: SessionDetailController,
    devices: List<AgentDevice>,
    appVisible: MutableState<Boolean>,
    sessionState: MutableState<SessionDetailState>,
    onSessionChanged: (AgentSession) -> Unit,
    context: Context,
) {
    // A concurrent call returns at once without loading, and the running call's result stands.
    if (!refetchInFlight.compareAndSet(false, true)) return
    try {
        // Suspends while the snapshot loads. The stream can change state during that time, so
        // state is read again below.
        val loaded = controller.loadSnapshot(sessionId, sessionState.value, devices)
        // latest is state after the load, including stream items and realtime status that arrived
        // during it.
        val latest = sessionState.value
        // Here the snapshot is the base and the items already in state are the incoming side, the
        // reverse of loadOlder's order.
        val merged = mergeRemoteTimelineItems(loaded.timeline.orderingItems, loaded.messages, latest.timeline.orderingItems, false)
        // Everything but the timeline and realtime comes from the snapshot. Since && binds before
        // ||, hasOlder is true when state already knew of older items, or when the snapshot says
        // so and state had no items. For example, state holding only streamed items with hasOlder
        // false, and a snapshot with hasOlder true, gives false.
        sessionState.value = loaded.copy(
            timeline = loaded.timeline.copy(
                messages = controller.mergeOptimistic(sessionId, merged.messages, latest.messages, merged.orderingItems),
                orderingItems = merged.orderingItems,
                hasOlder = latest.timeline.hasOlder || loaded.timeline.hasOlder && latest.timeline.orderingItems.isEmpty(),
            ),
            realtime = latest.realtime,
        )
        // onSessionChanged receives the merged session, and is called only when there is one.
        sessionState.value.session?.let(onSessionChanged)
    } finally {
        // The flag is cleared on failure and on cancellation too, so a later refetch is not
        // blocked.
        refetchInFlight.set(false)
    }
}

/**
 * Sends the composer's text and uploaded attachments (nothing at all is not sent), shown at once as an
 * optimistic bubble. A prepared session's first message creates the session, which the screen then shows.
 */
@Suppress("UNUSED_PARAMETER", "LongParameterList")
internal fun `SessionDetailScreen$sendDraft`(
    preparedSession: NewSessionDraft?, runtimeId: String, runtimeType: String, context: Context, sessionId: String,
    isPreparedSession: Boolean, scope: CoroutineScope, canUseCommands: Boolean, preparedSelections: MutableState<NewSessionSelections?>,
    state: MutableState<SessionDetailState>, attachments: MutableState<List<PendingAttachment>>, snackbarHostState: SnackbarHostState,
    draft: MutableState<String>, planningCreation: MutableState<Boolean>, composerDraftStore: SessionComposerDraftStore,
    composerDraftSessionId: String?, retryClientMessageId: MutableState<String?>, planningBusy: MutableState<Boolean>,
    controller: SessionDetailController, planningSession: State<String?>, haptic: HapticFeedback,
    preparedSessionCreating: MutableState<Boolean>, focusManager: FocusManager, keyboard: SoftwareKeyboardController?,
    forceLatestRequest: MutableState<Int>, onCreatePreparedSession: (suspend (NewSessionCreateDraft) -> NewSessionCreateOutcome)?,
    onPreparedSessionCreated: ((AgentSession) -> Unit)?, onSessionChanged: ((AgentSession) -> Unit)?,
    runtimeStatus: SessionRuntimeStatus?, takeoverEnabled: Boolean, connectorOnline: Boolean, commandCapability: EffectiveCapability?,
    showRuntimeSettings: MutableState<Boolean>, preparedModelLoading: MutableState<Boolean>, preparedModelError: MutableState<String?>,
    onLoadPreparedModelCatalog: (suspend (String, String) -> Result<NewSessionModelCatalog>)?,
    preparedModelOptions: MutableState<List<RuntimeSelectionOption>>, preparedPermissionLoading: MutableState<Boolean>,
    preparedPermissionError: MutableState<String?>, onLoadPreparedPermissionCatalog: (suspend (String, String) -> Result<NewSessionPermissionCatalog>)?,
    preparedPermissionCatalog: MutableState<NewSessionPermissionCatalog?>,
) {
    // The text is trimmed, so whitespace alone counts as empty.
    val text = draft.value.trim()
    val sent = attachments.value
    // Since && binds before ||, the call returns without a word when there is neither text nor
    // files, or while a prepared session is being created.
    if (text.isEmpty() && sent.isEmpty() || preparedSessionCreating.value) return
    // Any file not yet Uploaded blocks the whole send with a snackbar, and the composer is left
    // unchanged.
    if (sent.any { it.uploadState != AttachmentUploadState.Uploaded }) {
        scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.session_attachment_upload_incomplete)) }
        return
    }
    // "/plan" commands go to planning (PlanningPanel.kt), not to the agent.
    if (!isPreparedSession) PlanningCommand.parse(text)?.let { draft.value = ""; return runPlanningCommand(sessionId, scope, state, controller, context, snackbarHostState, it.command, it.content) }
    // A retry reuses the failed send's clientMessageId, so the new optimistic bubble replaces the
    // failed one below; otherwise a new random id is made.
    val clientMessageId = retryClientMessageId.value ?: UUID.randomUUID().toString()
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    // The bubble's id is local: followed by the clientMessageId, and it carries only the uploaded
    // parts of the files.
    val optimistic = TimelineMessage(
        id = "local:$clientMessageId", author = MessageAuthor.User, text = text, attachments = sent.mapNotNull { it.uploaded },
        clientMessageId = clientMessageId, optimistic = true,
    )
    // An earlier optimistic bubble with this clientMessageId, such as a failed try, is removed
    // before the new one is appended, so a retry shows a single bubble.
    state.value = state.value.copy(timeline = state.value.timeline.copy(messages = state.value.messages.filterNot { it.clientMessageId == clientMessageId && it.optimistic } + optimistic))
    // The composer is emptied and its stored draft cleared before the request, so leaving during
    // the send keeps no old draft.
    draft.value = ""
    attachments.value = emptyList()
    retryClientMessageId.value = null
    // composerDraftSessionId is null for a prepared session, so nothing is saved for it.
    composerDraftSessionId?.let { composerDraftStore.save(it, "", null) }
    unfocusComposer(focusManager, keyboard)
    // Bumping the counter scrolls the list to the new bubble.
    forceLatestRequest.value += 1
    scope.launch {
        // A real session sends the message directly; a prepared session is created with this
        // message as its first.
        val result = if (!isPreparedSession) controller.sendMessage(sessionId, clientMessageId, text, sent.mapNotNull { it.uploaded }) else {
            // While this is set, further sends return at the top until the outcome is known.
            preparedSessionCreating.value = true
            // Loading the files' content can throw, and that becomes a Failed outcome instead of a
            // create call. The selections chosen on screen override the draft's own when they are
            // set.
            val outcome = runCatching { InlineAttachmentsLoader(sent, context).invoke() }.fold(
                { onCreatePreparedSession!!(NewSessionCreateDraft(preparedSession!!.copy(selections = preparedSelections.value ?: preparedSession.selections), text, clientMessageId, it)) },
                { NewSessionCreateOutcome.Failed(it) },
            )
            // Cleared before the outcome is handled, so a failed creation can be sent again.
            preparedSessionCreating.value = false
            // A Created outcome becomes a success and is passed to onPreparedSessionCreated. Both
            // outcomes then reach the failure handling below as a Result.
            when (outcome) {
                is NewSessionCreateOutcome.Created -> Result.success(outcome.session).onSuccess { onPreparedSessionCreated?.invoke(it) }
                is NewSessionCreateOutcome.Failed -> Result.failure(outcome.error)
            }
        }
        // Only failure is handled; on success the optimistic bubble is left as it is.
        result
            .onFailure { error ->
                state.value = state.value.copy(timeline = state.value.timeline.copy(messages = state.value.messages.map {
                    // The bubble is marked failed in place, not removed, so its text stays in
                    // view.
                    if (it.optimistic && it.clientMessageId == clientMessageId) it.copy(failed = true) else it
                }))
                // Text and files come back for a retry under the same clientMessageId unless something new was put in.
                if (draft.value.isEmpty() && attachments.value.isEmpty()) {
                    // The draft is restored only into an empty composer. For example, if the user
                    // typed a new message while the send was pending, that text stays and no retry
                    // id is set.
                    draft.value = text
                    attachments.value = sent
                    retryClientMessageId.value = clientMessageId
                    // The restored text and retry id are also stored, so the retry survives
                    // leaving the screen.
                    composerDraftSessionId?.let { composerDraftStore.save(it, text, clientMessageId) }
                }
                // The snackbar joins a fixed failure prefix with the controller's message for this
                // error.
                snackbarHostState.showSnackbar(context.getString(R.string.session_send_failed) + ": " + controller.userMessage(error))
            }
    }
}

/** A changed text is a new message: the retry id of a failed send is dropped. */
internal fun setComposerDraft(
    draft: MutableState<String>,
    retryClientMessageId: MutableState<String?>,
    attachments: MutableState<List<PendingAttachment>>,
    composerDraftStore: SessionComposerDraftStore,
    composerDraftSessionId: String,
    value: String,
) {
    // Any change to the text drops the retry id, so the next send gets a new clientMessageId;
    // setting the same value keeps it.
    if (value != draft.value) retryClientMessageId.value = null
    draft.value = value
    // Saves on every change, together with the retry id as it stands after the check above; an
    // empty session id saves nothing.
    if (composerDraftSessionId.isNotEmpty()) composerDraftStore.save(composerDraftSessionId, value, retryClientMessageId.value)
}

internal fun unfocusComposer(focusManager: FocusManager, keyboard: SoftwareKeyboardController?) {
    // With a null keyboard controller only the focus is cleared.
    focusManager.clearFocus()
    keyboard?.hide()
}

/** True when the newest message differs (another id, or the same one with new content). */
internal fun latestTimelineItemChanged(previous: List<TimelineMessage>, current: List<TimelineMessage>): Boolean =
    previous.lastOrNull() != current.lastOrNull()

/** Jumps near the latest item first when far away, then animates the rest. */
internal suspend fun LazyListState.animateToLatestFromAnywhere() {
    // Index 0 is the latest item. From index 11 or more the list first jumps to 10 without
    // animation, so the animation covers at most ten items; for example, from 250 it jumps to 10
    // and then animates to 0.
    if (firstVisibleItemIndex > 10) scrollToItem(10)
    animateScrollToItem(0)
}


/** A side page of the session pager as a column: a back pill to the chat, then the terminal when [index] is the terminal page. */
internal fun sessionDetailScreenLambda20(
    pagerState: PagerState, state1: MutableState<*>, colors: AlleVexColors, index: Int, focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController, list1: List<*>, filesController: FilesController, terminalController: RemoteTerminalController,
    flag1: Boolean, state2: MutableState<*>, scope: CoroutineScope, state3: MutableState<*>, state4: MutableState<*>, text1: String, flag2: Boolean,
    list2: List<*>, flag3: Boolean, sessionDetailController: SessionDetailController, state5: MutableState<*>, context: Context, text2: String,
    flag4: Boolean, flag5: Boolean, floatValue: Float, state6: MutableState<*>, atomicFlag1: AtomicBoolean, state7: MutableState<*>,
    clipboardManager: ClipboardManager, state8: MutableState<*>, state9: MutableState<*>, state10: MutableState<*>,
    runtimeNoticeDraftStore: RuntimeNoticeDraftStore, state11: MutableState<*>, newSessionDraft: NewSessionDraft, state12: MutableState<*>,
    state13: MutableState<*>, handler1: Function3<*, *, *, *>, state14: MutableState<*>, state15: MutableState<*>, state16: MutableState<*>,
    state17: MutableState<*>, handler2: Function3<*, *, *, *>, state18: MutableState<*>, snackbarHostState: SnackbarHostState,
    state19: MutableState<*>, state20: MutableState<*>, state21: MutableState<*>, composerDraftStore: SessionComposerDraftStore, text3: String,
    state22: MutableState<*>, state23: MutableState<*>, state24: MutableState<*>, list3: List<*>, flag6: Boolean, list4: List<*>, flag7: Boolean,
    runtimeStatus: SessionRuntimeStatus, flag8: Boolean, flag9: Boolean, capability: EffectiveCapability, text4: String, text5: String,
    atomicFlag2: AtomicBoolean, callback1: Function1<*, *>, planningState: RemotePlanningState, flag10: Boolean, flag11: Boolean, flag12: Boolean,
    flag13: Boolean, flag14: Boolean, text6: String, state25: MutableState<*>, launcher1: ManagedActivityResultLauncher<*, *>,
    launcher2: ManagedActivityResultLauncher<*, *>, launcher3: ManagedActivityResultLauncher<*, *>, state26: MutableState<*>,
    state27: MutableState<*>, state28: MutableState<*>, state29: MutableState<*>, observedState: State<*>, state30: MutableState<*>,
    hapticFeedback: HapticFeedback, handler3: Function2<*, *, *>, callback2: Function1<*, *>,
    columnScope: ColumnScope, composer: Composer, changed: Int,
): Any? {
    // Shows the back pill and, only when index is 2, the terminal pane; any other index shows just
    // the pill.
    val content: @Composable () -> Unit = {
        Row(Modifier.padding(12.dp)) { BackPill(stringResource(R.string.common_back)) { scope.launch { scrollPagerToFirstPage(pagerState) } } }
        if (index == 2) RemoteTerminalPane(terminalController)
    }
    // Calls the content lambda directly with the given composer and 0 as its changed flags.
    @Suppress("UNCHECKED_CAST") (content as (Composer, Int) -> Unit)(composer, 0)
    return Unit
}

/** Runs runtime command [command] in session [sessionId]: the keyboard closes, and the acceptance or refusal shows in the snackbar. */
internal fun sessionDetailScreenLambda28(
    items: List<*>, flag: Boolean, context: Context, state1: MutableState<*>, sessionId: String, scope: CoroutineScope, state2: MutableState<*>,
    state3: MutableState<*>, focusManager: FocusManager, keyboardController: SoftwareKeyboardController, state4: MutableState<*>,
    state5: MutableState<*>, controller: SessionDetailController, snackbarHostState: SnackbarHostState, command: String,
): Any? {
    // Focus and keyboard close before the command is launched, whatever its outcome.
    focusManager.clearFocus()
    keyboardController.hide()
    // Returns the launched Job. Success and failure each show their own snackbar, and the failure
    // one adds the controller's message.
    return scope.launch {
        controller.runRuntimeCommand(sessionId, command)
            .onSuccess { snackbarHostState.showSnackbar(context.getString(R.string.session_command_accepted)) }
            .onFailure { snackbarHostState.showSnackbar(context.getString(R.string.session_command_failed) + ": " + controller.userMessage(it)) }
    }
}

/** Sends [feedback] as the revision feedback on the plan of session [sessionId] (sessionState its state): the keyboard closes, and a refusal shows in the snackbar. */
internal fun sessionDetailScreenLambda29(
    items: List<*>, flag: Boolean, context: Context, sessionState: MutableState<*>, sessionId: String, scope: CoroutineScope, state2: MutableState<*>,
    state3: MutableState<*>, focusManager: FocusManager, keyboardController: SoftwareKeyboardController, state4: MutableState<*>,
    state5: MutableState<*>, controller: SessionDetailController, snackbarHostState: SnackbarHostState, feedback: String,
): Any? {
    // Focus and keyboard close before the planning command runs.
    focusManager.clearFocus()
    keyboardController.hide()
    // Always runs the revise command, with the feedback as its content.
    @Suppress("UNCHECKED_CAST")
    return runPlanningCommand(sessionId, scope, sessionState as MutableState<SessionDetailState>, controller, context, snackbarHostState, "revise", feedback)
}

/** Composes the session screen again with the values it was given. */
@Suppress("UNCHECKED_CAST")
internal fun sessionDetailScreenLambda32(
    navigate: Function1<*, *>, sessionId: String, session: AgentSession, draft: NewSessionDraft, onCreateSession: Function2<*, *, *>,
    onPrepareSession: Function1<*, *>, onLoadModelCatalog: Function3<*, *, *, *>, onLoadPermissionCatalog: Function3<*, *, *, *>, devices: List<*>,
    detailController: SessionDetailController, realtimeController: SessionRealtimeController, filesController: FilesController,
    terminalPool: RemoteTerminalPool, composerDraftStore: SessionComposerDraftStore, onSessionChanged: Function1<*, *>, changed: Int, changed1: Int,
    defaultFlags: Int, composer: Composer, force: Int,
): Any? {
    // Repeats the same SessionDetailScreen call, casting each function-typed parameter back to its
    // declared type.
    val content: @Composable () -> Unit = {
        SessionDetailScreen(
            navigate as (AppDestination) -> Unit, sessionId, session, draft, onCreateSession as suspend (NewSessionCreateDraft) -> NewSessionCreateOutcome,
            onPrepareSession as (AgentSession) -> Unit, onLoadModelCatalog as suspend (String, String) -> Result<NewSessionModelCatalog>,
            onLoadPermissionCatalog as suspend (String, String) -> Result<NewSessionPermissionCatalog>, devices as List<AgentDevice>, detailController,
            realtimeController, filesController, terminalPool, composerDraftStore, onSessionChanged as (AgentSession) -> Unit,
        )
    }
    (content as (Composer, Int) -> Unit)(composer, force)
    return Unit
}

/** Reloads session [sessionId]'s plan into the screen state [state]. */
internal fun sessionDetailLambda6(sessionId: String, scope: CoroutineScope, state: MutableState<Any?>, controller: SessionDetailController, context: Context): Any? =
    scope.launch { controller.planning(sessionId).onSuccess { state.value = (state.value as SessionDetailState).copy(planning = it) } }

/** Runs planning command [command] with [text] on the plan of the screen state [sessionState]. */
internal fun sessionDetailLambda7(
    planningState: RemotePlanningState, sessionId: String, scope: CoroutineScope, feedback: MutableState<Any?>, controller: SessionDetailController,
    sessionState: State<Any?>, closed: MutableState<Any?>, context: Context, snackbarHostState: SnackbarHostState, command: String, text: String,
): Any? {
    // An empty text is passed on as null.
    @Suppress("UNCHECKED_CAST")
    runPlanningCommand(sessionId, scope, sessionState as MutableState<SessionDetailState>, controller, context, snackbarHostState, command, text.ifEmpty { null })
    // Returns Unit rather than what runPlanningCommand returns.
    return Unit
}

/** A message bubble of [text] in [shape]: [color] unless [selected]; shortened until [expanded]; tap and long press act. */
internal fun sessionDetailLambda49(
    shape: RoundedCornerShape, colors: AlleVexColors, selected: Boolean, text: AnnotatedString, spans: Map<Any?, Any?>, color: Long, expanded: Boolean,
    onClick: () -> Any?, onLongClick: (() -> Any?)?, composer: Composer, changed: Int,
): Any? {
    // A selected bubble uses raisedSurface; otherwise color holds a packed color value that is
    // read as ULong into Color. The text shows at most 12 lines until the bubble is expanded.
    val content: @Composable () -> Unit = {
        Box(
            Modifier.clip(shape).background(if (selected) colors.raisedSurface else Color(color.toULong()))
                .combinedClickable(onClick = { onClick() }, onLongClick = onLongClick?.let { { it() } }).padding(12.dp, 8.dp),
        ) {
            // The text's layout is the message's reading anchor, reported once the text is placed.
            val anchor = ReadingTextAnchor(text.text)
            // A one-slot array keeps the latest layout outside Compose state, so storing it in
            // onTextLayout causes no recomposition.
            val layout = remember { arrayOfNulls<TextLayoutResult>(1) }
            // Placement is reported to the anchor only once a layout has been stored; a placement
            // before the first layout is skipped.
            Text(text, Modifier.onGloballyPositioned { c -> layout[0]?.let { anchor.observe(c, it) } }, color = colors.ink,
                maxLines = if (expanded) Int.MAX_VALUE else 12, onTextLayout = { layout[0] = it })
        }
    }
    // Calls the content lambda directly with the given composer and 0 as its changed flags.
    @Suppress("UNCHECKED_CAST") (content as (Composer, Int) -> Unit)(composer, 0)
    return Unit
}

/** When the screen moves from session [sessionId] to [id], the state starts over for the new session. */
internal fun applySessionChange(sessionId: String, id: String, injected: String, stateRef: MutableState<SessionDetailState>) {
    // Any change of id resets everything to an empty SessionDetailState, including the session;
    // the same id keeps the state as it is.
    if (id != sessionId) stateRef.value = SessionDetailState()
}
