/*
 * Turns the screen's sendDraft function into a no-argument function so it can be stored and passed
 * as a plain callback. The constructor captures forty-one values: ids, flags and runtime status;
 * mutable holders for the draft, attachments, planning and prepared-session progress; model and
 * permission catalog loading state; and optional suspend callbacks for creating the prepared
 * session and loading its catalogs. No computation happens here. Each invocation passes every
 * captured value to sendDraft in declaration order, so adding a parameter means adding it in both
 * places at the same position.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.allevex.app.feature.sessiondetail.EffectiveCapability
import com.allevex.app.feature.sessiondetail.RuntimeSelectionOption
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.feature.sessiondetail.SessionRuntimeStatus
import com.allevex.app.feature.sessions.NewSessionCreateDraft
import com.allevex.app.feature.sessions.NewSessionCreateOutcome
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionModelCatalog
import com.allevex.app.feature.sessions.NewSessionPermissionCatalog
import com.allevex.app.feature.sessions.NewSessionSelections
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.CoroutineScope

/** Function reference to the screen's sendDraft, bound to the captured screen state. */
internal class SessionDetailSendDraft(
    private val preparedSession: NewSessionDraft?,
    private val runtimeId: String,
    private val runtimeType: String,
    private val context: Context,
    private val sessionId: String,
    private val isPreparedSession: Boolean,
    private val scope: CoroutineScope,
    private val canUseCommands: Boolean,
    private val preparedSelections: MutableState<NewSessionSelections?>,
    private val state: MutableState<SessionDetailState>,
    private val attachments: MutableState<List<PendingAttachment>>,
    private val snackbarHostState: SnackbarHostState,
    private val draft: MutableState<String>,
    private val planningCreation: MutableState<Boolean>,
    private val composerDraftStore: SessionComposerDraftStore,
    private val composerDraftSessionId: String?,
    private val retryClientMessageId: MutableState<String?>,
    private val planningBusy: MutableState<Boolean>,
    private val controller: SessionDetailController,
    private val planningSession: State<String?>,
    private val haptic: HapticFeedback,
    private val preparedSessionCreating: MutableState<Boolean>,
    private val focusManager: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
    private val forceLatestRequest: MutableState<Int>,
    private val onCreatePreparedSession: (suspend (NewSessionCreateDraft) -> NewSessionCreateOutcome)?,
    private val onPreparedSessionCreated: ((AgentSession) -> Unit)?,
    private val onSessionChanged: ((AgentSession) -> Unit)?,
    private val runtimeStatus: SessionRuntimeStatus?,
    private val takeoverEnabled: Boolean,
    private val connectorOnline: Boolean,
    private val commandCapability: EffectiveCapability?,
    private val showRuntimeSettings: MutableState<Boolean>,
    private val preparedModelLoading: MutableState<Boolean>,
    private val preparedModelError: MutableState<String?>,
    private val onLoadPreparedModelCatalog: (suspend (runtimeId: String, selectionId: String) -> Result<NewSessionModelCatalog>)?,
    private val preparedModelOptions: MutableState<List<RuntimeSelectionOption>>,
    private val preparedPermissionLoading: MutableState<Boolean>,
    private val preparedPermissionError: MutableState<String?>,
    private val onLoadPreparedPermissionCatalog: (suspend (runtimeId: String, selectionId: String) -> Result<NewSessionPermissionCatalog>)?,
    private val preparedPermissionCatalog: MutableState<NewSessionPermissionCatalog?>,
) : () -> Unit {
    // Every argument is positional, and several share a type. planningCreation, planningBusy,
    // preparedSessionCreating, showRuntimeSettings, preparedModelLoading and
    // preparedPermissionLoading are all MutableState<Boolean>, and retryClientMessageId and both
    // error holders are MutableState<String?>, so a misordered list still compiles. MutableState
    // fields share the screen's holders, so any write through them is visible to the screen;
    // planningSession is only a read-only State. runtimeStatus, takeoverEnabled, connectorOnline,
    // commandCapability and the other plain values are snapshots from construction, so a stale
    // instance sends with old conditions. keyboard and the callbacks may be null and are passed
    // through as is.
    override fun invoke() = `SessionDetailScreen$sendDraft`(
        preparedSession,
        runtimeId,
        runtimeType,
        context,
        sessionId,
        isPreparedSession,
        scope,
        canUseCommands,
        preparedSelections,
        state,
        attachments,
        snackbarHostState,
        draft,
        planningCreation,
        composerDraftStore,
        composerDraftSessionId,
        retryClientMessageId,
        planningBusy,
        controller,
        planningSession,
        haptic,
        preparedSessionCreating,
        focusManager,
        keyboard,
        forceLatestRequest,
        onCreatePreparedSession,
        onPreparedSessionCreated,
        onSessionChanged,
        runtimeStatus,
        takeoverEnabled,
        connectorOnline,
        commandCapability,
        showRuntimeSettings,
        preparedModelLoading,
        preparedModelError,
        onLoadPreparedModelCatalog,
        preparedModelOptions,
        preparedPermissionLoading,
        preparedPermissionError,
        onLoadPreparedPermissionCatalog,
        preparedPermissionCatalog,
    )
}
