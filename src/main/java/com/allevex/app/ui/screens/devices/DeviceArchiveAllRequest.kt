/*
 * Carries whether to archive or unarchive, plus the scope string.
 */
package com.allevex.app.ui.screens.devices

internal data class DeviceArchiveAllRequest(
  val archived: Boolean,
  val scope: String,
)
