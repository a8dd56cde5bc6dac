/*
 * Converts between org.json objects and plain Kotlin maps, lists and scalars, and supplies the
 * lenient readers the DTO mappers use. fromJson and toJson recurse through nested values.
 * parseJsonValue and formatJsonValue add the text step at either end of that path.
 */
package com.allevex.app.api

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Parses any JSON text into Map / List / String / Number / Boolean / null. Invalid text or trailing
 * characters throw.
 */
fun parseJsonValue(raw: String): Any? {
    val tokener = JSONTokener(raw)
    val value = tokener.nextValue()
    // nextClean returns the zero char only once the input is used up, so "1 2" fails here while "1
    // " passes.
    if (tokener.nextClean() != 0.toChar()) throw IllegalArgumentException("Unexpected text after the JSON value.")
    return fromJson(value)
}

/** Inverse of parseJsonValue, indented by two spaces. */
fun formatJsonValue(value: Any?): String =
    when (val json = toJson(value)) {
        is JSONObject -> json.toString(2)
        is JSONArray -> json.toString(2)
        JSONObject.NULL -> "null"
        is String -> JSONObject.quote(json)
        else -> json.toString()
    }

internal fun fromJson(value: Any?): Any? =
    when (value) {
        is JSONObject -> value.toMap()
        is JSONArray -> List(value.length()) { fromJson(value.opt(it)) }
        JSONObject.NULL -> null
        else -> value
    }

/**
 * Keys become strings through toString; anything that is not null, a map or an iterable is
 * returned as is.
 */
internal fun toJson(value: Any?): Any =
    when (value) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), toJson(v)) } }
        is Iterable<*> -> JSONArray().apply { value.forEach { put(toJson(it)) } }
        else -> value
    }

internal fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { fromJson(opt(it)) }

internal fun JSONObject.optMap(key: String): Map<String, Any?>? = optJSONObject(key)?.toMap()

/** A missing, null or blank value gives null. */
internal fun JSONObject.optStringOrNull(key: String): String? =
    if (isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

/**
 * A missing array gives an empty list; an element that is not an object throws JSONException.
 */
internal fun <T> JSONObject.objects(key: String, item: (JSONObject) -> T): List<T> {
    val array = optJSONArray(key) ?: return emptyList()
    return List(array.length()) { item(array.getJSONObject(it)) }
}

internal fun JSONObject.stringList(key: String): List<String> {
    val array = optJSONArray(key) ?: return emptyList()
    return List(array.length()) { array.getString(it) }
}
