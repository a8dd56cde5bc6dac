/*
 * Builds the runtime area of the session screen, between the timeline and the composer. It holds
 * the planning and native history panels, runtime notices, the command menu, the runtime settings
 * sheet, a stop button and, while messages are not allowed, a read-only tap target. The helpers
 * decide availability from the session capabilities: composerReadOnly and connectorOnline read
 * session.message, and the command-block function turns a set of flags into a localized reason.
 * SessionRuntimeControls reads the shared state once per composition. It passes that state, with
 * many remembered flags, to handler objects that run controller calls in a composition-scoped
 * coroutine and write results back into it. The command list is loaded each time the menu opens,
 * under a key taken from begin.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.feature.sessiondetail.EffectiveCapability
import com.allevex.app.feature.sessiondetail.RuntimeCommand
import com.allevex.app.feature.sessiondetail.RuntimeCommands
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.RuntimeSelectionOption
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.feature.sessiondetail.SessionRuntimeStatus
import com.allevex.app.feature.sessiondetail.interrupt
import com.allevex.app.feature.sessiondetail.listRuntimeCommands
import com.allevex.app.feature.sessiondetail.runRuntimeCommand
import com.allevex.app.feature.sessiondetail.setTakeover
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionModelCatalog
import com.allevex.app.feature.sessions.NewSessionPermissionCatalog
import com.allevex.app.feature.sessions.NewSessionSelections
import com.allevex.app.ui.designsystem.LocalAAColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The composer is read-only while the session's capabilities forbid messages (device offline, computer in control). */
internal fun composerReadOnly(state: SessionDetailState) = state.capabilities.isLoaded && !state.capabilities.isUsable("session.message")

/**
 * The connector counts as online unless the session.message capability gives connector_offline as
 * its reason. A missing capability or any other reason counts as online. composerReadOnly, by
 * contrast, is false until capabilities are loaded, so the composer starts writable.
 */
private fun connectorOnline(state: SessionDetailState) = state.capabilities.find("session.message")?.unavailableReason != "connector_offline"

/** Why a command cannot run now, or null. */
internal fun `SessionDetailScreen$commandBlockMessage`(
    runtimeStatus: SessionRuntimeStatus?, canUseCommands: Boolean, takeoverEnabled: Boolean, connectorOnline: Boolean, context: Context,
    state: MutableState<SessionDetailState>, commandCapability: EffectiveCapability?, command: RuntimeCommand,
): String? = when {
    // Checks run in this order and the first match wins. For example, a loaded session with the
    // connector offline and takeover off reports offline, not read-only. A non-null status other
    // than Idle counts as busy, while a null status passes.
    !state.value.hasLoaded -> R.string.session_command_session_unloaded
    !connectorOnline -> R.string.session_command_offline
    !takeoverEnabled -> R.string.session_command_read_only
    // The capability must be present and usable; a null capability counts as unavailable.
    !canUseCommands || commandCapability?.usable != true -> R.string.session_command_unavailable
    runtimeStatus != null && runtimeStatus != SessionRuntimeStatus.Idle -> R.string.session_command_busy
    else -> null
}?.let(context::getString)

