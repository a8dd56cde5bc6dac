/*
 * Holds the capability list with its revision and load state, and picks the entry that best fits a
 * capability and runtime.
 */
package com.allevex.app.feature.sessiondetail

data class EffectiveCapabilities(
    val revision: Long = 0,
    val capabilities: List<EffectiveCapability> = emptyList(),
    val connectorId: String? = null,
    val serverTime: String? = null,
    val isLoaded: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
) {
    fun find(capabilityId: String, runtimeId: String? = null, runtimeType: String? = null): EffectiveCapability? {
        val candidates = capabilities.filter { it.capabilityId == capabilityId }
        // With no runtime given, the first entry for the id wins, whatever its runtime fields.
        if (runtimeId == null && runtimeType == null) return candidates.firstOrNull()
        // Most specific match first: exact runtime id, then runtime name, then runtime type, then a generic entry.
        return candidates.firstOrNull { runtimeId != null && it.runtimeId == runtimeId }
            ?: candidates.firstOrNull { runtimeId != null && it.runtimeId == null && it.runtime == runtimeId }
            ?: candidates.firstOrNull {
                // An entry without a runtimeType is matched by its runtime field instead.
                runtimeType != null && it.runtimeId == null && (it.runtimeType ?: it.runtime) == runtimeType
            }
            ?: candidates.firstOrNull { it.runtimeId == null && it.runtimeType == null && it.runtime == null }
    }

    fun isUsable(capabilityId: String, runtimeId: String? = null, runtimeType: String? = null): Boolean {
        // A capability with no matching entry counts as unusable.
        return find(capabilityId, runtimeId, runtimeType)?.usable == true
    }
}
