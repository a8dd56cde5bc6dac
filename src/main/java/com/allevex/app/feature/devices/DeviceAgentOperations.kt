package com.allevex.app.feature.devices

/**
 * Each call targets one device by connectorId and reports failure through Result.
 */
internal interface DeviceAgentOperations {
    suspend fun listDeviceRuntimes(connectorId: String): Result<DeviceRuntimeList>

    suspend fun listDeviceRuntimeTypes(
        connectorId: String,
        discover: Boolean = false,
    ): Result<List<DeviceRuntimeType>>

    /**
     * active sets the new runtime's initial active state.
     */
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
