package com.allevex.app.feature.sessions

import com.allevex.app.api.RemoteCapability
import com.allevex.app.feature.devices.DeviceRuntime

data class NewSessionSelection(val selectionId: String, val label: String, val default: Boolean)

data class NewSessionModel(val id: String, val selectionId: String, val label: String, val default: Boolean, val reasoningItems: List<NewSessionSelection>)

data class NewSessionModelCatalog(val revision: Long, val models: List<NewSessionModel>)

data class NewSessionPermissionCatalog(val revision: Long, val options: List<NewSessionSelection>)

data class NewSessionRuntimeCapabilities(val revision: Long, val capabilities: List<RemoteCapability>)

/** One loaded part of the runtime details, with its load error and whether it may be out of date. */
data class NewSessionLoadState<T>(val value: T? = null, val errorMessage: String? = null, val stale: Boolean = false)

/** Runtime picker state for the selected device. */
data class NewSessionRuntimeSelectionState(
    val connectorId: String? = null,
    val runtimes: List<DeviceRuntime> = emptyList(),
    val runtimesErrorMessage: String? = null,
    val selectedRuntimeId: String? = null,
    val capabilities: NewSessionLoadState<NewSessionRuntimeCapabilities> = NewSessionLoadState(),
    val modelCatalog: NewSessionLoadState<NewSessionModelCatalog> = NewSessionLoadState(),
    val permissionCatalog: NewSessionLoadState<NewSessionPermissionCatalog> = NewSessionLoadState(),
    val selections: NewSessionSelections = NewSessionSelections(),
) {
    val selectedRuntime: DeviceRuntime? get() = runtimes.firstOrNull { it.id == selectedRuntimeId }
}

/** Runtimes usable for a new session: configured and started. */
fun activeNewSessionRuntimes(runtimes: List<DeviceRuntime>): List<DeviceRuntime> = runtimes.filter { it.configured && it.active }
