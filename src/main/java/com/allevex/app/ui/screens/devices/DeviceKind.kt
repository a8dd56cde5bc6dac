/*
 * Maps a device's reported OS string to a platform kind and then to a drawable. deviceIconRes
 * classifies through deviceKind, then branches on theme and online status. Named platforms have
 * four variants each, while Generic shows one gray icon whenever offline, whatever the theme.
 */
package com.allevex.app.ui.screens.devices

import com.allevex.app.R

internal enum class DeviceKind {
    Mac,
    Windows,
    Linux,
    Generic,
}

/** The platform a device reports, e.g. "macos" or "Darwin" is Mac; unknown or absent is Generic. */
internal fun deviceKind(os: String?): DeviceKind = os.orEmpty().lowercase().let {
    // Order matters: "darwin" also contains "win", so the Mac test must come first. Any other
    // string containing "win", such as a lowercased "Windows 11", becomes Windows. Null becomes
    // empty and falls through to Generic.
    when {
        "mac" in it || "darwin" in it -> DeviceKind.Mac
        "win" in it -> DeviceKind.Windows
        "linux" in it -> DeviceKind.Linux
        else -> DeviceKind.Generic
    }
}

/** The device's icon for its platform, state and theme. */
internal fun deviceIconRes(os: String?, online: Boolean, darkMode: Boolean): Int = when (deviceKind(os)) {
    DeviceKind.Mac -> if (darkMode) {
        if (online) R.drawable.device_icon_dark_macos_online_3x else R.drawable.device_icon_dark_macos_offline_3x
    } else {
        if (online) R.drawable.device_icon_light_macos_online_3x else R.drawable.device_icon_light_macos_offline_3x
    }
    DeviceKind.Windows -> if (darkMode) {
        if (online) R.drawable.device_icon_dark_windows_online_3x else R.drawable.device_icon_dark_windows_offline_3x
    } else {
        if (online) R.drawable.device_icon_light_windows_online_3x else R.drawable.device_icon_light_windows_offline_3x
    }
    DeviceKind.Linux -> if (darkMode) {
        if (online) R.drawable.device_icon_dark_linux_online_3x else R.drawable.device_icon_dark_linux_offline_3x
    } else {
        if (online) R.drawable.device_icon_light_linux_online_3x else R.drawable.device_icon_light_linux_offline_3x
    }
    DeviceKind.Generic -> when {
        !online -> R.drawable.ic_devices_gray
        darkMode -> R.drawable.ic_devices_white
        else -> R.drawable.ic_devices_black
    }
}
