/*
 * Items under an optional header; sectionByModelGroup uses a null header for unlabeled sections.
 */
package com.allevex.app.feature.sessiondetail

internal data class RuntimeModelSection<T>(
    val header: String?,
    val items: List<T>,
)
