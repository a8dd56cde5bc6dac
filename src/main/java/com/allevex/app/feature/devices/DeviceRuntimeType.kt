/*
 * Describes a runtime type a connector offers, with its config schema, UI hints, defaults and
 * instance limits.
 */
package com.allevex.app.feature.devices

/**
 * Unless overridden, a type allows one instance and is available but not recommended.
 */
data class DeviceRuntimeType(
    val connectorId: String,
    val type: String,
    val displayName: String,
    val description: String? = null,
    val present: Boolean,
    val available: Boolean = true,
    val reason: String? = null,
    val recommended: Boolean = false,
    val recommendationRank: Int? = null,
    val schema: Map<String, Any?>?,
    val uiSchema: Map<String, Any?> = emptyMap(),
    val defaults: Map<String, Any?> = emptyMap(),
    val instancePolicy: String = "single",
    val maxInstances: Int? = 1,
) {
    /**
     * Recomputed on each read by the top-level function from schema and uiSchema; schema may be
     * null.
     */
    val namedInstanceRequiredFields: List<String>
        get() = namedInstanceRequiredFields(schema, uiSchema)
}
