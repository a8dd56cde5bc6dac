/*
 * Packages the device state, coroutine scope and remove, revoke and archive-all operations into a
 * no-argument callback. Invoking it forwards all fourteen captured values to deviceDetailLambda40.
 * It holds both the general loading/message pair and the session-bulk busy/message pair, plus
 * pendingAction.
 */
package com.allevex.app.ui.screens.devices

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.devices.DeviceDetailState
import com.allevex.app.feature.devices.DeviceSetupCredential
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.CoroutineScope

/** Extracted from DeviceDetailScreen screen composable. */
internal class DeviceDetailLambda40(
    private val state: DeviceDetailState,
    private val scope: CoroutineScope,
    private val pendingAction: MutableState<DeviceConfirmAction?>,
    private val loading: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val onRemove: suspend (String) -> Result<Unit>,
    private val onRevoke: suspend (String) -> Result<DeviceSetupCredential>,
    private val onArchiveAll: suspend (String, Boolean, String?) -> Result<List<AgentSession>>,
    private val context: Context,
    private val sessionSelectMode: MutableState<Boolean>,
    private val selectedSessionIds: MutableState<Set<String>>,
    private val sessionBulkMessage: MutableState<String?>,
    private val sessionBulkBusy: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
) : (() -> Unit) {
    override fun invoke(): Unit {
        // message and sessionBulkMessage are both MutableState<String?>, and loading,
        // sessionSelectMode and sessionBulkBusy are all MutableState<Boolean>, so a misordered
        // argument would still type-check.
        deviceDetailLambda40(
            state, scope, pendingAction, loading, message, onRemove, onRevoke, onArchiveAll, context, sessionSelectMode, selectedSessionIds, sessionBulkMessage, sessionBulkBusy, snackbarHostState)
    }
}
