/*
 * An IllegalStateException with a fixed message, thrown when a runtime type is no longer
 * available.
 */
package com.allevex.app.feature.devices

class DeviceRuntimeTypeUnavailableException : IllegalStateException("This Agent is no longer available.")
