package com.allevex.app.feature.devices

data class RuntimeConfigField(
    val id: String,
    val copy: RuntimeConfigCopy,
    val required: Boolean,
    val defaultValue: Any?,
    val kind: RuntimeConfigFieldKind,
    /**
     * Schema the field's value is checked against.
     */
    val schema: Map<String, Any?>,
) {
    /**
     * Falls back to the field id when the copy has no title.
     */
    val title: String
        get() = copy.title ?: id
}
