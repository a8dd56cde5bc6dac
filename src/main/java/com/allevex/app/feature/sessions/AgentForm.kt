/*
 * Turns an agent session's options snapshot into a JSON-schema-style form, then fills and checks
 * values against it. configurationSchema maps each snapshot option to a property with title, type,
 * default and, for select options, enum values and names. defaults seeds initial values from such
 * a schema, and valid checks a filled value map field by field. modelInputModalities and
 * isModelImage separately report which input kinds the current model accepts and whether a media
 * type is a listed image type.
 */
package com.allevex.app.feature.sessions

import kotlin.math.absoluteValue
import org.json.JSONArray
import org.json.JSONObject

object AgentForm {
    /**
     * Matched only after isModelImage strips parameters and lowercases, so entries must stay
     * lowercase.
     */
    private val modelImageTypes = setOf("image/png", "image/jpeg", "image/gif", "image/webp")

    /**
     * Example: "Image/PNG; charset=x" becomes "image/png" and matches; an empty string never
     * matches.
     */
    fun isModelImage(mediaType: String): Boolean =
        mediaType.substringBefore(';').trim().lowercase() in modelImageTypes

    /**
     * Pairs the model option's currentValue (null when blank or absent) with a map from each key
     * under _meta.aa.modelInputModalities to its strings; no options array or no model option
     * gives null and an empty map.
     */
    fun modelInputModalities(snapshot: JSONObject?): Pair<String?, Map<String, List<String>>> {
        val options = snapshot?.optJSONArray("options") ?: return null to emptyMap()
        val model = (0 until options.length())
            .map(options::getJSONObject)
            .firstOrNull { it.optString("category") == "model" } ?: return null to emptyMap()
        val meta = model.optJSONObject("_meta")?.optJSONObject("aa")?.optJSONObject("modelInputModalities")
        val modalities = meta?.keys()?.asSequence()?.associateWith { id ->
            val values = meta.optJSONArray(id) ?: return@associateWith emptyList()
            (0 until values.length()).map(values::getString)
        } ?: emptyMap()
        return model.optString("currentValue").takeIf(String::isNotBlank) to modalities
    }

    /**
     * A declared default always wins; optional fields without one are left out, and required
     * fields get a blank value only for free-text strings, booleans and arrays.
     */
    fun defaults(schema: JSONObject): Map<String, Any> {
        val props = schema.optJSONObject("properties") ?: return emptyMap()
        val required = schema.optJSONArray("required")?.let { array ->
            (0 until array.length()).map(array::getString).toSet()
        }.orEmpty()
        return props.keys().asSequence().mapNotNull { key ->
            val prop = props.getJSONObject(key)
            val value = when {
                prop.has("default") -> prop.get("default")
                key !in required -> null
                // Enum strings get no blank value, so a required enum without a default stays
                // absent and valid fails until one is chosen.
                prop.optString("type") == "string" && !prop.has("enum") -> ""
                prop.optString("type") == "boolean" -> false
                prop.optString("type") == "array" -> JSONArray()
                else -> null
            }
            value?.let { key to it }
        }.toMap()
    }

    /**
     * Fails when the schema has no properties, a required key is missing, or any supplied key is
     * unknown or fails fieldValid; an empty map passes when nothing is required.
     */
    fun valid(schema: JSONObject, values: Map<String, Any?>): Boolean {
        val props = schema.optJSONObject("properties") ?: return false
        val required = schema.optJSONArray("required")
        if (required != null && (0 until required.length()).any { required.getString(it) !in values }) return false
        return values.all { (key, value) -> props.optJSONObject(key)?.let { fieldValid(it, value) } ?: false }
    }

    /**
     * A missing or unknown type rejects every value for that field.
     */
    private fun fieldValid(field: JSONObject, value: Any?): Boolean = when (field.optString("type")) {
        "string" -> stringValid(field, value)
        "boolean" -> value is Boolean
        "number", "integer" -> numberValid(field, value)
        "array" -> arrayValid(field, value)
        else -> false
    }

    private fun stringValid(field: JSONObject, value: Any?): Boolean {
        val text = value as? String ?: return false
        // Counts code points, so a surrogate-pair emoji counts once toward minLength and
        // maxLength; with an enum the text must equal an entry exactly.
        val length = text.codePointCount(0, text.length)
        return length >= field.optInt("minLength", 0) &&
            length <= field.optInt("maxLength", Int.MAX_VALUE) &&
            (!field.has("enum") || (0 until field.getJSONArray("enum").length()).any { field.getJSONArray("enum").getString(it) == text })
    }

    private fun numberValid(field: JSONObject, value: Any?): Boolean {
        // Any Number is widened to Double; for type integer, 3.0 passes and 3.5 fails the
        // remainder check.
        val number = (value as? Number)?.toDouble() ?: return false
        // Rejects NaN and infinities before the range checks.
        return number.absoluteValue <= Double.MAX_VALUE &&
            number >= field.optDouble("minimum", Double.NEGATIVE_INFINITY) &&
            number <= field.optDouble("maximum", Double.POSITIVE_INFINITY) &&
            (field.optString("type") != "integer" || number % 1.0 == 0.0)
    }

    private fun arrayValid(field: JSONObject, value: Any?): Boolean {
        // Only a JSONArray passes, matching the empty JSONArray that defaults supplies.
        val array = value as? JSONArray ?: return false
        return array.length() >= field.optInt("minItems", 0) && array.length() <= field.optInt("maxItems", Int.MAX_VALUE)
    }

    /**
     * Each option becomes a property keyed by configId, else id; model, effort and permission
     * options are skipped unless includeSelectionOptions is true, and non-boolean types all become
     * string.
     */
    fun configurationSchema(
        snapshot: JSONObject,
        includeSelectionOptions: Boolean = false,
    ): JSONObject {
        val props = JSONObject()
        val options = snapshot.optJSONArray("options") ?: JSONArray()
        for (i in 0 until options.length()) {
            val option = options.getJSONObject(i)
            if (!includeSelectionOptions && option.optString("category") in setOf("model", "effort", "permission")) continue
            // getString and get throw JSONException if an option lacks name, type or currentValue.
            val property = JSONObject()
                .put("title", option.getString("name"))
                .put("type", if (option.getString("type") == "boolean") "boolean" else "string")
                .put("default", option.get("currentValue"))
            if (option.getString("type") == "select") {
                val enumValues = JSONArray()
                val enumNames = JSONArray()
                val options = option.optJSONArray("options") ?: JSONArray()
                // Entries are either plain options or groups holding their own "options".
                for (j in 0 until options.length()) {
                    val groupOrOption = options.getJSONObject(j)
                    // Example: [{value:a,name:A},{options:[{value:b,name:B}]}] flattens to enum
                    // [a,b] and enumNames [A,B], keeping both arrays index-aligned.
                    val optionList = groupOrOption.optJSONArray("options") ?: JSONArray().put(groupOrOption)
                    for (k in 0 until optionList.length()) {
                        enumValues.put(optionList.getJSONObject(k).getString("value"))
                        enumNames.put(optionList.getJSONObject(k).getString("name"))
                    }
                }
                property.put("enum", enumValues).put("enumNames", enumNames)
            }
            // JSONObject.put replaces, so a later option with the same key overwrites an earlier
            // one.
            props.put(option.optString("configId", option.optString("id")), property)
        }
        return JSONObject().put("type", "object").put("properties", props)
    }
}
