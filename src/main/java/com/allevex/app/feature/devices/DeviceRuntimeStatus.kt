/*
 * Names ten states a device runtime can be in; it carries no extra properties.
 */
package com.allevex.app.feature.devices

enum class DeviceRuntimeStatus {
    Stopped,
    Discovering,
    Available,
    Unavailable,
    Validating,
    Starting,
    Running,
    Stopping,
    Error,
    Unknown,
}
