package com.allevex.app.ui.designsystem

/** A permission mode's display label and optional description, as shown to the user. */
internal data class LocalizedRuntimePermission(
    val label: String,
    val description: String?,
)
