/*
 * Works only through caller-owned Compose state holders and callbacks, so each change made here is
 * seen by whoever reads those holders. Runtime details are reloaded through loadRuntimeDetails,
 * which receives the same selection holder and loaders.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.NewSessionModelCatalog
import com.allevex.app.feature.sessions.NewSessionPermissionCatalog
import com.allevex.app.feature.sessions.NewSessionRuntimeCapabilities
import com.allevex.app.feature.sessions.NewSessionRuntimeSelectionState
import com.allevex.app.model.AgentDevice

// Retries preparation after an error, reloads runtime details when they failed or are stale,
// and otherwise refreshes the runtime inventory.
internal suspend fun refreshRuntimeSelection(
    selectedDevice: AgentDevice?,
    inventory: NewSessionRuntimeInventory,
    preparationError: MutableState<String?>,
    preparationRetry: MutableState<Int>,
    runtimeSelection: MutableState<NewSessionRuntimeSelectionState>,
    onLoadRuntimeCapabilities: suspend (String, String) -> Result<NewSessionRuntimeCapabilities>,
    context: Context,
    onLoadModelCatalog: suspend (String, String) -> Result<NewSessionModelCatalog>,
    onLoadPermissionCatalog: suspend (String, String) -> Result<NewSessionPermissionCatalog>,
) {
    // Branches are checked in order, so a preparation error wins even when runtimes are already
    // loaded.
    when {
        // Only the retry counter changes, for example from 2 to 3; runtime state is left as it is.
        preparationError.value != null -> preparationRetry.value += 1
        // When a device is chosen and runtimes loaded without error but no detail failed or went
        // stale, nothing happens, not even an inventory refresh.
        selectedDevice != null && runtimeSelection.value.runtimesErrorMessage == null && runtimeSelection.value.runtimes.isNotEmpty() ->
            if (runtimeSelection.value.capabilities.errorMessage != null ||
                runtimeSelection.value.modelCatalog.errorMessage != null ||
                runtimeSelection.value.permissionCatalog.errorMessage != null ||
                runtimeSelection.value.modelCatalog.stale ||
                runtimeSelection.value.permissionCatalog.stale
            ) {
                loadRuntimeDetails(
                    onLoadRuntimeCapabilities = onLoadRuntimeCapabilities,
                    runtimeSelection = runtimeSelection,
                    context = context,
                    onLoadModelCatalog = onLoadModelCatalog,
                    onLoadPermissionCatalog = onLoadPermissionCatalog,
                )
            }
        else -> inventory.refresh()
    }
}
