/*
 * Turns schema-like maps into runtime configuration form fields, writes edited form inputs back
 * into a config map, and checks values against schema keywords. fieldKind picks how a property is
 * edited, and write converts that kind's input into the stored value while reporting input
 * problems. runtimeConfigIssue then validates stored values recursively through anyOf/oneOf,
 * types, enums, lengths, ranges, items and properties. Maps count as JSON objects only when every
 * key is a string, and numbers compare by their double value, so 1 and 1.0 match. Row ids come
 * from one process-wide counter.
 */
package com.allevex.app.feature.devices

import com.allevex.app.api.parseJsonValue
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * Shared by every caller of nextRowId; it starts at 0, so the first id handed out is 1.
 */
private val rowIds = AtomicLong()

/**
 * The checks run in a fixed order, so earlier ones win: a boolean schema with component "select"
 * becomes Toggle, and a string schema with an enum becomes Choice rather than Text. Anything not
 * matched falls through to Json.
 */
internal fun fieldKind(
    schema: Map<String, Any?>,
    ui: Map<String, Any?>,
): RuntimeConfigFieldKind {
    val component = ui["component"] as? String
    val type = schema["type"] as? String
    if (component == "customModels") return RuntimeConfigFieldKind.CustomModels
    if (component == "modelGateway") {
        // Missing or non-object properties give empty maps, so the copies then hold only nulls.
        val properties = schema.objectValue("properties")
        return RuntimeConfigFieldKind.ModelGateway(
            baseUrl = properties.objectValue("baseUrl").copy(),
            apiKey = properties.objectValue("apiKey").copy(),
        )
    }
    // additionalProperties must be a map here; true or false alone does not make a key-value
    // field.
    if (component == "keyValue" || (type == "object" && schema["additionalProperties"] is Map<*, *>)) {
        return RuntimeConfigFieldKind.KeyValue
    }
    if (type == "boolean") return RuntimeConfigFieldKind.Toggle
    val enum = schema["enum"] as? List<*>
    if (!enum.isNullOrEmpty() || component == "select") {
        return RuntimeConfigFieldKind.Choice(choiceOptions(schema, ui))
    }
    if (type == "number" || type == "integer") {
        return RuntimeConfigFieldKind.Number(type == "integer")
    }
    // A "password" or "secure" component only takes effect for string types; without type "string"
    // it reaches Json.
    if (type == "string" || component == "path") {
        return RuntimeConfigFieldKind.Text(
            path = component == "path",
            secure = component == "password" || component == "secure",
        )
    }
    return RuntimeConfigFieldKind.Json
}

/**
 * Values come from the schema enum, or else from the UI options. Labels fall back from option
 * label to enumNames at the same index to displayText. Example: enum [1, 2] with option {value:
 * 1.0, label: "One"} gives labels "One" and "2".
 */
private fun choiceOptions(
    schema: Map<String, Any?>,
    ui: Map<String, Any?>,
): List<RuntimeConfigOption> {
    // Non-object entries and entries without a "value" key are dropped; an entry whose value is
    // null is kept.
    val uiOptions = (ui["options"] as? List<*> ?: emptyList<Any?>())
        .mapNotNull { it.asObject() }
        .filter { it.containsKey("value") }
    val enumNames = schema["enumNames"] as? List<*>
    val values = schema["enum"] as? List<*> ?: uiOptions.map { it["value"] }
    return values.mapIndexed { index, value ->
        val option = uiOptions.firstOrNull { jsonEquals(it["value"], value) }
        RuntimeConfigOption(
            value = value,
            label = (option?.get("label") as? String)?.takeIf(String::isNotBlank)
                ?: (enumNames?.getOrNull(index) as? String)?.takeIf(String::isNotBlank)
                ?: displayText(value),
            disabled = option?.get("disabled") == true,
            description = (option?.get("description") as? String)?.takeIf(String::isNotBlank),
            disabledReason = (option?.get("disabledReason") as? String)?.takeIf(String::isNotBlank),
        )
    }
}

/**
 * A direct entry for the name wins over one nested under "fields"; no object at either place gives
 * an empty map.
 */
internal fun uiField(uiSchema: Map<String, Any?>, name: String): Map<String, Any?> =
    uiSchema[name].asObject() ?: uiSchema["fields"].asObject()?.get(name).asObject() ?: emptyMap()

/**
 * Blank strings become null, so callers only see text that has content.
 */
