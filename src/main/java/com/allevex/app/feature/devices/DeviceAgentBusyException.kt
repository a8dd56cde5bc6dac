/*
 * Fixed-message state error for when another Agent operation is still running.
 */
package com.allevex.app.feature.devices

internal class DeviceAgentBusyException :
    IllegalStateException("Another Agent operation is still running.")
