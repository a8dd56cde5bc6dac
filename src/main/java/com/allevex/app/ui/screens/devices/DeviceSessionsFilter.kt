/*
 * Three mutually exclusive choices: Active, Archived, or All.
 */
package com.allevex.app.ui.screens.devices

internal enum class DeviceSessionsFilter { Active, Archived, All }