internal fun Map<String, Any?>.copy(): RuntimeConfigCopy {
    val i18n = objectValue("metadata").objectValue("i18n")
    return RuntimeConfigCopy(
        title = (this["title"] as? String)?.takeIf(String::isNotBlank),
        description = (this["description"] as? String)?.takeIf(String::isNotBlank),
        labelKey = (i18n["labelKey"] as? String)?.takeIf(String::isNotBlank),
        descriptionKey = (i18n["descriptionKey"] as? String)?.takeIf(String::isNotBlank),
    )
}

/**
 * Returns null on success. InvalidNumber and InvalidJson return before writing, so the old config
 * entry stays. KeyValue and CustomModels write first and then report their issue. Input of the
 * wrong subtype counts as empty.
 */
internal fun RuntimeConfigField.write(
    input: RuntimeConfigInput?,
    config: MutableMap<String, Any?>,
): RuntimeConfigIssue? {
    when (kind) {
        is RuntimeConfigFieldKind.Text -> {
            val value = (input as? RuntimeConfigInput.Text)?.value.orEmpty()
            // The text is not trimmed, so "  " is stored; an empty value stays only when the field
            // is required.
            if (value.isEmpty() && !required) config.remove(id)
            else config[id] = value
        }

        is RuntimeConfigFieldKind.Number -> {
            val raw = (input as? RuntimeConfigInput.Text)?.value.orEmpty().trim()
            if (raw.isEmpty()) {
                config.remove(id)
                return null
            }
            val number = raw.toDoubleOrNull()?.takeIf { it.isFinite() }
                ?: return RuntimeConfigIssue.InvalidNumber
            // Whole numbers are stored as Long: "3.0" becomes 3, "2.5" stays 2.5. The bound keeps
            // toLong from clamping, so "1e19" stays a Double.
            config[id] = if (number % 1.0 == 0.0 && abs(number) < Long.MAX_VALUE.toDouble()) {
                number.toLong()
            } else {
                number
            }
        }

        RuntimeConfigFieldKind.Toggle -> {
            // Missing input writes false rather than removing the key.
            config[id] = (input as? RuntimeConfigInput.Toggle)?.value == true
        }

        is RuntimeConfigFieldKind.Choice -> {
            val value = (input as? RuntimeConfigInput.Choice)?.value
            if (value == null) config.remove(id) else config[id] = value
        }

        is RuntimeConfigFieldKind.ModelGateway -> {
            val gateway = (input as? RuntimeConfigInput.Gateway)?.value
                ?: RuntimeGatewayDraft()
            // If either part has text, both parts are written, including the empty one.
            if (gateway.baseUrl.isEmpty() && gateway.apiKey.isEmpty()) {
                config.remove(id)
            } else {
                config[id] = linkedMapOf("baseUrl" to gateway.baseUrl, "apiKey" to gateway.apiKey)
            }
        }

        // Names are trimmed and blank names skipped. A repeated name overwrites the earlier value
        // but keeps its first position in the linked map. A row that removes an inherited variable
        // stores the name with a null value.
        RuntimeConfigFieldKind.KeyValue -> {
            val values = linkedMapOf<String, String?>()
            var duplicate = false
            (input as? RuntimeConfigInput.Environment)?.rows.orEmpty().forEach { row ->
                val name = row.key.trim()
                if (name.isEmpty()) return@forEach
                duplicate = duplicate || values.containsKey(name)
                values[name] = if (row.removesInherited) null else row.value
            }
            config[id] = values
            if (duplicate) return RuntimeConfigIssue.DuplicateVariable
        }

        RuntimeConfigFieldKind.CustomModels -> {
            val modelIds = linkedSetOf<String>()
            var issue: RuntimeConfigIssue? = null
            // Rows and efforts that are entirely blank are dropped. Ids are compared after
            // trimming, so two rows with only display names both have id "" and count as
            // duplicates. The issue variable is overwritten, so the last duplicate found is the
            // one returned.
            val models = (input as? RuntimeConfigInput.Models)?.rows.orEmpty().mapNotNull { row ->
                val modelId = row.modelId.trim()
                val displayName = row.displayName.trim()
                val efforts = mutableListOf<Map<String, Any?>>()
                val effortIds = linkedSetOf<String>()
                row.efforts.forEach { effort ->
                    val effortId = effort.effortId.trim()
                    val effortName = effort.displayName.trim()
                    if (effortId.isEmpty() && effortName.isEmpty()) return@forEach
                    if (!effortIds.add(effortId)) issue = RuntimeConfigIssue.DuplicateEffort
                    efforts += linkedMapOf("effortId" to effortId, "displayName" to effortName)
                }
                if (modelId.isEmpty() && displayName.isEmpty() && efforts.isEmpty()) {
                    return@mapNotNull null
                }
                if (!modelIds.add(modelId)) issue = RuntimeConfigIssue.DuplicateModel
                linkedMapOf<String, Any?>(
                    "modelId" to modelId,
                    "displayName" to displayName,
                ).also {
                    // The efforts key is left out when a model has none.
                    if (efforts.isNotEmpty()) it["efforts"] = efforts
                }
            }
            config[id] = models
            if (issue != null) return issue
        }

        RuntimeConfigFieldKind.Json -> {
            val raw = (input as? RuntimeConfigInput.Text)?.value.orEmpty().trim()
            if (raw.isEmpty()) {
                config.remove(id)
            } else {
                // A parse failure returns at once and leaves the existing entry in place.
                val parsed = runCatching { parseJsonValue(raw) }
                    .getOrElse { return RuntimeConfigIssue.InvalidJson }
                config[id] = parsed
            }
        }
    }
    return null
}

