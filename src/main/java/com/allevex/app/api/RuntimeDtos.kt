/*
 * Defines the session-runtime, capability, notice and catalog records and the mappers that fill
 * them from server JSON. Several records keep raw, the whole object converted by toMap, next to
 * the parsed fields. The catalog mapper is reused: toRemotePreparedWorkspace runs
 * toRemoteRuntimeModelCatalog on its nested catalog. Models and permission options share the
 * private toSelection reader.
 */
package com.allevex.app.api

import org.json.JSONObject

/** Live runtime state of a session; status is idle|running|waiting_approval|error. raw keeps every field. */
data class RemoteSessionRuntimeState(
    val status: String,
    val activeTurnId: String?,
    val revision: Long,
    val updatedAt: String?,
    val raw: Map<String, Any?>,
)

data class RemoteSessionRuntimeStateResponse(val state: RemoteSessionRuntimeState, val serverTime: String?)

/** Mirror of one effective capability. */
data class RemoteCapability(
    val capabilityId: String,
    val version: String,
    val scope: String,
    val runtime: String?,
    val runtimeId: String?,
    val runtimeType: String?,
    val sessionId: String?,
    val supported: Boolean,
    val available: Boolean,
    val allowed: Boolean,
    val unavailableReason: String?,
    val parameters: Map<String, Any?>,
    val metadata: Map<String, Any?>,
)

data class RemoteCapabilitySet(val revision: Long, val capabilities: List<RemoteCapability>)

data class RemoteRuntimeCapabilities(val connectorId: String?, val capabilitySet: RemoteCapabilitySet, val serverTime: String?)

/** One runtime notice (approval, question, notification); raw keeps actions, blocking and fields. */
data class RemoteRuntimeNotice(
    val noticeId: String,
    val sessionId: String,
    val type: String,
    val status: String,
    val title: String?,
    val body: String?,
    val createdAt: String?,
    val raw: Map<String, Any?>,
)

data class RemoteRuntimeNoticeListResponse(val notices: List<RemoteRuntimeNotice>, val serverTime: String?)

data class RemoteRuntimeModelGroup(val id: String, val displayName: String, val itemDisplayName: String?)

/** One selectable entry of a model or permission catalog. */
data class RemoteRuntimeSelection(
    val selectionId: String,
    val label: String,
    val description: String?,
    val default: Boolean,
    val enabled: Boolean,
    val disabledReason: String?,
)

data class RemoteRuntimeModel(
    val id: String,
    val option: RemoteRuntimeSelection,
    val group: RemoteRuntimeModelGroup?,
    val reasoningItems: List<RemoteRuntimeSelection>,
)

data class RemoteRuntimeModelCatalog(val revision: Long, val models: List<RemoteRuntimeModel>)

data class RemoteRuntimePermissionCatalog(val revision: Long, val options: List<RemoteRuntimeSelection>)

data class RemoteRuntimeModelCatalogResponse(val catalog: RemoteRuntimeModelCatalog, val serverTime: String?)

data class RemoteRuntimePermissionCatalogResponse(val catalog: RemoteRuntimePermissionCatalog, val serverTime: String?)

/** Result of preparing a workspace for a new session. */
data class RemotePreparedWorkspace(
    val preparationId: String,
    val expectedRevision: Long,
    val catalogRevision: Long,
    val catalog: RemoteRuntimeModelCatalog,
    val configurationSchema: String?,
    val configurationValues: Map<String, Any?>,
    val inputModalitiesByModel: Map<String, List<String>>,
    val defaultModelId: String?,
)

/**
 * A missing status reads as "idle" and a missing revision as 0; raw keeps every field, these
 * included.
 */
fun JSONObject.toRemoteSessionRuntimeState() = RemoteSessionRuntimeState(
    status = optString("status", "idle"),
    activeTurnId = optStringOrNull("activeTurnId"),
    revision = optLong("revision"),
    updatedAt = optStringOrNull("updatedAt"),
    raw = toMap(),
)

/**
 * Each capability requires capabilityId. version defaults to "1" and scope to "session", and
 * supported, available and allowed default to false.
 */
