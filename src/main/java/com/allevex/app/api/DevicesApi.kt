/*
 * Maps device, runtime, file and terminal endpoints to typed calls. Each method builds its path
 * with connectorPath and sends it with the caller's access token through ApiClient. It then
 * converts the JSON answer with this package's mappers: device calls unwrap "connector", and
 * runtime writes unwrap "runtime" through the private runtime helper. A download takes two calls:
 * createTransfer returns a RemoteFileTransfer whose downloadUrl downloadTransfer then fetches.
 */
package com.allevex.app.api

import org.json.JSONObject

/** Devices (connectors) and their agent runtimes. Blocking calls. */
class DevicesApi(private val client: ApiClient = ApiClient()) {
    /**
     * A response without a connectors array gives an empty list.
     */
    fun listDevices(serverUrl: String, accessToken: String): List<RemoteDevice> =
        client.getJson(serverUrl, "/connectors", accessToken).objects("connectors") { it.toRemoteDevice() }

    /**
     * The device sits under a "connector" key; its absence throws JSONException.
     */
    fun getDevice(serverUrl: String, accessToken: String, connectorId: String): RemoteDevice =
        client.getJson(serverUrl, connectorPath(connectorId), accessToken).getJSONObject("connector").toRemoteDevice()

    fun renameDevice(serverUrl: String, accessToken: String, connectorId: String, name: String): RemoteDevice =
        client.patchJson(serverUrl, connectorPath(connectorId), JSONObject().put("name", name), accessToken).getJSONObject("connector").toRemoteDevice()

    /**
     * The response body is ignored.
     */
    fun deleteDevice(serverUrl: String, accessToken: String, connectorId: String) {
        client.deleteJson(serverUrl, connectorPath(connectorId), accessToken)
    }

    /** Registers a device; its connector signs in with the returned token at serverUrl. */
    fun createDevice(serverUrl: String, accessToken: String, name: String): RemoteDeviceSetup =
        client.postJson(serverUrl, "/connectors", JSONObject().put("name", name), accessToken).let {
            // The connector token and serverUrl are read from the answer, not copied from the
            // arguments; the serverUrl argument only addresses this request.
            RemoteDeviceSetup(it.getJSONObject("connector").toRemoteDevice(), it.getString("connectorToken"), it.getString("serverUrl"))
        }

    /** Issues a new connector token; the device is signed out until it connects with it. */
    fun resetDeviceToken(serverUrl: String, accessToken: String, connectorId: String): RemoteDeviceSetup =
        client.postJson(serverUrl, connectorPath(connectorId, "/token"), null, accessToken).let {
            RemoteDeviceSetup(it.getJSONObject("connector").toRemoteDevice(), it.getString("connectorToken"), it.getString("serverUrl"))
        }

    fun listDeviceRuntimes(serverUrl: String, accessToken: String, connectorId: String): RemoteDeviceRuntimeList =
        client.getJson(serverUrl, connectorPath(connectorId, "/runtimes"), accessToken).let {
            // connectorId falls back to the requested id when the answer omits it.
            RemoteDeviceRuntimeList(it.optString("connectorId", connectorId), it.objects("runtimes") { r -> r.toRemoteDeviceRuntime() }, it.optStringOrNull("serverTime"))
        }

    /**
     * Maps the same answer shape as discoverDeviceRuntimeTypes, which POSTs "{}" because its body
     * is null.
     */
    fun listDeviceRuntimeTypes(serverUrl: String, accessToken: String, connectorId: String): RemoteRuntimeTypeList =
        client.getJson(serverUrl, connectorPath(connectorId, "/runtime-types"), accessToken).toRemoteRuntimeTypeList()

    /** Asks the device to look for installed agents again. */
    fun discoverDeviceRuntimeTypes(serverUrl: String, accessToken: String, connectorId: String): RemoteRuntimeTypeList =
        client.postJson(serverUrl, connectorPath(connectorId, "/runtime-types/discover"), null, accessToken).toRemoteRuntimeTypeList()

