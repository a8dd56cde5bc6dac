/*
 * Builds an editable form model from a schema map. `from` reads the schema's "properties" object,
 * orders the fields by the UI schema's "order" list and then the remaining properties, and marks
 * which fields are required. `initialValues` merges the form defaults, a stored config and each
 * field's schema "default". `draft` turns those values into typed per-field inputs through
 * `inputs`. `resetValues` rebuilds the starting values but keeps the original values of the
 * caller-listed required fields.
 */
package com.allevex.app.feature.devices

import com.allevex.app.api.formatJsonValue

class RuntimeConfigForm private constructor(
    val fields: List<RuntimeConfigField>,
    private val defaults: Map<String, Any?>,
    private val requiredFields: Set<String>,
) {
    companion object {
        fun from(
            schema: Map<String, Any?>?,
            uiSchema: Map<String, Any?>,
            defaults: Map<String, Any?>,
            requiredFields: List<String> = emptyList(),
        ): RuntimeConfigForm? {
            // A null schema produces no form at all, so callers must handle a null result.
            schema ?: return null
            val definitions = schema.objectValue("properties")
            // Caller-listed names count only if the schema defines them. For example, schema
            // required ["a"] plus requiredFields ["b","z"], with properties a and b, gives {a, b}.
            val required = (schema.stringList("required") + requiredFields.filter(definitions::containsKey))
                .toSet()
            // Names in "order" that the schema does not define are dropped, so a stale UI order
            // cannot add fields.
            val order = uiSchema.stringList("order").filter(definitions::containsKey)
            // With properties x, y, z and order ["z","q"], "q" is dropped and the keys become [z,
            // x, y].
            val keys = order + definitions.keys.filter { it !in order }
            val fields = keys.mapNotNull { key ->
                val definition = definitions[key].asObject() ?: return@mapNotNull null
                RuntimeConfigField(
                    id = key,
                    copy = definition.copy(),
                    required = key in required,
                    defaultValue = definition["default"],
                    kind = fieldKind(definition, uiField(uiSchema, key)),
                    schema = definition,
                )
            }
            // Only the caller-supplied required names that survived filtering are stored. The
            // schema's own "required" list is not included, and `resetValues` preserves only these
            // names.
            return RuntimeConfigForm(
                fields = fields,
                defaults = defaults,
                requiredFields = requiredFields
                    .filter { it in required }
                    .toSet(),
            )
        }
    }

    /**
     * Stored config overrides form defaults, and a schema default fills only keys that are still
     * absent. A key present with a null value stays null and blocks the schema default.
     */
    fun initialValues(config: Map<String, Any?>?): Map<String, Any?> =
        (defaults + (config ?: emptyMap())).toMutableMap().also { values ->
            fields.forEach { field ->
                if (!values.containsKey(field.id) && field.defaultValue != null) {
                    values[field.id] = field.defaultValue
                }
            }
        }

    /**
     * The same merged map serves as both base and original, so the draft starts unchanged.
     */
    fun draft(config: Map<String, Any?>?): RuntimeConfigDraft {
        val values = initialValues(config)
        return RuntimeConfigDraft(
            form = this,
            base = values,
            inputs = inputs(values),
            original = values,
        )
    }

    /**
     * The stored config is discarded. Then each required field with a non-null original value gets
     * that value back.
     */
    internal fun resetValues(original: Map<String, Any?>): Map<String, Any?> =
        initialValues(null).toMutableMap().also { values ->
            requiredFields.forEach { key -> original[key]?.let { values[key] = it } }
        }

    internal fun inputs(values: Map<String, Any?>): Map<String, RuntimeConfigInput> =
        fields.associate { field ->
            val candidate = values[field.id]
            // Non-numbers show as empty number text. A toggle is on only for exactly true, and a
            // choice passes the raw value through.
            field.id to when (val kind = field.kind) {
                is RuntimeConfigFieldKind.Text -> RuntimeConfigInput.Text(candidate as? String ?: candidate?.toString().orEmpty())
                is RuntimeConfigFieldKind.Number -> RuntimeConfigInput.Text((candidate as? Number)?.let(::displayText).orEmpty())
                RuntimeConfigFieldKind.Toggle -> RuntimeConfigInput.Toggle(candidate == true)
                is RuntimeConfigFieldKind.Choice -> RuntimeConfigInput.Choice(candidate)
                is RuntimeConfigFieldKind.ModelGateway -> {
                    // Missing or non-string "baseUrl" and "apiKey" entries become empty strings.
                    val source = candidate as? Map<String, Any?>
                    RuntimeConfigInput.Gateway(
                        RuntimeGatewayDraft(
                            baseUrl = source?.get("baseUrl") as? String ?: "",
                            apiKey = source?.get("apiKey") as? String ?: "",
                        ),
                    )
                }
                RuntimeConfigFieldKind.KeyValue ->
                    RuntimeConfigInput.Environment(
                        ((candidate as? Map<*, *>) ?: emptyMap<Any?, Any?>())
                            .mapNotNull { (key, value) ->
                                val name = key as? String ?: return@mapNotNull null
                                // A null value marks a variable that removes the inherited one.
                                // Other non-string values show as empty text. Non-string keys are
                                // skipped, and rows are sorted by name.
                                RuntimeEnvironmentRow(name, value as? String ?: "", removesInherited = value == null)
                            }
                            .sortedBy(RuntimeEnvironmentRow::key),
                    )
                RuntimeConfigFieldKind.CustomModels ->
                    RuntimeConfigInput.Models(
                        ((candidate as? List<*>) ?: emptyList<Any?>()).mapNotNull { value ->
                            val model = value as? Map<String, Any?> ?: return@mapNotNull null
                            RuntimeCustomModelRow(
                                modelId = model["modelId"] as? String ?: "",
                                displayName = model["displayName"] as? String ?: "",
                                efforts = (model["efforts"] as? List<*> ?: emptyList<Any?>()).mapNotNull { entry ->
                                    val row = entry as? Map<String, Any?> ?: return@mapNotNull null
                                    RuntimeEffortRow(
                                        effortId = row["effortId"] as? String ?: "",
                                        displayName = row["displayName"] as? String ?: "",
                                    )
                                },
                            )
                        },
                    )
                // A null value gives empty text; anything else is rendered by `formatJsonValue`.
                RuntimeConfigFieldKind.Json ->
                    RuntimeConfigInput.Text(candidate?.let(::formatJsonValue).orEmpty())
            }
        }
}
