/*
 * Runs a discovering refresh on the controller and reports only its failures through onMessage.
 */
package com.allevex.app.ui.screens.devices

import android.content.Context
import com.allevex.app.R
import com.allevex.app.feature.devices.DeviceAgentsController

internal suspend fun discoverDeviceAgents(
  controller: DeviceAgentsController,
  onMessage: (String, Boolean) -> Unit,
  context: Context,
) {
  // Success sends no message; each failure passes true as onMessage's flag.
  controller.refresh(discover = true).onFailure { error ->
    onMessage(failureText(context, error, R.string.device_agents_discover_failed), true)
  }
}
