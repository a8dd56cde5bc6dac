/*
 * Calls the controller's refresh with its default arguments and discards the returned value.
 */
package com.allevex.app.ui.screens.devices

import com.allevex.app.feature.devices.DeviceAgentsController

internal suspend fun refreshDeviceAgents(
  controller: DeviceAgentsController,
) {
  controller.refresh()
}
