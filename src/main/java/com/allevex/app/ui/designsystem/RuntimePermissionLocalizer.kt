/*
 * Swaps a runtime's permission text for localized text when the permission is recognized, and
 * keeps the runtime's own text otherwise.
 */
package com.allevex.app.ui.designsystem

import com.allevex.app.feature.sessiondetail.RuntimePermissionTranslation
import com.allevex.app.feature.sessiondetail.runtimePermissionTranslation

internal class RuntimePermissionLocalizer(
    private val translations: Map<RuntimePermissionTranslation, LocalizedRuntimePermission>,
) {
    /**
     * Falls back to the given label and description when no translation matches or the map lacks
     * an entry for it.
     */
    fun localize(
        runtime: String?,
        permissionId: String,
        label: String,
        description: String?,
        metadata: Map<String, Any?> = emptyMap(),
    ): LocalizedRuntimePermission {
        val translation = runtimePermissionTranslation(runtime, permissionId, metadata)
            ?: return LocalizedRuntimePermission(label, description)
        // A localized entry always replaces the label, even when its description is null.
        val localized = translations[translation] ?: return LocalizedRuntimePermission(label, description)
        // Keep the localized label; fall back to the runtime's description when no localized one exists.
        return localized.copy(description = localized.description ?: description)
    }
}
