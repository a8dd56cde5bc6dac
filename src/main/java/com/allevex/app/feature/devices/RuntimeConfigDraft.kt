/*
 * Keeps the editing state of a runtime config form as immutable copies: base values, per-field
 * inputs and per-field issues. Each edit returns a new draft. result() lets every field write its
 * input into a copy of base, then checks what was written and gathers the issues.
 */
package com.allevex.app.feature.devices

@ConsistentCopyVisibility
data class RuntimeConfigDraft internal constructor(
    val form: RuntimeConfigForm,
    private val base: Map<String, Any?>,
    val inputs: Map<String, RuntimeConfigInput>,
    private val original: Map<String, Any?>,
    val issues: Map<String, RuntimeConfigIssue> = emptyMap(),
    private val initial: List<Any?> = comparable(base, inputs),
) {
    /**
     * Compares against the snapshot taken at construction. Copies keep that snapshot, so a reset
     * still counts as a change if it differs from the starting state.
     */
    val hasChanges: Boolean
        get() = comparable(base, inputs) != initial

    /**
     * Drops the field's old issue so that a stale error clears as soon as the field is edited.
     */
    fun update(fieldId: String, input: RuntimeConfigInput): RuntimeConfigDraft =
        copy(
            inputs = inputs + (fieldId to input),
            issues = issues - fieldId,
        )

    fun resetToDefaults(): RuntimeConfigDraft {
        val reset = form.resetValues(original)
        return copy(base = reset, inputs = form.inputs(reset), issues = emptyMap())
    }

    fun withIssues(issues: Map<String, RuntimeConfigIssue>) = copy(issues = issues)

    fun result(): RuntimeConfigResult {
        val output = base.toMutableMap()
        val issues = linkedMapOf<String, RuntimeConfigIssue>()
        form.fields.forEach { field ->
            val writeIssue = field.write(inputs[field.id], output)
            val value = output[field.id]
            val issue = writeIssue
                ?: when {
                    // A Json field whose key is present is schema-checked even when its value is
                    // null.
                    value != null || field.kind == RuntimeConfigFieldKind.Json && output.containsKey(field.id) ->
                        runtimeConfigIssue(value, field.schema)
                    field.required && output[field.id] == null -> RuntimeConfigIssue.Required
                    else -> null
                }
            if (issue != null) {
                issues[field.id] = issue
            }
        }
        return if (issues.isEmpty()) {
            RuntimeConfigResult.Valid(output)
        } else {
            RuntimeConfigResult.Invalid(issues)
        }
    }
}
