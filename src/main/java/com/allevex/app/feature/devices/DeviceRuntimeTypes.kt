/*
 * Helpers for a device's agent runtime types. They sort types: recommended first, then by rank,
 * display name and type key. They map remote type records to DeviceRuntimeType and build a
 * fallback type from an existing runtime. They also list the config fields a named instance must
 * fill, and pick a free default runtime name by comparing normalized, lowercased keys.
 */
package com.allevex.app.feature.devices

import com.allevex.app.api.RemoteRuntimeType
import com.allevex.app.api.RemoteRuntimeTypeList
import com.allevex.app.feature.sessions.runtimeLabel
import java.text.Normalizer

/**
 * Booleans sort false first, so negating recommended puts recommended types ahead; a null rank
 * maps to Int.MAX_VALUE, so ranks 1, 3, null sort in that order.
 */
internal val runtimeTypeComparator = compareBy<DeviceRuntimeType>(
    { !it.recommended },
    { it.recommendationRank ?: Int.MAX_VALUE },
    { it.displayName.lowercase() },
    { it.type },
)

fun DeviceRuntime.configRequiredFields(): List<String> =
    if (isDefaultInstance) emptyList() else namedInstanceRequiredFields(schema, uiSchema)

/**
 * Keeps only non-empty string entries that are also schema property names, in list order without
 * duplicates; with no properties map the result is empty.
 */
internal fun namedInstanceRequiredFields(
    schema: Map<String, Any?>?,
    uiSchema: Map<String, Any?>,
): List<String> {
    val properties = schema?.get("properties") as? Map<*, *> ?: return emptyList()
    val required = uiSchema["requiredForNamedInstance"] as? List<*> ?: emptyList<Any?>()
    return required.filterIsInstance<String>()
        .filter { it.isNotEmpty() && properties.containsKey(it) }
        .distinct()
}

/**
 * NFKC folds compatibility characters, then runs of whitespace collapse to one space, so "
 * My\t\tAgent " becomes "My Agent".
 */
fun normalizedRuntimeName(name: String): String =
    Normalizer.normalize(name, Normalizer.Form.NFKC)
        .trim()
        .replace("\\s+".toRegex(), " ")

fun runtimeNameKey(name: String): String = normalizedRuntimeName(name).lowercase()

/**
 * Adds the first free numeric suffix from 2 up, compared case-insensitively: with "Codex" and
 * "codex 2" taken, the result is "Codex 3"; the "dsh" type always uses base "DSH".
 */
fun suggestedRuntimeName(type: DeviceRuntimeType, runtimes: List<DeviceRuntime>): String {
    val base = if (type.type == "dsh") "DSH" else type.displayName
    val unavailable = runtimes.mapTo(mutableSetOf()) { runtimeNameKey(it.name) }
    if (runtimeNameKey(base) !in unavailable) return base
    var index = 2
    while (runtimeNameKey("$base $index") in unavailable) index++
    return "$base $index"
}

fun RemoteRuntimeTypeList.toDeviceRuntimeTypes(): List<DeviceRuntimeType> =
    runtimeTypes.map { it.toDeviceRuntimeType() }

fun RemoteRuntimeType.toDeviceRuntimeType(): DeviceRuntimeType = DeviceRuntimeType(
    connectorId = connectorId,
    type = runtimeType,
    displayName = displayName,
    description = description,
    present = present,
    available = available,
    reason = reason,
    recommended = recommended,
    recommendationRank = recommendationRank,
    schema = schema,
    uiSchema = uiSchema,
    defaults = defaults,
    instancePolicy = instancePolicy,
    maxInstances = maxInstances,
)

/**
 * Builds a type from the runtime's own fields; any field not passed keeps the DeviceRuntimeType
 * constructor default.
 */
internal fun DeviceRuntime.legacyType(): DeviceRuntimeType = DeviceRuntimeType(
    connectorId = connectorId,
    type = type,
    displayName = typeDisplayName ?: type.runtimeLabel(),
    present = present,
    schema = schema,
    uiSchema = uiSchema,
    defaults = defaults,
)
