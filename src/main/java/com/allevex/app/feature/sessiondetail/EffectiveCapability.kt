/*
 * Holds one capability's id, version, scope, optional runtime and session ids, three status flags
 * and parameter and metadata maps.
 */
package com.allevex.app.feature.sessiondetail

data class EffectiveCapability(
    val capabilityId: String,
    val version: String,
    val scope: String,
    val runtime: String?,
    val sessionId: String?,
    val supported: Boolean,
    val available: Boolean,
    val allowed: Boolean,
    val unavailableReason: String?,
    val parameters: Map<String, Any>,
    val runtimeId: String? = null,
    // 未指定なら runtime と同じ値を使う。
    val runtimeType: String? = runtime,
    val metadata: Map<String, Any> = emptyMap(),
) {
    /**
     * True only when all three flags hold; supported and allowed but not available gives false.
     */
    val usable: Boolean get() = supported && available && allowed
}
