/*
 * Closed set of input kinds for a runtime config field. Some variants carry their own settings,
 * such as choice options, text flags or whether a number must be an integer.
 * RuntimeConfigDraft.result() checks for Json so that a null value that is present still gets
 * schema-checked.
 */
package com.allevex.app.feature.devices

sealed interface RuntimeConfigFieldKind {
    data class Choice(val options: List<RuntimeConfigOption>) : RuntimeConfigFieldKind
    data object Toggle : RuntimeConfigFieldKind
    data class Text(
        val path: Boolean,
        val secure: Boolean,
    ) : RuntimeConfigFieldKind

    data class Number(val integer: Boolean) : RuntimeConfigFieldKind
    data object KeyValue : RuntimeConfigFieldKind

    /**
     * Composite input with its own copy for the base URL and the API key.
     */
    data class ModelGateway(
        val baseUrl: RuntimeConfigCopy,
        val apiKey: RuntimeConfigCopy,
    ) : RuntimeConfigFieldKind
    data object CustomModels : RuntimeConfigFieldKind
    data object Json : RuntimeConfigFieldKind
}