/** Runs a chosen command unless it is blocked (or attachments wait in the composer); the outcome reaches the timeline. */
@Suppress("UNUSED_PARAMETER")
internal fun chooseCommand(
    runtimeStatus: SessionRuntimeStatus?, canUseCommands: Boolean, takeoverEnabled: Boolean, connectorOnline: Boolean, context: Context,
    sessionState: MutableState<SessionDetailState>, commandCapability: EffectiveCapability?, scope: CoroutineScope, snackbarHostState: SnackbarHostState,
    draft: MutableState<String>, retryClientMessageId: MutableState<String?>, attachments: MutableState<List<PendingAttachment>>,
    composerDraftStore: SessionComposerDraftStore, composerDraftSessionId: String, sessionId: String, showRuntimeSettings: MutableState<Boolean>,
    preparedSession: NewSessionDraft?, preparedModelLoading: MutableState<Boolean>, preparedModelError: MutableState<String?>,
    onLoadPreparedModelCatalog: (suspend (String, String) -> Result<NewSessionModelCatalog>)?, preparedModelOptions: MutableState<List<RuntimeSelectionOption>>,
    preparedSelections: MutableState<NewSessionSelections?>, controller: SessionDetailController, preparedPermissionLoading: MutableState<Boolean>,
    preparedPermissionError: MutableState<String?>, onLoadPreparedPermissionCatalog: (suspend (String, String) -> Result<NewSessionPermissionCatalog>)?,
    preparedPermissionCatalog: MutableState<NewSessionPermissionCatalog?>, focusManager: FocusManager, keyboardController: SoftwareKeyboardController,
    command: RuntimeCommand,
) {
    // Pending attachments block every command before any other check. The reason is shown as a
    // snackbar.
    val blocked = if (attachments.value.isNotEmpty()) context.getString(R.string.session_command_attachments)
    else `SessionDetailScreen$commandBlockMessage`(runtimeStatus, canUseCommands, takeoverEnabled, connectorOnline, context, sessionState, commandCapability, command)
    // Only an unblocked command reaches SessionDetailScreenKtExternalSyntheticLambda28, which
    // receives the command id along with the composer and loading state.
    if (blocked != null) scope.launch { snackbarHostState.showSnackbar(blocked) }
    else SessionDetailScreenKtExternalSyntheticLambda28(
        attachments.value, takeoverEnabled, context, draft, sessionId, scope, retryClientMessageId, showRuntimeSettings, focusManager, keyboardController,
        preparedModelLoading, preparedPermissionLoading, controller, snackbarHostState,
    )(command.commandId)
}

/**
 * Long-press haptic feedback fires at once, before the interrupt request. A failure shows the
 * failure text and the controller's user message joined by a colon; success shows nothing here.
 */
internal fun `SessionDetailScreen$interrupt`(
    sessionId: String, haptic: HapticFeedback, scope: CoroutineScope, state: MutableState<SessionDetailState>, controller: SessionDetailController,
    context: Context, snackbarHostState: SnackbarHostState,
) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    scope.launch {
        controller.interrupt(sessionId).onFailure { snackbarHostState.showSnackbar(context.getString(R.string.session_interrupt_failed) + ": " + controller.userMessage(it)) }
    }
}

/** An offline device is said so; otherwise the user is offered to take over. */
internal fun `SessionDetailScreen$handleReadOnlyComposerClick`(
    takeoverConfirm: MutableState<Boolean>, state: MutableState<SessionDetailState>, readOnlyComposerTapCount: MutableState<Int>, showDeviceOffline: MutableState<Boolean>,
) {
    // Counts the tap before choosing a dialog. Online is read from the capabilities at tap time,
    // not from the flag used for the placeholder text.
    readOnlyComposerTapCount.value += 1
    if (connectorOnline(state.value)) takeoverConfirm.value = true else showDeviceOffline.value = true
}

/**
 * Notices, the command menu and the stop button, between the timeline and the composer; while the
 * composer is read-only its place shows a tap target for takeover.
 */
