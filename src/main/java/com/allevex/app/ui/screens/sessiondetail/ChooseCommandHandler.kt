/*
 * Turns a picked RuntimeCommand into a call to chooseCommand by holding every value that call
 * needs as constructor properties. The plain values, such as runtimeStatus, the three Boolean
 * flags and the ids, are fixed when the handler is built, so a fresh handler is needed to see
 * newer values. The MutableState holders, composerDraftStore and controller are shared references,
 * so any writes chooseCommand makes through them reach the screen's state directly. Because invoke
 * is not suspending, the two suspend catalog loaders cannot be awaited in this call, and scope is
 * the CoroutineScope handed over for any work that must run later.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.allevex.app.feature.sessiondetail.EffectiveCapability
import com.allevex.app.feature.sessiondetail.RuntimeCommand
import com.allevex.app.feature.sessiondetail.RuntimeSelectionOption
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.feature.sessiondetail.SessionRuntimeStatus
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionModelCatalog
import com.allevex.app.feature.sessions.NewSessionPermissionCatalog
import com.allevex.app.feature.sessions.NewSessionSelections

import kotlinx.coroutines.CoroutineScope

/**
 * Forwards a chosen runtime command to [chooseCommand] together with the screen's captured state.
 */
internal class ChooseCommandHandler(
    private val runtimeStatus: SessionRuntimeStatus?,
    private val canUseCommands: Boolean,
    private val takeoverEnabled: Boolean,
    private val connectorOnline: Boolean,
    private val context: Context,
    private val sessionState: MutableState<SessionDetailState>,
    private val commandCapability: EffectiveCapability?,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val draft: MutableState<String>,
    private val retryClientMessageId: MutableState<String?>,
    private val attachments: MutableState<List<PendingAttachment>>,
    private val composerDraftStore: SessionComposerDraftStore,
    private val composerDraftSessionId: String,
    private val sessionId: String,
    private val showRuntimeSettings: MutableState<Boolean>,
    private val preparedSession: NewSessionDraft?,
    private val preparedModelLoading: MutableState<Boolean>,
    private val preparedModelError: MutableState<String?>,
    private val onLoadPreparedModelCatalog: (suspend (connectorId: String, workspaceId: String) -> Result<NewSessionModelCatalog>)?,
    private val preparedModelOptions: MutableState<List<RuntimeSelectionOption>>,
    private val preparedSelections: MutableState<NewSessionSelections?>,
    private val controller: SessionDetailController,
    private val preparedPermissionLoading: MutableState<Boolean>,
    private val preparedPermissionError: MutableState<String?>,
    private val onLoadPreparedPermissionCatalog: (suspend (connectorId: String, workspaceId: String) -> Result<NewSessionPermissionCatalog>)?,
    private val preparedPermissionCatalog: MutableState<NewSessionPermissionCatalog?>,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController,
) : (RuntimeCommand) -> Unit {
    // Every property is passed by name, so reordering chooseCommand's parameters cannot silently
    // swap values of the same type, such as composerDraftSessionId and sessionId, or the several
    // MutableState<Boolean> and MutableState<String?> holders. The nullable preparedSession,
    // commandCapability and loader lambdas are passed through as they are. The class is typed as
    // (RuntimeCommand) -> Unit, so the compiler requires chooseCommand to return Unit here.
    override fun invoke(command: RuntimeCommand) = chooseCommand(
        runtimeStatus = runtimeStatus,
        canUseCommands = canUseCommands,
        takeoverEnabled = takeoverEnabled,
        connectorOnline = connectorOnline,
        context = context,
        sessionState = sessionState,
        commandCapability = commandCapability,
        scope = scope,
        snackbarHostState = snackbarHostState,
        draft = draft,
        retryClientMessageId = retryClientMessageId,
        attachments = attachments,
        composerDraftStore = composerDraftStore,
        composerDraftSessionId = composerDraftSessionId,
        sessionId = sessionId,
        showRuntimeSettings = showRuntimeSettings,
        preparedSession = preparedSession,
        preparedModelLoading = preparedModelLoading,
        preparedModelError = preparedModelError,
        onLoadPreparedModelCatalog = onLoadPreparedModelCatalog,
        preparedModelOptions = preparedModelOptions,
        preparedSelections = preparedSelections,
        controller = controller,
        preparedPermissionLoading = preparedPermissionLoading,
        preparedPermissionError = preparedPermissionError,
        onLoadPreparedPermissionCatalog = onLoadPreparedPermissionCatalog,
        preparedPermissionCatalog = preparedPermissionCatalog,
        focusManager = focusManager,
        keyboardController = keyboardController,
        command = command,
    )
}
