/*
 * Holds one device detail entry: an optional path, display text, a session count and a sort key.
 */
package com.allevex.app.feature.devices

data class DeviceDetailWorkspace(
    val path: String?,
    val title: String,
    val detail: String,
    val sessionCount: Int,
    val sortKey: String,
)
