/*
 * Revisioned capability list whose defaults describe an empty, not-yet-loaded state.
 */
package com.allevex.app.feature.sessiondetail

internal data class RuntimeCapabilities(
    val revision: Long = 0,
    val capabilities: List<EffectiveCapability> = emptyList(),
    val isLoaded: Boolean = false,
)
