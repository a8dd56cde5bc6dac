/*
 * One selectable choice: an id, a label and an optional description.
 */
package com.allevex.app.feature.sessiondetail

internal data class RuntimeInputRequestOption(
    val id: String,
    val label: String,
    val description: String?,
)
