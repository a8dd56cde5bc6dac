/*
 * Outcome of a config check: either the resulting config map or issues keyed by string.
 */
package com.allevex.app.feature.devices

sealed interface RuntimeConfigResult {
    data class Valid(
        val config: Map<String, Any?>,
    ) : RuntimeConfigResult

    data class Invalid(
        val issues: Map<String, RuntimeConfigIssue>,
    ) : RuntimeConfigResult
}
