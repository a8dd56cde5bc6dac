package com.allevex.app.ui.screens.devices

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.devices.DeviceAgentsController
import com.allevex.app.feature.devices.DeviceDetailState
import com.allevex.app.feature.sessions.SessionBatchUpdate
import com.allevex.app.model.AgentSession
import com.allevex.app.navigation.AppDestination
import kotlinx.coroutines.CoroutineScope

/** Extracted from DeviceDetailScreen screen composable. */
internal class DeviceDetailLambda33(
    private val state: DeviceDetailState,
    private val onNavigate: (AppDestination) -> Unit,
    private val destination: AppDestination?,
    private val showActions: MutableState<Boolean>,
    private val controller: DeviceAgentsController,
    private val scope: CoroutineScope,
    private val sessionSelectMode: MutableState<Boolean>,
    private val selectedSessionIds: MutableState<Set<String>>,
    private val sessionBulkBusy: MutableState<Boolean>,
    private val onOpenSession: (AgentSession) -> Unit,
    private val onBulkSetSessionsArchived: suspend (List<String>, Boolean) -> Result<SessionBatchUpdate>,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val sessionBulkMessage: MutableState<String?>,
    private val showArchive: MutableState<Boolean>,
    private val showDelete: MutableState<Boolean>,
    private val actionsExpanded: MutableState<Boolean>,
    private val pendingAction: MutableState<DeviceConfirmAction?>,
) : (ColumnScope, Composer, Int) -> Unit {
    /**
     * Takes the ColumnScope receiver first, so the callee runs inside the enclosing column's scope
     * along with its Composer and Int.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        // Six MutableState<Boolean> holders (showActions, sessionSelectMode, sessionBulkBusy,
        // showArchive, showDelete, actionsExpanded) share one type. Any reordering still
        // type-checks, so match the callee's parameter order exactly.
        deviceDetailLambda33(
            state, onNavigate, destination, showActions, controller, scope, sessionSelectMode, selectedSessionIds, sessionBulkBusy, onOpenSession, onBulkSetSessionsArchived, context, snackbarHostState, sessionBulkMessage, showArchive, showDelete, actionsExpanded, pendingAction, columnScope, composer, changed)
    }
}
