/*
 * Marks a tracked device id as still awaited or as confirmed online.
 */
package com.allevex.app.feature.devices

enum class DevicePairingStatus {
    Waiting,
    Online
}
