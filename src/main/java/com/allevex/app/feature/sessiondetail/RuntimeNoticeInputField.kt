/*
 * Describes one input field by key, label, type string and required flag.
 */
package com.allevex.app.feature.sessiondetail

data class RuntimeNoticeInputField(
    val key: String,
    val label: String,
    val type: String,
    val required: Boolean,
)