    /**
     * config passes through toJson, so nested maps and lists become JSON objects and arrays, and
     * null values become JSON null instead of being dropped.
     */
    fun createDeviceRuntime(serverUrl: String, accessToken: String, connectorId: String, runtimeType: String, name: String, config: Map<String, Any?>, active: Boolean): RemoteDeviceRuntime =
        runtime(client.postJson(serverUrl, connectorPath(connectorId, "/runtimes"),
            JSONObject().put("runtimeType", runtimeType).put("name", name).put("config", toJson(config)).put("active", active), accessToken))

    /**
     * runtimeId goes through urlEncode before joining the path, as connectorId does in
     * connectorPath.
     */
    fun saveDeviceRuntimeConfig(serverUrl: String, accessToken: String, connectorId: String, runtimeId: String, config: Map<String, Any?>): RemoteDeviceRuntime =
        runtime(client.putJson(serverUrl, connectorPath(connectorId, "/runtimes/${urlEncode(runtimeId)}/config"), JSONObject().put("config", toJson(config)), accessToken))

    fun renameDeviceRuntime(serverUrl: String, accessToken: String, connectorId: String, runtimeId: String, name: String): RemoteDeviceRuntime =
        runtime(client.patchJson(serverUrl, connectorPath(connectorId, "/runtimes/${urlEncode(runtimeId)}"), JSONObject().put("name", name), accessToken))

    /**
     * Uses the same PATCH path as renameDeviceRuntime but sends only active, so the name is not
     * part of this request.
     */
    fun setDeviceRuntimeActive(serverUrl: String, accessToken: String, connectorId: String, runtimeId: String, active: Boolean): RemoteDeviceRuntime =
        runtime(client.patchJson(serverUrl, connectorPath(connectorId, "/runtimes/${urlEncode(runtimeId)}"), JSONObject().put("active", active), accessToken))

    /** Removes the saved configuration; the runtime comes back unconfigured. */
    fun deleteDeviceRuntimeConfig(serverUrl: String, accessToken: String, connectorId: String, runtimeId: String): RemoteDeviceRuntime =
        runtime(client.deleteJson(serverUrl, connectorPath(connectorId, "/runtimes/${urlEncode(runtimeId)}/config"), accessToken))

    /** Capabilities of a runtime before a session exists (new-session form). */
    fun getRuntimeCapabilities(serverUrl: String, accessToken: String, connectorId: String, runtimeId: String): RemoteRuntimeCapabilities =
        client.getJson(serverUrl, connectorPath(connectorId, "/runtimes/${urlEncode(runtimeId)}/capabilities"), accessToken).toRemoteRuntimeCapabilities()

    /**
     * The answer is mapped whole by toRemotePreparedWorkspace, unlike the two catalog getters
     * below, which unwrap a "catalog" key.
     */
    fun prepareWorkspace(serverUrl: String, accessToken: String, connectorId: String, runtimeId: String, workspacePath: String): RemotePreparedWorkspace =
        client.postJson(serverUrl, connectorPath(connectorId, "/runtimes/${urlEncode(runtimeId)}/workspaces/prepare"), JSONObject().put("workspacePath", workspacePath), accessToken)
            .toRemotePreparedWorkspace()

    fun getRuntimeModelCatalog(serverUrl: String, accessToken: String, connectorId: String, runtimeId: String): RemoteRuntimeModelCatalog =
        client.getJson(serverUrl, connectorPath(connectorId, "/runtimes/${urlEncode(runtimeId)}/model-catalog"), accessToken).getJSONObject("catalog").toRemoteRuntimeModelCatalog()

    fun getRuntimePermissionCatalog(serverUrl: String, accessToken: String, connectorId: String, runtimeId: String): RemoteRuntimePermissionCatalog =
        client.getJson(serverUrl, connectorPath(connectorId, "/runtimes/${urlEncode(runtimeId)}/permission-catalog"), accessToken).getJSONObject("catalog").toRemoteRuntimePermissionCatalog()

