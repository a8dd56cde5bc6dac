/*
 * Counts configured, active runtimes whose status is Running; runtimes that are Starting are not
 * counted.
 */
@file:JvmName("DeviceAgentPreviewStateKt")

package com.allevex.app.feature.devices

internal fun DeviceRuntimeList.onlineAgentCount(): Int =
    runtimes.count { it.configured && it.active && it.status == DeviceRuntimeStatus.Running }
