/*
 * Wraps DevicesApi calls for devices and their runtimes. Each call reads the server URL and access
 * token from AuthSessionStore, runs on Dispatchers.IO and returns a Result. Coroutine cancellation
 * is rethrown rather than captured. Remote records are mapped to AgentDevice or DeviceRuntime
 * before returning. Runtime-type listing goes through listDeviceRuntimeTypesResult, which wraps
 * errors its own way.
 */
package com.allevex.app.feature.devices

import com.allevex.app.api.DevicesApi
import com.allevex.app.api.RemoteDevice
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Transport record to UI model. */
fun RemoteDevice.toAgentDevice(): AgentDevice =
    AgentDevice(
        id = id,
        name = name,
        os = deviceOs,
        online = status == "online",
        lastSeenAt = lastSeenAt,
        createdAt = createdAt,
    )

/** The signed-in account's devices and their agents, through [DevicesApi]. */
class DevicesController(
    private val sessionStore: AuthSessionStore,
    internal val devicesApi: DevicesApi = DevicesApi(),
) : DeviceAgentOperations {
    // Credentials captured for a single request.
    data class ApiAuth(val serverUrl: String, val accessToken: String)

    // Read anew on every call, so a changed session applies to the next request.
    private fun auth() = ApiAuth(sessionStore.readServerUrl(), sessionStore.readAccessToken())

    // auth() runs inside runCatching, so a failure reading the session store also becomes a failed
    // Result.
    private suspend fun <T> call(block: (ApiAuth) -> T): Result<T> = withContext(Dispatchers.IO) {
        /**
         * Rethrowing cancellation lets the calling coroutine stop, rather than seeing cancellation
         * as an ordinary failure.
         */
        runCatching { block(auth()) }.onFailure { if (it is kotlinx.coroutines.CancellationException) throw it }
    }

    suspend fun getDevice(deviceId: String): Result<AgentDevice> =
        call { devicesApi.getDevice(it.serverUrl, it.accessToken, deviceId).toAgentDevice() }

    suspend fun renameDevice(id: String, name: String): Result<AgentDevice> =
        call { devicesApi.renameDevice(it.serverUrl, it.accessToken, id, name).toAgentDevice() }

    suspend fun deleteDevice(id: String): Result<Unit> = call { devicesApi.deleteDevice(it.serverUrl, it.accessToken, id) }

    /** Issues a new connector token for the device; the old one stops working. */
    suspend fun prepareDeviceSetup(deviceId: String): Result<DeviceSetupCredential> = call {
        val setup = devicesApi.resetDeviceToken(it.serverUrl, it.accessToken, deviceId)
        // The server URL comes from the reset response, not from the session store.
        DeviceSetupCredential(setup.device.toAgentDevice(), setup.serverUrl, setup.connectorToken)
    }

    override suspend fun listDeviceRuntimes(connectorId: String): Result<DeviceRuntimeList> = call {
        val list = devicesApi.listDeviceRuntimes(it.serverUrl, it.accessToken, connectorId)
        // The server time is passed through unchanged with the mapped runtimes.
        DeviceRuntimeList(list.connectorId, list.runtimes.map { r -> r.toDeviceRuntime() }, list.serverTime)
    }

    // auth() runs before the helper's runCatching, so an exception from the session store
    // propagates instead of becoming a failed Result.
    override suspend fun listDeviceRuntimeTypes(connectorId: String, discover: Boolean): Result<List<DeviceRuntimeType>> =
        withContext(Dispatchers.IO) { listDeviceRuntimeTypesResult(discover, auth(), connectorId) }

    override suspend fun createDeviceRuntime(
        connectorId: String,
        runtimeType: String,
        name: String,
        config: Map<String, Any?>,
        active: Boolean,
    ): Result<DeviceRuntime> = call {
        // The active flag is sent with the create request itself.
        devicesApi.createDeviceRuntime(it.serverUrl, it.accessToken, connectorId, runtimeType, name, config, active).toDeviceRuntime()
    }

    override suspend fun saveDeviceRuntimeConfig(connectorId: String, runtimeId: String, config: Map<String, Any?>): Result<DeviceRuntime> =
        call { devicesApi.saveDeviceRuntimeConfig(it.serverUrl, it.accessToken, connectorId, runtimeId, config).toDeviceRuntime() }

    override suspend fun renameDeviceRuntime(connectorId: String, runtimeId: String, name: String): Result<DeviceRuntime> =
        call { devicesApi.renameDeviceRuntime(it.serverUrl, it.accessToken, connectorId, runtimeId, name).toDeviceRuntime() }

    override suspend fun setDeviceRuntimeActive(connectorId: String, runtimeId: String, active: Boolean): Result<DeviceRuntime> =
        call { devicesApi.setDeviceRuntimeActive(it.serverUrl, it.accessToken, connectorId, runtimeId, active).toDeviceRuntime() }

    override suspend fun deleteDeviceRuntimeConfig(connectorId: String, runtimeId: String): Result<DeviceRuntime> =
        call { devicesApi.deleteDeviceRuntimeConfig(it.serverUrl, it.accessToken, connectorId, runtimeId).toDeviceRuntime() }
}
