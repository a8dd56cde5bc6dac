/*
 * One selectable runtime choice with a label and a default flag. It is enabled unless told
 * otherwise, and its model, effort and group details are optional.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteRuntimeModelGroup

data class RuntimeSelectionOption(
    val selectionId: String,
    val label: String,
    val description: String?,
    val default: Boolean,
    val enabled: Boolean = true,
    val disabledReason: String? = null,
    val modelId: String? = null,
    val modelLabel: String? = null,
    val effortLabel: String? = null,
    val group: RemoteRuntimeModelGroup? = null,
)
