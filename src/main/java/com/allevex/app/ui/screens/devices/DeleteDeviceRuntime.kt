package com.allevex.app.ui.screens.devices

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allevex.app.R
import com.allevex.app.feature.devices.DeviceAgentsController
import com.allevex.app.feature.devices.DeviceRuntime

internal suspend fun deleteDeviceRuntime(
  controller: DeviceAgentsController,
  runtime: DeviceRuntime,
  deleting: MutableState<DeviceRuntime?>,
  deleteError: MutableState<String?>,
  context: Context,
  deleteBusy: MutableState<Boolean>,
) {
  // On failure, deleting keeps its runtime, so the error can be shown with it.
  controller.delete(runtime)
    .onSuccess { deleting.value = null }
    .onFailure { error -> deleteError.value = failureText(context, error, R.string.device_runtime_delete_failed) }
  // Cleared after either outcome, once delete has returned, so the dialog never stays locked in the working state.
  deleteBusy.value = false
}
