package com.allevex.app.feature.devices

/**
 * Key and value row with a removesInherited flag; id defaults to nextRowId().
 */
data class RuntimeEnvironmentRow(
    val key: String = "",
    val value: String = "",
    val removesInherited: Boolean = false,
    val id: Long = nextRowId(),
)
