package com.allevex.app.feature.devices

/**
 * Row of a model with its effort rows; id defaults to nextRowId() and counts in equality.
 */
data class RuntimeCustomModelRow(
    val modelId: String = "",
    val displayName: String = "",
    val efforts: List<RuntimeEffortRow> = emptyList(),
    val id: Long = nextRowId(),
)
