/*
 * Declares the suspend, Result-returning backend calls for listing and changing a device's Agent
 * runtimes, plus two extensions built on them. observingChanges wraps an implementation so a
 * callback runs after each successful change, and the two list calls are not observed.
 * addDeviceRuntime combines the list, create, rename, save and activate calls into one add flow.
 * That flow reuses an existing runtime before it creates one, and reports each intermediate
 * runtime through onRuntimeUpdated.
 */
package com.allevex.app.feature.devices

import java.util.concurrent.CancellationException

interface DeviceAgentOperations {
    suspend fun listDeviceRuntimes(connectorId: String): Result<DeviceRuntimeList>

    suspend fun listDeviceRuntimeTypes(
        connectorId: String,
        discover: Boolean = false,
    ): Result<List<DeviceRuntimeType>>

    suspend fun createDeviceRuntime(
        connectorId: String,
        runtimeType: String,
        name: String,
        config: Map<String, Any?>,
        active: Boolean,
    ): Result<DeviceRuntime>

    suspend fun saveDeviceRuntimeConfig(
        connectorId: String,
        runtimeId: String,
        config: Map<String, Any?>,
    ): Result<DeviceRuntime>

    suspend fun renameDeviceRuntime(
        connectorId: String,
        runtimeId: String,
        name: String,
    ): Result<DeviceRuntime>

    suspend fun setDeviceRuntimeActive(
        connectorId: String,
        runtimeId: String,
        active: Boolean,
    ): Result<DeviceRuntime>

    suspend fun deleteDeviceRuntimeConfig(
        connectorId: String,
        runtimeId: String,
    ): Result<DeviceRuntime>
}

/** Passes every operation through and calls [onChanged] after each successful mutation. */
fun DeviceAgentOperations.observingChanges(onChanged: () -> Unit): DeviceAgentOperations {
    val delegate = this
    // Interface delegation forwards both list calls unchanged. Only the five mutating calls are
    // overridden, and onSuccess leaves a failed Result as it is, so onChanged never runs for it.
    return object : DeviceAgentOperations by delegate {
        override suspend fun createDeviceRuntime(
            connectorId: String,
            runtimeType: String,
            name: String,
            config: Map<String, Any?>,
            active: Boolean,
        ): Result<DeviceRuntime> = delegate.createDeviceRuntime(connectorId, runtimeType, name, config, active).onSuccess { onChanged() }

        override suspend fun renameDeviceRuntime(
            connectorId: String,
            runtimeId: String,
            name: String,
        ): Result<DeviceRuntime> = delegate.renameDeviceRuntime(connectorId, runtimeId, name).onSuccess { onChanged() }

        override suspend fun saveDeviceRuntimeConfig(
            connectorId: String,
            runtimeId: String,
            config: Map<String, Any?>,
        ): Result<DeviceRuntime> = delegate.saveDeviceRuntimeConfig(connectorId, runtimeId, config).onSuccess { onChanged() }

        override suspend fun setDeviceRuntimeActive(
            connectorId: String,
            runtimeId: String,
            active: Boolean,
        ): Result<DeviceRuntime> = delegate.setDeviceRuntimeActive(connectorId, runtimeId, active).onSuccess { onChanged() }

        override suspend fun deleteDeviceRuntimeConfig(
            connectorId: String,
            runtimeId: String,
        ): Result<DeviceRuntime> = delegate.deleteDeviceRuntimeConfig(connectorId, runtimeId).onSuccess { onChanged() }
    }
}

/**
 * Reconciles the latest runtime list before adding: an explicitly requested runtime must exist;
 * otherwise a matching configured instance is reused, then an unconfigured one, and a new runtime
 * is created only when none fits. An active, running or starting instance is left untouched when
 * no new config is given. Renames are applied after reconciliation.
 */
suspend fun DeviceAgentOperations.addDeviceRuntime(
    connectorId: String,
    type: DeviceRuntimeType,
    request: DeviceRuntimeAddRequest = DeviceRuntimeAddRequest(),
    onRuntimeUpdated: (DeviceRuntime) -> Unit = {},
): DeviceRuntime {
    // A type that is not present on the device is rejected before any backend call.
    if (!type.present) throw DeviceRuntimeTypeUnavailableException()
    // Works from a fresh listing; if that read fails, it throws here before anything is changed.
    val runtimes = listDeviceRuntimes(connectorId).getOrThrow().runtimes
    // A name that is blank after normalization counts as no name.
    val desiredName = request.name?.normalizedRuntimeName()?.takeIf(String::isNotEmpty)
    val explicit = request.runtimeId
    val current = if (explicit != null) {
        // An explicit id whose runtime has a different type is treated as missing.
        runtimes.firstOrNull { it.id == explicit && it.type == type.type }
            ?: throw DeviceRuntimeMissingException()
    } else {
        // Without a desired name, any configured instance of the type is reused first.
        runtimes.firstOrNull {
            it.type == type.type && it.configured &&
                (desiredName == null || it.name.runtimeNameKey() == desiredName.runtimeNameKey())
        } ?: runtimes.firstOrNull { it.type == type.type && !it.configured }
    }
    if (current == null) {
        // Creation uses the requested config, or an empty map, and starts the runtime active; the
        // created runtime is reported before it is returned.
        val name = desiredName ?: suggestedRuntimeName(type, runtimes)
        try {
            return createDeviceRuntime(connectorId, type.type, name, request.config ?: emptyMap(), active = true)
                .getOrThrow()
                .also { runtime ->
                    onRuntimeUpdated(runtime)
                }
        } catch (error: CancellationException) {
            // Cancellation is rethrown as it is and skips the recovery read.
            throw error
        } catch (error: Exception) {
            // The backend may have created the runtime despite the failure: one final read reports
            // an equivalent runtime if there is one, and the original failure is rethrown either way.
            val recovered = listDeviceRuntimes(connectorId).getOrNull()?.runtimes
                ?.firstOrNull { it.type == type.type && it.name.runtimeNameKey() == name.runtimeNameKey() }
            if (recovered != null) onRuntimeUpdated(recovered)
            throw error
        }
    }

    // Compares exact strings, so a difference only in letter case still triggers a rename.
    val renamed = if (desiredName != null && desiredName != current.name) {
        renameDeviceRuntime(connectorId, current.id, desiredName).getOrThrow().also(onRuntimeUpdated)
    } else {
        current
    }
    // Example: with no config requested and a runtime that is configured, active and Starting, the
    // runtime is returned as it is, with no save and no activation. Any other status goes on to
    // the steps below.
    val reusable = request.config == null && renamed.configured && renamed.active &&
        (renamed.status == DeviceRuntimeStatus.Running || renamed.status == DeviceRuntimeStatus.Starting)
    if (reusable) {
        onRuntimeUpdated(renamed)
        return renamed
    }

    // Config is saved when the runtime is unconfigured or a config was requested; an unconfigured
    // runtime with no requested config is saved with an empty map.
    val configured = if (renamed.configured && request.config == null) {
        renamed
    } else {
        saveDeviceRuntimeConfig(connectorId, renamed.id, request.config ?: emptyMap())
            .getOrThrow()
            .also(onRuntimeUpdated)
    }
    // Activation follows in every case, even for a configured, active runtime that is not running.
    // So along this path onRuntimeUpdated can run up to three times: after the rename, the save
    // and the start.
    val started = setDeviceRuntimeActive(connectorId, renamed.id, true).getOrThrow()
    onRuntimeUpdated(started)
    return started
}
