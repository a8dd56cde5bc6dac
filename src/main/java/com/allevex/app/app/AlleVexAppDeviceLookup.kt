/*
 * Lets callers fetch one device by id as lookup(id), returning the controller's Result unchanged.
 */
package com.allevex.app.app

import com.allevex.app.feature.devices.DevicesController
import com.allevex.app.model.AgentDevice

internal class AlleVexAppDeviceLookup(
    private val controller: DevicesController,
) {
    suspend operator fun invoke(deviceId: String): Result<AgentDevice> = controller.getDevice(deviceId)
}
