package com.allevex.app.feature.devices

/**
 * Holds one typed editing state per form field, built by `RuntimeConfigForm.inputs`. `Text` serves
 * text, number and JSON fields, so kind decides parsing.
 */
sealed interface RuntimeConfigInput {
    data class Text(val value: String) : RuntimeConfigInput
    data class Toggle(val value: Boolean) : RuntimeConfigInput
    data class Choice(val value: Any?) : RuntimeConfigInput
    data class Gateway(val value: RuntimeGatewayDraft) : RuntimeConfigInput
    data class Environment(val rows: List<RuntimeEnvironmentRow>) : RuntimeConfigInput
    data class Models(val rows: List<RuntimeCustomModelRow>) : RuntimeConfigInput
}