@Composable
internal fun SessionRuntimeControls(
    sessionId: String, state: MutableState<SessionDetailState>, controller: SessionDetailController, noticeDraftStore: RuntimeNoticeDraftStore,
    snackbarHostState: SnackbarHostState, draft: MutableState<String>, retryClientMessageId: MutableState<String?>,
    attachments: MutableState<List<PendingAttachment>>, draftStore: SessionComposerDraftStore, preparedSession: NewSessionDraft?,
    onLoadModelCatalog: suspend (String, String) -> Result<NewSessionModelCatalog>, onLoadPermissionCatalog: suspend (String, String) -> Result<NewSessionPermissionCatalog>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = LocalAAColors.current
    val noticeErrors = remember { mutableStateOf(emptyMap<String, String>()) }
    // Values derived below come from this one snapshot. Handlers receive the MutableState itself,
    // so they see later values.
    val value = state.value
    val online = connectorOnline(value)
    val readOnly = composerReadOnly(value)
    val status = value.runtime.state?.status
    val notices = value.notices.notices
    // Two responders are built, and each notice uses the blocking one when its blocking field is
    // set.
    val respond = RespondNoticeFunction(sessionId, scope, state, noticeErrors, controller, noticeDraftStore, context, snackbarHostState)
    val respondBlocking = RespondNoticeReferenceFunction(sessionId, scope, state, noticeErrors, controller, noticeDraftStore, context, snackbarHostState)
    // Both panels appear only when preparedSession is null. The native history handler is
    // remembered per sessionId, so it is rebuilt when the session changes.
    if (preparedSession == null) PlanningPanel(sessionId, state, controller, snackbarHostState)
    if (preparedSession == null) NativeHistoryControls(sessionId, state, controller, remember(sessionId) { NativeHistoryActionHandler(controller, sessionId) })
    CompositionLocalProvider(LocalRuntimeNoticeDraftStore provides noticeDraftStore) {
        // Notices can be answered only while the connector is online and the composer is not
        // read-only. The unchecked cast passes either responder as the same function type, and the
        // draft store reaches the items through LocalRuntimeNoticeDraftStore.
        @Suppress("UNCHECKED_CAST")
        notices.indices.forEach { runtimeNoticeItem(it, notices, emptySet(), online && !readOnly, noticeErrors.value, (if (notices[it].blocking != null) respondBlocking else respond) as (RuntimeNotice, Any?, Any?) -> Unit) }
    }
    val commandCapability = value.capabilities.find("session.command")
    val showRuntimeSettings = remember { mutableStateOf(false) }
    val modelLoading = remember { mutableStateOf(false) }
    val modelError = remember { mutableStateOf<String?>(null) }
    val modelOptions = remember { mutableStateOf(emptyList<RuntimeSelectionOption>()) }
    val selections = remember { mutableStateOf<NewSessionSelections?>(null) }
    val permissionLoading = remember { mutableStateOf(false) }
    val permissionError = remember { mutableStateOf<String?>(null) }
    val permissionCatalog = remember { mutableStateOf<NewSessionPermissionCatalog?>(null) }
    // canUseCommands is true only without a prepared session, and takeoverEnabled is the inverse
    // of readOnly. sessionId is passed twice, as the draft session id and as the session id.
    val choose = ChooseCommandHandler(
        status, preparedSession == null, !readOnly, online, context, state, commandCapability, scope, snackbarHostState, draft, retryClientMessageId,
        attachments, draftStore, sessionId, sessionId, showRuntimeSettings, preparedSession, modelLoading, modelError, onLoadModelCatalog, modelOptions, selections,
        controller, permissionLoading, permissionError, onLoadPermissionCatalog, permissionCatalog, LocalFocusManager.current, LocalSoftwareKeyboardController.current!!,
    )
    // openSettings serves both the settings button and the sheet. It shares the model and
    // permission loading state with the command handler.
    val openSettings = RuntimeSettingsOpener(showRuntimeSettings, state, preparedSession, scope, sessionId, modelLoading, modelError, onLoadModelCatalog, modelOptions,
        selections, context, controller, permissionLoading, permissionError, onLoadPermissionCatalog, permissionCatalog)
    // The sheet closes by resetting showRuntimeSettings.
    if (showRuntimeSettings.value) RuntimeSettingsSheet(sessionId, value, controller, snackbarHostState, openSettings) { showRuntimeSettings.value = false }
    // Built from the same flags as choose, so a menu entry shows the reason choose would give.
    // Attachments are checked only by choose.
    val blockMessage = SessionDetailCommandBlockMessage(status, preparedSession == null, !readOnly, online, context, state, commandCapability)
    val commands = remember { mutableStateOf(RuntimeCommands()) }
    val menuOpen = remember { mutableStateOf(false) }
    if (menuOpen.value) Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        val list = commands.value
        when {
            // The loading text shows only while nothing is listed yet, so a reload keeps earlier
            // entries visible. An error message takes precedence over the empty message.
            list.isLoading && list.commands.isEmpty() -> Text(stringResource(R.string.session_commands_loading), color = colors.muted)
            list.errorMessage != null -> Text(stringResource(R.string.session_commands_load_failed), color = colors.errorText)
            list.commands.isEmpty() -> Text(stringResource(R.string.session_commands_empty), color = colors.muted)
        }
        // Tapping an entry closes the menu before choose runs. Each entry shows its block reason
        // in place of its description, and neither when both are null.
        list.commands.forEach { command ->
            Column(Modifier.fillMaxWidth().clickable { menuOpen.value = false; choose(command) }.padding(vertical = 6.dp)) {
                Text(command.label, color = colors.ink)
                (blockMessage(command) ?: command.description)?.let { Text(it, color = colors.muted) }
            }
        }
    }
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        // Toggles the menu, and only opening starts a load. begin must run before requestKey is
        // read, because the key comes from the state begin returns. That key goes back into apply
        // or fail.
        TextButton(onClick = {
            menuOpen.value = !menuOpen.value
            if (!menuOpen.value) return@TextButton
            commands.value = commands.value.begin(sessionId)
            val key = commands.value.requestKey!!
            scope.launch {
                // The result is applied to commands.value as it is at completion, not to the list
                // captured when the menu opened.
                controller.listRuntimeCommands(sessionId)
                    .onSuccess { commands.value = commands.value.apply(key, it) }
                    .onFailure { commands.value = commands.value.fail(key, controller.userMessage(it)) }
            }
        }) { Text(stringResource(R.string.session_command)) }
        TextButton(onClick = openSettings) { Text(stringResource(R.string.session_runtime_settings_title)) }
        // Stop shows only while the status is Running or WaitingApproval and session.interrupt is
        // usable.
        if ((status == SessionRuntimeStatus.Running || status == SessionRuntimeStatus.WaitingApproval) && value.capabilities.isUsable("session.interrupt")) {
            TextButton(onClick = SessionDetailInterrupt(sessionId, LocalHapticFeedback.current, scope, state, controller, context, snackbarHostState)) {
                Text("■")
            }
        }
    }
    if (readOnly) ReadOnlyComposer(sessionId, state, controller, online, snackbarHostState)
}