fun JSONObject.toRemoteCapabilitySet() = RemoteCapabilitySet(
    revision = optLong("revision"),
    capabilities = objects("capabilities") {
        RemoteCapability(
            capabilityId = it.getString("capabilityId"),
            version = it.optString("version", "1"),
            scope = it.optString("scope", "session"),
            runtime = it.optStringOrNull("runtime"),
            runtimeId = it.optStringOrNull("runtimeId"),
            runtimeType = it.optStringOrNull("runtimeType"),
            sessionId = it.optStringOrNull("sessionId"),
            supported = it.optBoolean("supported"),
            available = it.optBoolean("available"),
            allowed = it.optBoolean("allowed"),
            unavailableReason = it.optStringOrNull("unavailableReason"),
            parameters = it.optMap("parameters").orEmpty(),
            metadata = it.optMap("metadata").orEmpty(),
        )
    },
)

/**
 * A missing capabilitySet yields revision 0 with no capabilities instead of throwing.
 */
internal fun JSONObject.toRemoteRuntimeCapabilities() = RemoteRuntimeCapabilities(
    connectorId = optStringOrNull("connectorId"),
    capabilitySet = optJSONObject("capabilitySet")?.toRemoteCapabilitySet() ?: RemoteCapabilitySet(0, emptyList()),
    serverTime = optStringOrNull("serverTime"),
)

/**
 * noticeId and sessionId are required; type defaults to "notification" and status to "open".
 */
fun JSONObject.toRemoteRuntimeNotice() = RemoteRuntimeNotice(
    noticeId = getString("noticeId"),
    sessionId = getString("sessionId"),
    type = optString("type", "notification"),
    status = optString("status", "open"),
    title = optStringOrNull("title"),
    body = optStringOrNull("body"),
    createdAt = optStringOrNull("createdAt"),
    raw = toMap(),
)

/**
 * enabled defaults to true, unlike the other flags in this file, so a selection without it stays
 * selectable; default falls back to false.
 */
private fun JSONObject.toSelection() = RemoteRuntimeSelection(
    selectionId = getString("selectionId"),
    label = optString("label"),
    description = optStringOrNull("description"),
    default = optBoolean("default"),
    enabled = optBoolean("enabled", true),
    disabledReason = optStringOrNull("disabledReason"),
)

/**
 * Each model object is read twice: once as the model with id, group and reasoningItems, and once
 * by toSelection as its selectable option. It must therefore carry both id and selectionId.
 */
internal fun JSONObject.toRemoteRuntimeModelCatalog() = RemoteRuntimeModelCatalog(
    revision = optLong("revision"),
    models = objects("models") { model ->
        RemoteRuntimeModel(
            id = model.getString("id"),
            option = model.toSelection(),
            group = model.optJSONObject("group")?.let {
                // A group needs an id; its displayName defaults to "".
                RemoteRuntimeModelGroup(it.getString("id"), it.optString("displayName"), it.optStringOrNull("itemDisplayName"))
            },
            reasoningItems = model.objects("reasoningItems") { it.toSelection() },
        )
    },
)

/**
 * A missing options array gives no options, and a missing revision reads as 0.
 */
internal fun JSONObject.toRemoteRuntimePermissionCatalog() =
    RemoteRuntimePermissionCatalog(optLong("revision"), objects("options") { it.toSelection() })

internal fun JSONObject.toRemotePreparedWorkspace(): RemotePreparedWorkspace {
    // A missing configuration object reads as empty, giving a null schema and no values.
    val configuration = optJSONObject("configuration") ?: JSONObject()
    // A missing catalog is mapped from an empty object, giving no models and revision 0. The
    // schema is kept as JSON text, not as a map. Each inputModalitiesByModel value becomes a list
    // of strings, and a value that is not a list becomes empty: {"m1":["text"],"m2":"text"} gives
    // m1 → [text] and m2 → [].
    return RemotePreparedWorkspace(
        preparationId = getString("preparationId"),
        expectedRevision = optLong("expectedRevision"),
        catalogRevision = optLong("catalogRevision"),
        catalog = (optJSONObject("catalog") ?: JSONObject()).toRemoteRuntimeModelCatalog(),
        configurationSchema = configuration.optJSONObject("schema")?.toString(),
        configurationValues = configuration.optMap("values").orEmpty(),
        inputModalitiesByModel = optMap("inputModalitiesByModel").orEmpty().mapValues { (k, v) -> (v as? List<*>).orEmpty().map { it.toString() } },
        defaultModelId = optStringOrNull("defaultModelId"),
    )
}