/**
 * Whole finite numbers drop the fraction: 3.0 gives "3", 2.5 gives "2.5", NaN gives "NaN".
 */
internal fun displayText(value: Any?): String = when (value) {
    null -> "null"
    is Number -> {
        val number = value.toDouble()
        if (number.isFinite() && number % 1.0 == 0.0 && abs(number) < Long.MAX_VALUE.toDouble()) {
            number.toLong().toString()
        } else {
            value.toString()
        }
    }
    else -> value.toString()
}

/**
 * The first problem found is returned, in this order: anyOf/oneOf, type, enum, then checks for the
 * value's own kind. Any failure inside a variant only counts as a non-match, so it surfaces as
 * UnsupportedValue. An empty anyOf list has zero matches and always fails, and oneOf needs exactly
 * one match.
 */
fun runtimeConfigIssue(value: Any?, schema: Map<String, Any?>): RuntimeConfigIssue? {
    listOf("anyOf", "oneOf").forEach { keyword ->
        val variants = schema[keyword] as? List<*> ?: return@forEach
        val matches = variants.count { variant ->
            val variantSchema = variant.asObject()
            variantSchema != null && runtimeConfigIssue(value, variantSchema) == null
        }
        if (matches == 0 || (keyword == "oneOf" && matches != 1)) {
            return RuntimeConfigIssue.UnsupportedValue
        }
    }
    val types = when (val type = schema["type"]) {
        is String -> listOf(type)
        is List<*> -> type.filterIsInstance<String>()
        else -> emptyList()
    }
    // Type names that are not recognised match any value, so they never reject.
    if (types.isNotEmpty() && types.none { matchesJsonType(value, it) }) {
        return RuntimeConfigIssue.UnsupportedValue
    }
    (schema["enum"] as? List<*>)?.let { values ->
        if (values.none { jsonEquals(it, value) }) return RuntimeConfigIssue.ChooseOption
    }
    when (value) {
        is String -> {
            // Length is counted in code points, so a character made of a surrogate pair counts as
            // 1. Falling short of minLength is reported as Required.
            val valueLength = value.codePointCount(0, value.length).toDouble()
            schema.number("minLength")?.let { if (valueLength < it) return RuntimeConfigIssue.Required }
            schema.number("maxLength")?.let { if (valueLength > it) return RuntimeConfigIssue.TooLong }
            (schema["pattern"] as? String)?.let { pattern ->
                // An invalid pattern in the schema is ignored rather than reported.
                val regex = runCatching { Regex(pattern) }.getOrNull()
                // containsMatchIn is unanchored, so pattern "a" accepts "cat".
                if (regex != null && !regex.containsMatchIn(value)) return RuntimeConfigIssue.InvalidFormat
            }
        }
        is Number -> {
            // NaN and infinite values are always out of range, whatever the bounds.
            val number = value.toDouble().takeIf { it.isFinite() } ?: return RuntimeConfigIssue.OutOfRange
            schema.number("minimum")?.let { if (number < it) return RuntimeConfigIssue.OutOfRange }
            schema.number("maximum")?.let { if (number > it) return RuntimeConfigIssue.OutOfRange }
        }
        is List<*> -> {
            schema.number("minItems")?.let { if (value.size < it) return RuntimeConfigIssue.InvalidItemCount }
            schema.number("maxItems")?.let { if (value.size > it) return RuntimeConfigIssue.InvalidItemCount }
            // distinct uses plain equality, so a Long 1 and a Double 1.0 count as different items
            // here, unlike in the enum check.
            if (schema["uniqueItems"] == true && value.distinct().size != value.size) {
                return RuntimeConfigIssue.DuplicateItems
            }
            // Each element is checked in order, and the first element's issue is returned.
            schema["items"].asObject()?.let { item ->
                value.forEach { element -> runtimeConfigIssue(element, item)?.let { return it } }
            }
        }
        is Map<*, *> -> {
            val properties = schema.objectValue("properties")
            schema.stringList("required").forEach {
                if (!value.containsKey(it)) return RuntimeConfigIssue.IncompleteGroup
            }
            value.forEach { (key, element) ->
                val name = key as? String ?: return RuntimeConfigIssue.UnsupportedField
                schema["propertyNames"].asObject()?.let { names ->
                    runtimeConfigIssue(name, names)?.let { return it }
                }
                when (val property = properties[name].asObject()) {
                    // false rejects unknown properties and a map validates them. An absent or true
                    // value accepts them. A map with non-string keys becomes an empty schema,
                    // which accepts anything.
                    null -> when (val additional = schema["additionalProperties"]) {
                        false -> return RuntimeConfigIssue.UnsupportedField
                        is Map<*, *> -> runtimeConfigIssue(element, additional.asObject().orEmpty())?.let { return it }
                        else -> Unit
                    }
                    else -> runtimeConfigIssue(element, property)?.let { return it }
                }
            }
        }
    }
    return null
}

