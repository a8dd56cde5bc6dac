package com.allevex.app.feature.devices

import com.allevex.app.api.ApiException
import java.io.IOException

/** What the agents panel shows for one device; busyRuntimeId holds a runtime id or a type. */
data class DeviceAgentsState(
    val inventory: DeviceAgentInventory,
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val discovering: Boolean = false,
    val failed: Boolean = false,
    val error: String? = null,
    val busyRuntimeId: String? = null,
) {
    val busy: Boolean get() = busyRuntimeId != null
    val busyId: String? get() = busyRuntimeId
    val loadFailed: Boolean get() = failed
    val loadErrorMessage: String? get() = error
    val configuredRuntimes: List<DeviceRuntime> get() = inventory.configuredRuntimes
    val addableTypes: List<DeviceRuntimeType> get() = inventory.addableTypes
}

/** How an add would go: the instance it reuses, if any, and the name and config to start from. */
data class DeviceRuntimeAddPlan(
    val existingRuntimeId: String?,
    val initialName: String,
    val existingNameKeys: Set<String>,
    val initialConfig: Map<String, Any?>,
    val namingRequiredFields: List<String>,
) {
    val runtimeId: String? get() = existingRuntimeId
    val name: String get() = initialName
    val config: Map<String, Any?> get() = initialConfig
    val requiredFields: List<String> get() = namingRequiredFields

    fun nameTaken(name: String): Boolean = name.runtimeNameKey() in existingNameKeys
}

/** null fields let addDeviceRuntime choose: a suggested name, no new config, any fitting instance. */
data class DeviceRuntimeAddRequest(
    val name: String? = null,
    val config: Map<String, Any?>? = null,
    val runtimeId: String? = null,
)

/** Network failures, timeouts, conflicts, rate limits and server errors are worth retrying. */
internal fun isTransientAgentFailure(error: Throwable): Boolean = when (error) {
    is ApiException -> error.statusCode.let { it == null || it == 0 || it in setOf(408, 409, 425, 429) || it >= 500 }
    else -> error is IOException
}
