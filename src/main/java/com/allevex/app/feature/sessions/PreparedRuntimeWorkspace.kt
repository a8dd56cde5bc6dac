/*
 * Holds a prepared workspace's catalog and settings, and resolves a selection id to the input
 * modalities of the model that owns it.
 */
package com.allevex.app.feature.sessions

data class PreparedRuntimeWorkspace(
    val preparationId: String,
    val expectedRevision: Long,
    val catalogRevision: Long,
    val catalog: NewSessionModelCatalog,
    val configurationSchema: String? = null,
    val configurationValues: Map<String, Any?> = emptyMap(),
    val inputModalitiesByModel: Map<String, List<String>> = emptyMap(),
    val defaultModelId: String? = null
) {
    fun inputModalities(selectionId: String?): List<String>? {
        if (selectionId.isNullOrBlank()) return defaultModelId?.let { inputModalitiesByModel[it] }
        // Blank selections use the default model. Otherwise a model matches by its own selection
        // id or a reasoning item's, and no match yields null.
        val model = catalog.models.firstOrNull { model ->
            model.selectionId == selectionId ||
                model.reasoningItems.any { it.selectionId == selectionId }
        } ?: return null
        return inputModalitiesByModel[model.id]
    }
}
