package com.allevex.app.ui.screens.devices

/**
 * Private to this file.
 */
private enum class DeviceKind {
    Mac,
    Windows,
    Linux,
    Generic,
}
