/*
 * An IllegalStateException with a fixed message, thrown when a runtime instance no longer exists.
 */
package com.allevex.app.feature.devices

class DeviceRuntimeMissingException : IllegalStateException("This Agent instance no longer exists.")
