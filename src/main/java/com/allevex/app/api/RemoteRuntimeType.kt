package com.allevex.app.api

/**
 * Wire shape of one runtime type entry.
 */
data class RemoteRuntimeType(
    val connectorId: String,
    val runtimeType: String,
    val displayName: String,
    val description: String?,
    val present: Boolean,
    val available: Boolean,
    val reason: String?,
    val recommended: Boolean,
    val recommendationRank: Int?,
    val schema: Map<String, Any?>?,
    val uiSchema: Map<String, Any?>,
    val defaults: Map<String, Any?>,
    val instancePolicy: String,
    val maxInstances: Int?,
)
