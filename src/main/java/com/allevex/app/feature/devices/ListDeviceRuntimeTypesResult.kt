/*
 * Loads a connector's runtime types by discovery or plain listing and maps them. ApiException
 * failures are kept as they are; other errors are wrapped in IllegalStateException.
 */
package com.allevex.app.feature.devices

import com.allevex.app.api.ApiException
import java.util.concurrent.CancellationException

internal suspend fun DevicesController.listDeviceRuntimeTypesResult(
    discover: Boolean,
    auth: DevicesController.ApiAuth,
    connectorId: String,
): Result<List<DeviceRuntimeType>> = runCatching {
    // discover selects the discovery endpoint; otherwise the stored list is fetched.
    if (discover) {
        devicesApi.discoverDeviceRuntimeTypes(auth.serverUrl, auth.accessToken, connectorId)
    } else {
        devicesApi.listDeviceRuntimeTypes(auth.serverUrl, auth.accessToken, connectorId)
    }.toDeviceRuntimeTypes()
}.onFailure { if (it is CancellationException) throw it }.recoverCatching { error ->
    if (error is ApiException) throw error
    // Throwing inside recoverCatching yields a failed Result holding the new exception; the
    // fallback message applies only when the cause has none.
    throw IllegalStateException(error.message ?: "Could not load agents.", error)
}
