package com.allevex.app.feature.devices

import com.allevex.app.api.RemoteDeviceRuntime
import com.allevex.app.feature.sessions.runtimeLabel

/** One agent instance on a device; config is null while it has none saved. */
data class DeviceRuntime(
    val id: String,
    val connectorId: String,
    val type: String,
    val name: String,
    val typeDisplayName: String?,
    val present: Boolean,
    val configured: Boolean,
    val active: Boolean,
    val status: DeviceRuntimeStatus,
    val isDefaultInstance: Boolean,
    val canActivate: Boolean,
    val config: Map<String, Any?>?,
    val schema: Map<String, Any?>?,
    val uiSchema: Map<String, Any?>,
    val defaults: Map<String, Any?>,
    val phaseMessage: String?,
    val errorCode: String?,
    val errorMessage: String?,
) {
    /** Set when the runtime reports an error code or message. */
    val error: String?
        get() = errorCode ?: errorMessage

    /** The name first, the type label beside it when the two differ. */
    val labels: DeviceRuntimeLabels
        get() {
            val typeLabel = typeDisplayName ?: type.runtimeLabel()
            val primary = name.trim().ifEmpty { typeLabel }
            return DeviceRuntimeLabels(primary, typeLabel.takeIf { !it.equals(primary, ignoreCase = true) })
        }
}

data class DeviceRuntimeLabels(val primary: String, val secondary: String?)

fun RemoteDeviceRuntime.toDeviceRuntime(): DeviceRuntime = DeviceRuntime(
    id = id,
    connectorId = connectorId,
    type = runtimeType,
    name = name,
    typeDisplayName = typeDisplayName,
    present = present,
    configured = configured,
    active = active,
    status = DeviceRuntimeStatus.entries.firstOrNull { it.name.equals(status, ignoreCase = true) }
        ?: DeviceRuntimeStatus.Unknown,
    isDefaultInstance = isDefaultInstance,
    canActivate = canActivate,
    config = config,
    schema = schema,
    uiSchema = uiSchema,
    defaults = defaults,
    phaseMessage = phaseMessage,
    errorCode = errorCode,
    errorMessage = errorMessage,
)

/** Default instance first, then by name key, then id. */
internal val deviceRuntimeComparator = compareBy<DeviceRuntime>(
    { !it.isDefaultInstance },
    { runtimeNameKey(it.name) },
    { it.id },
)

/** Replaces the runtime with the same id, or appends it. */
internal fun withRuntime(runtimes: List<DeviceRuntime>, runtime: DeviceRuntime): List<DeviceRuntime> =
    if (runtimes.any { it.id == runtime.id }) runtimes.map { if (it.id == runtime.id) runtime else it }
    else runtimes + runtime

/** The server returns the runtime after its config is removed: it stays listed, unconfigured. */
internal fun afterRuntimeDeletion(
    runtimes: List<DeviceRuntime>,
    runtimeId: String,
    deleted: DeviceRuntime,
): List<DeviceRuntime> =
    if (deleted.id == runtimeId) withRuntime(runtimes, deleted) else runtimes.filterNot { it.id == runtimeId }

internal fun String.runtimeNameKey(): String = runtimeNameKey(this)

internal fun String.normalizedRuntimeName(): String = normalizedRuntimeName(this)

internal fun DeviceRuntimeType.suggestedRuntimeName(runtimes: List<DeviceRuntime>): String =
    suggestedRuntimeName(this, runtimes)
