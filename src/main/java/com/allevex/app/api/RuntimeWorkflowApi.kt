/*
 * Maps each runtime-workflow call onto a single ApiClient GET or POST and returns the JSON reply
 * unchanged. Server and token are passed on every call, so the class keeps no state beyond its
 * client. Identifiers are URL-encoded before being placed in the path, except in post.
 */
package com.allevex.app.api

import org.json.JSONObject

/**
 * Unless a client is passed in, each instance creates its own new ApiClient.
 */
class RuntimeWorkflowApi(private val client: ApiClient = ApiClient()) {
  fun operate(server: String, token: String, sessionId: String, body: JSONObject): JSONObject =
    client.postJson(server, "/runtime-workflows/sessions/${urlEncode(sessionId)}/operations", body, token)
  fun recover(server: String, token: String, sessionId: String, body: JSONObject): JSONObject =
    client.postJson(server, "/runtime-workflows/sessions/${urlEncode(sessionId)}/recover", body, token)
  fun closeSession(server: String, token: String, sessionId: String, body: JSONObject): JSONObject =
    client.postJson(server, "/runtime-workflows/sessions/${urlEncode(sessionId)}/close", body, token)
  fun configuration(server: String, token: String, sessionId: String): JSONObject =
    client.getJson(server, "/runtime-workflows/sessions/${urlEncode(sessionId)}/configuration", token)
  /**
   * Uses the same path as configuration, so only the HTTP method tells a read from an update.
   */
  fun updateConfiguration(server: String, token: String, sessionId: String, body: JSONObject): JSONObject =
    client.postJson(server, "/runtime-workflows/sessions/${urlEncode(sessionId)}/configuration", body, token)
  fun components(server: String, token: String, connectorId: String, runtimeId: String, body: JSONObject): JSONObject =
    client.postJson(server, "/connectors/${urlEncode(connectorId)}/runtimes/${urlEncode(runtimeId)}/components", body, token)

  // The path is appended as given, without encoding.
  fun post(server: String, token: String, path: String, body: JSONObject): JSONObject =
    client.postJson(server, "/runtime-workflows/$path", body, token)
  /**
   * Only id is encoded, so a slash in kind adds extra path segments.
   */
  fun get(server: String, token: String, kind: String, id: String): JSONObject =
    client.getJson(server, "/runtime-workflows/$kind/${urlEncode(id)}", token)
}