    /**
     * Runtime writes answer with the runtime under "runtime"; a missing key throws JSONException.
     */
    private fun runtime(response: JSONObject) = response.getJSONObject("runtime").toRemoteDeviceRuntime()
}

/**
 * connectorId goes through urlEncode, while rest is appended unchanged, so rest must start with
 * "/" and already carry any encoding its own segments need.
 */
internal fun connectorPath(connectorId: String, rest: String = "") = "/connectors/${urlEncode(connectorId)}$rest"

/** A device's file system: listings, text reads and downloads. */
class FilesApi(private val client: ApiClient = ApiClient()) {
    /** path null lists the home directory. */
    fun listDirectory(serverUrl: String, accessToken: String, connectorId: String, path: String?): RemoteDirectory =
        client.getJson(serverUrl, connectorPath(connectorId, "/files" + query("path" to path)), accessToken).let {
            // A missing isDirectory reads as false, and a missing or null size as null.
            RemoteDirectory(it.getString("path"), it.objects("entries") { e ->
                RemoteFileEntry(e.getString("name"), e.getString("path"), e.optBoolean("isDirectory"), if (e.has("size") && !e.isNull("size")) e.getLong("size") else null)
            })
        }

    fun readTextFile(serverUrl: String, accessToken: String, connectorId: String, workspace: String?, path: String): RemoteTextFile =
        client.getJson(serverUrl, connectorPath(connectorId, "/files/text" + query("workspace" to workspace, "path" to path)), accessToken).let {
            // path falls back to the requested one; missing content reads as "" and missing flags
            // as false.
            RemoteTextFile(it.optString("path", path), it.optString("content"), it.optBoolean("truncated"), it.optBoolean("binary"))
        }

    /** Prepares a download; fetch its downloadUrl with downloadTransfer. Files above maxBytes are refused. */
    fun createTransfer(serverUrl: String, accessToken: String, connectorId: String, workspace: String?, path: String, maxBytes: Long): RemoteFileTransfer =
        client.postJson(serverUrl, connectorPath(connectorId, "/files/transfers"), JSONObject().putOpt("workspace", workspace).put("path", path).put("maxBytes", maxBytes), accessToken).let {
            // putOpt leaves a null workspace out of the request. path, name, size, sha256,
            // transferId and downloadUrl are required in the answer, and mediaType defaults to "".
            RemoteFileTransfer(it.getString("path"), it.getString("name"), it.getLong("size"), it.getString("sha256"), it.optString("mediaType"), it.getString("transferId"), it.getString("downloadUrl"))
        }

    /**
     * downloadUrl may be absolute, which getBytes sends as is; the content type and headers it
     * returns are dropped here.
     */
    fun downloadTransfer(serverUrl: String, accessToken: String, transfer: RemoteFileTransfer): ByteArray =
        client.getBytes(serverUrl, transfer.downloadUrl, accessToken).bytes
}

/**
 * Opens a shell on a device. The stream speaks JSON text frames: client {"type":"input","data"} /
 * {"type":"resize","cols","rows"}; server {"type":"output","data"} / {"type":"exit","code"}. A bad
 * token is HTTP 401 on the upgrade or close code 4401.
 */
class TerminalApi(private val client: ApiClient = ApiClient()) {
    /**
     * putOpt leaves a null cwd out of the request; terminalId, streamUrl and authorizationToken
     * are required in the answer.
     */
    fun openTerminal(serverUrl: String, accessToken: String, connectorId: String, cwd: String?, cols: Int, rows: Int): RemoteTerminal =
        client.postJson(serverUrl, connectorPath(connectorId, "/terminals"), JSONObject().putOpt("cwd", cwd).put("cols", cols).put("rows", rows), accessToken).let {
            RemoteTerminal(it.getString("terminalId"), it.getString("streamUrl"), it.getString("authorizationToken"))
        }
}