/**
 * Rows are reduced to lists of their content fields, so two states compare equal when only other
 * row properties, such as row ids, differ. Other inputs are compared as they are.
 */
internal fun comparable(base: Map<String, Any?>, inputs: Map<String, RuntimeConfigInput>): List<Any?> {
    val fields = buildMap<String, Any?> {
        inputs.forEach { (key, input) ->
            put(
                key,
                when (input) {
                    is RuntimeConfigInput.Environment -> input.rows.map { listOf(it.key, it.value, it.removesInherited) }
                    is RuntimeConfigInput.Models -> input.rows.map { model ->
                        listOf(
                            model.modelId,
                            model.displayName,
                            model.efforts.map { listOf(it.effortId, it.displayName) },
                        )
                    }
                    else -> input
                },
            )
        }
    }
    return listOf(base, fields)
}

/**
 * "integer" accepts 2.0 as a Double. Infinity fails the bound and NaN fails the modulo test.
 */
private fun matchesJsonType(value: Any?, type: String): Boolean = when (type) {
    "object" -> value is Map<*, *>
    "array" -> value is List<*>
    "string" -> value is String
    "number" -> value is Number
    "integer" -> value is Number && abs(value.toDouble()) <= Double.MAX_VALUE && value.toDouble() % 1.0 == 0.0
    "boolean" -> value is Boolean
    "null" -> value == null
    else -> true
}

/**
 * Only top-level numbers are compared by value; numbers inside lists or maps still compare with
 * equals.
 */
private fun jsonEquals(left: Any?, right: Any?): Boolean =
    if (left is Number && right is Number) left.toDouble() == right.toDouble() else left == right

// Only maps whose keys are all strings count as JSON objects.
internal fun Any?.asObject(): Map<String, Any?>? {
    val map = this as? Map<*, *> ?: return null
    // An empty map passes this check, so it counts as an empty object.
    if (!map.keys.all { it is String }) return null
    @Suppress("UNCHECKED_CAST")
    return map as Map<String, Any?>
}

internal fun Map<String, Any?>.objectValue(key: String): Map<String, Any?> =
    this[key].asObject().orEmpty()

internal fun Map<String, Any?>.stringList(key: String): List<String> =
    (this[key] as? List<*>).orEmpty().filterIsInstance<String>()

/**
 * Only numeric values count, so a bound written as the string "5" is ignored.
 */
private fun Map<String, Any?>.number(key: String): Double? = (this[key] as? Number)?.toDouble()

/**
 * The increment is atomic, so ids are unique across threads within one process.
 */
internal fun nextRowId(): Long = rowIds.incrementAndGet()
