/*
 * Holds the data classes for device runtimes, files and terminals, plus the mappers from server
 * JSON to runtime and runtime-type records. The mappers read required ids with getString, which
 * throws JSONException when the key is absent. Other fields are filled with defaults or null.
 */
package com.allevex.app.api

import org.json.JSONObject

/** One configured agent runtime on a device; status is stopped|starting|running|error|… */
data class RemoteDeviceRuntime(
    val id: String,
    val connectorId: String,
    val runtimeType: String,
    val typeDisplayName: String?,
    val name: String,
    val configured: Boolean,
    val active: Boolean,
    val status: String,
    val present: Boolean,
    val isDefaultInstance: Boolean,
    val canActivate: Boolean,
    val config: Map<String, Any?>?,
    val schema: Map<String, Any?>?,
    val uiSchema: Map<String, Any?>,
    val defaults: Map<String, Any?>,
    val phaseMessage: String?,
    val errorCode: String?,
    val errorMessage: String?,
)

data class RemoteDeviceRuntimeList(val connectorId: String, val runtimes: List<RemoteDeviceRuntime>, val serverTime: String?)

/** A newly registered device with the token its connector signs in with. */
data class RemoteDeviceSetup(val device: RemoteDevice, val connectorToken: String, val serverUrl: String)

data class RemoteFileEntry(val name: String, val path: String, val isDirectory: Boolean, val size: Long?)

data class RemoteDirectory(val path: String, val entries: List<RemoteFileEntry>)

data class RemoteTextFile(val path: String, val content: String, val truncated: Boolean, val binary: Boolean)

/** An opened terminal: connect a WebSocket to streamUrl with authorizationToken. */
data class RemoteTerminal(val terminalId: String, val streamUrl: String, val authorizationToken: String)

/**
 * Missing config and schema stay null, while missing uiSchema and defaults become empty maps.
 * status defaults to "unknown", and the nested error object is flattened into errorCode and
 * errorMessage.
 */
fun JSONObject.toRemoteDeviceRuntime() = RemoteDeviceRuntime(
    id = getString("id"),
    connectorId = getString("connectorId"),
    runtimeType = getString("runtimeType"),
    typeDisplayName = optStringOrNull("typeDisplayName"),
    name = optString("name"),
    configured = optBoolean("configured"),
    active = optBoolean("active"),
    status = optString("status", "unknown"),
    present = optBoolean("present"),
    isDefaultInstance = optBoolean("isDefaultInstance"),
    canActivate = optBoolean("canActivate"),
    config = optMap("config"),
    schema = optMap("schema"),
    uiSchema = optMap("uiSchema").orEmpty(),
    defaults = optMap("defaults").orEmpty(),
    phaseMessage = optStringOrNull("phaseMessage"),
    errorCode = optJSONObject("error")?.optStringOrNull("code"),
    errorMessage = optJSONObject("error")?.optStringOrNull("message"),
)

/**
 * connectorId is required on the list; a list without runtimeTypes maps to an empty list.
 */
internal fun JSONObject.toRemoteRuntimeTypeList() = RemoteRuntimeTypeList(
    connectorId = getString("connectorId"),
    runtimeTypes = objects("runtimeTypes") {
        // Inside this lambda getString("connectorId") reads the outer list object, not the item,
        // so an item without its own connectorId takes the list's. recommendationRank and
        // maxInstances become null when absent or JSON null, and instancePolicy defaults to
        // "single".
        RemoteRuntimeType(
            connectorId = it.optString("connectorId", getString("connectorId")),
            runtimeType = it.getString("runtimeType"),
            displayName = it.optString("displayName"),
            description = it.optStringOrNull("description"),
            present = it.optBoolean("present"),
            available = it.optBoolean("available"),
            reason = it.optStringOrNull("reason"),
            recommended = it.optBoolean("recommended"),
            recommendationRank = if (it.has("recommendationRank") && !it.isNull("recommendationRank")) it.getInt("recommendationRank") else null,
            schema = it.optMap("schema"),
            uiSchema = it.optMap("uiSchema").orEmpty(),
            defaults = it.optMap("defaults").orEmpty(),
            instancePolicy = it.optString("instancePolicy", "single"),
            maxInstances = if (it.has("maxInstances") && !it.isNull("maxInstances")) it.getInt("maxInstances") else null,
        )
    },
)
