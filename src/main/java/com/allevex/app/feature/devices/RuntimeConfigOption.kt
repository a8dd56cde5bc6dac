/*
 * Holds one selectable value with its label, and a disabled flag with an optional reason.
 */
package com.allevex.app.feature.devices

data class RuntimeConfigOption(
    val value: Any?,
    val label: String,
    val disabled: Boolean = false,
    val description: String? = null,
    val disabledReason: String? = null,
)
