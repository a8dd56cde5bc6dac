/*
 * Answer draft holding selected option ids, typed text and a useCustom flag.
 */
package com.allevex.app.feature.sessiondetail

internal data class RuntimeInputRequestDraft(
    val optionIds: List<String> = emptyList(),
    val customText: String = "",
    val useCustom: Boolean = false,
)
