package com.allevex.app.feature.devices

/**
 * Effort row whose id defaults to nextRowId(); copy() keeps that id.
 */
data class RuntimeEffortRow(
    val effortId: String = "",
    val displayName: String = "",
    val id: Long = nextRowId(),
)
