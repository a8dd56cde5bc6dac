/*
 * One prompt with an optional header, its options, and multiple and allowCustom flags.
 */
package com.allevex.app.feature.sessiondetail

internal data class RuntimeInputRequestQuestion(
    val id: String,
    val prompt: String,
    val header: String?,
    val multiple: Boolean,
    val allowCustom: Boolean,
    val options: List<RuntimeInputRequestOption>,
)
