package com.allevex.app.feature.devices

import com.allevex.app.model.AgentDevice

// Declarations the app shell names; the [devices] issue replaces this file.
class DevicesController : DeviceAgentOperations {
    suspend fun getDevice(deviceId: String): Result<AgentDevice> = TODO("devices")
    suspend fun renameDevice(id: String, name: String): Result<AgentDevice> = TODO("devices")
    suspend fun deleteDevice(id: String): Result<Unit> = TODO("devices")
    suspend fun prepareDeviceSetup(deviceId: String): Result<DeviceSetupCredential> = TODO("devices")
    suspend fun listDeviceRuntimes(connectorId: String): Result<DeviceRuntimeList> = Result.failure(UnsupportedOperationException("devices"))
}

interface DeviceAgentOperations

fun DeviceAgentOperations.observingChanges(onChanged: () -> Unit): DeviceAgentOperations = this

class DeviceRuntime(val configured: Boolean)
class DeviceAgentPreviews {
    internal val byDeviceId: Map<String, DeviceAgentPreviewState> = emptyMap()
}