/**
 * Shown in place of the composer. The placeholder text follows the passed online flag, and a tap
 * either offers takeover or explains that the device is offline. Confirming turns takeover on,
 * then refreshes the live runtime domains and merges them into the state. A failure shows a
 * snackbar with the controller's message.
 */
@Composable
private fun ReadOnlyComposer(sessionId: String, state: MutableState<SessionDetailState>, controller: SessionDetailController, online: Boolean, snackbarHostState: SnackbarHostState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val takeoverConfirm = remember { mutableStateOf(false) }
    val showDeviceOffline = remember { mutableStateOf(false) }
    val tapCount = remember { mutableStateOf(0) }
    Text(
        stringResource(if (online) R.string.session_read_only_placeholder else R.string.session_device_offline_placeholder),
        color = LocalAAColors.current.muted,
        modifier = Modifier.fillMaxWidth().clickable(onClick = SessionDetailHandleReadOnlyClick(takeoverConfirm, state, tapCount, showDeviceOffline)).padding(24.dp),
    )
    // The dialog closes before the request starts, so a failure appears only as a snackbar.
    if (takeoverConfirm.value) AlertDialog(
        onDismissRequest = { takeoverConfirm.value = false },
        title = { Text(stringResource(R.string.session_enable_takeover_title)) },
        text = { Text(stringResource(R.string.session_enable_takeover_body)) },
        confirmButton = {
            TextButton(onClick = {
                takeoverConfirm.value = false
                scope.launch {
                    // mergeRuntimeLiveState receives two states: the one read after the refresh,
                    // and requested, the one the refresh started from.
                    controller.setTakeover(sessionId, true)
                        .onSuccess { val requested = state.value; state.value = controller.mergeRuntimeLiveState(state.value, requested, controller.refreshRuntimeLiveDomains(sessionId, requested)) }
                        .onFailure { snackbarHostState.showSnackbar(context.getString(R.string.session_takeover_update_failed) + ": " + controller.userMessage(it)) }
                }
            }) { Text(stringResource(R.string.session_takeover)) }
        },
        dismissButton = { TextButton(onClick = { takeoverConfirm.value = false }) { Text(stringResource(android.R.string.cancel)) } },
    )
    // The offline dialog has only a close button and sends nothing.
    if (showDeviceOffline.value) AlertDialog(
        onDismissRequest = { showDeviceOffline.value = false },
        title = { Text(stringResource(R.string.session_device_offline_title)) },
        text = { Text(stringResource(R.string.session_device_offline_body)) },
        confirmButton = { TextButton(onClick = { showDeviceOffline.value = false }) { Text(stringResource(R.string.common_close)) } },
    )
}
