/*
 * Opens the runtime settings view by calling openRuntimeSettings with the state it needs, stored
 * as constructor properties. For both the model and the permission catalog there are a loading
 * flag, an error holder, a holder for the loaded options or catalog, and a nullable suspend loader
 * keyed by connectorId and workspaceId that returns a Result. All of these are shared MutableState
 * references, so values openRuntimeSettings writes are seen by the screen.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context

import androidx.compose.runtime.MutableState

import com.allevex.app.feature.sessiondetail.RuntimeSelectionOption
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionModelCatalog
import com.allevex.app.feature.sessions.NewSessionPermissionCatalog
import com.allevex.app.feature.sessions.NewSessionSelections

import kotlinx.coroutines.CoroutineScope

/**
 * preparedSession and both loaders may be null. They are passed on as they are, and
 * openRuntimeSettings decides what a null value means.
 */
internal class RuntimeSettingsOpener(
    private val showRuntimeSettings: MutableState<Boolean>,
    private val sessionState: MutableState<SessionDetailState>,
    private val preparedSession: NewSessionDraft?,
    private val scope: CoroutineScope,
    private val sessionId: String,
    private val preparedModelLoading: MutableState<Boolean>,
    private val preparedModelError: MutableState<String?>,
    private val onLoadPreparedModelCatalog: (suspend (connectorId: String, workspaceId: String) -> Result<NewSessionModelCatalog>)?,
    private val preparedModelOptions: MutableState<List<RuntimeSelectionOption>>,
    private val preparedSelections: MutableState<NewSessionSelections?>,
    private val context: Context,
    private val controller: SessionDetailController,
    private val preparedPermissionLoading: MutableState<Boolean>,
    private val preparedPermissionError: MutableState<String?>,
    private val onLoadPreparedPermissionCatalog: (suspend (connectorId: String, workspaceId: String) -> Result<NewSessionPermissionCatalog>)?,
    private val preparedPermissionCatalog: MutableState<NewSessionPermissionCatalog?>,
) : () -> Unit {
    /**
     * invoke is not suspending, so the suspend loaders cannot be awaited within this call. scope
     * is the CoroutineScope passed for any loading that has to run after the call returns.
     */
    override fun invoke() = openRuntimeSettings(
        showRuntimeSettings = showRuntimeSettings,
        sessionState = sessionState,
        preparedSession = preparedSession,
        scope = scope,
        sessionId = sessionId,
        preparedModelLoading = preparedModelLoading,
        preparedModelError = preparedModelError,
        onLoadPreparedModelCatalog = onLoadPreparedModelCatalog,
        preparedModelOptions = preparedModelOptions,
        preparedSelections = preparedSelections,
        context = context,
        controller = controller,
        preparedPermissionLoading = preparedPermissionLoading,
        preparedPermissionError = preparedPermissionError,
        onLoadPreparedPermissionCatalog = onLoadPreparedPermissionCatalog,
        preparedPermissionCatalog = preparedPermissionCatalog,
    )
}
