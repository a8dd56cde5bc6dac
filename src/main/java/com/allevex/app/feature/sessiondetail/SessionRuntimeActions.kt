/*
 * Extension functions on SessionDetailController that send a session's runtime and action requests
 * to the signed-in server and report each outcome as a Result instead of throwing. Most go through
 * the private call helper, which gets the login with auth() on the IO dispatcher and turns any
 * exception into a failed Result. Some actions catch ApiException inside that block and throw a
 * feature-specific exception, so the caller's failed Result holds that type. loadRuntimeCatalogs
 * does not use the helper: it runs both catalog requests itself and returns each outcome on its
 * own.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.ApiException
import com.allevex.app.api.RemotePlanningState
import com.allevex.app.api.RemoteRuntimeModelCatalog
import com.allevex.app.api.RemoteRuntimeNotice
import com.allevex.app.api.RemoteRuntimePermissionCatalog
import com.allevex.app.api.RuntimeWorkflowApi
import com.allevex.app.api.toMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Runs one blocking SessionsApi call for the signed-in server on Dispatchers.IO. */
private suspend fun <T> SessionDetailController.call(block: (SessionDetailController.ApiAuth) -> T): Result<T> =
    withContext(Dispatchers.IO) { runCatching { block(auth()) } }

/** Answers a notice; a refusal fails with RuntimeNoticeResponseException. */
internal suspend fun SessionDetailController.respondNotice(sessionId: String, noticeId: String, actionId: String, input: Map<String, Any?>?): Result<RemoteRuntimeNotice> =
    call {
        // The try sits inside call, so the exception thrown in the catch is caught by runCatching
        // and becomes the Result's failure. Only ApiException is translated; any other error stays
        // as it is.
        try {
            sessionsApi.respondToNotice(it.serverUrl, it.accessToken, sessionId, noticeId, actionId, input)
        } catch (error: ApiException) {
            // The server's errorCode is kept next to the text built by userMessage, so callers can
            // branch on the code and still show the message.
            throw RuntimeNoticeResponseException(error.errorCode, userMessage(error))
        }
    }

/**
 * Each raw map becomes a RuntimeCommand. commandId is taken with toString, a missing label becomes
 * an empty string, description is kept only when it is a String, and the raw map is kept as the
 * last field.
 */
internal suspend fun SessionDetailController.listRuntimeCommands(sessionId: String): Result<List<RuntimeCommand>> = call { auth ->
    sessionsApi.listRuntimeCommands(auth.serverUrl, auth.accessToken, sessionId)
        .map { RuntimeCommand(it["commandId"].toString(), it["label"]?.toString().orEmpty(), it["description"] as? String, it) }
}

/**
 * The null last argument runs the command with no extra input. The server's raw map is returned as
 * it came.
 */
internal suspend fun SessionDetailController.runRuntimeCommand(sessionId: String, commandId: String): Result<Map<String, Any?>> =
    call { sessionsApi.runRuntimeCommand(it.serverUrl, it.accessToken, sessionId, commandId, null) }

internal suspend fun SessionDetailController.interrupt(sessionId: String): Result<Unit> =
    call { sessionsApi.interrupt(it.serverUrl, it.accessToken, sessionId) }

/**
 * The trailing Unit drops whatever setTakeover returns, so the Result type stays Unit.
 */
internal suspend fun SessionDetailController.setTakeover(sessionId: String, enabled: Boolean): Result<Unit> =
    call { sessionsApi.setTakeover(it.serverUrl, it.accessToken, sessionId, enabled); Unit }

/** Continues or releases the session's native CLI history; a refusal fails with NativeHistoryRejected. */
internal suspend fun SessionDetailController.nativeHistoryAction(sessionId: String, history: JSONObject, interrupt: Boolean): Result<Unit> =
    call {
        try {
            // The JSONObject is turned into a map before sending. interrupt is passed through
            // unchanged.
            sessionsApi.importNativeHistory(it.serverUrl, it.accessToken, sessionId, history.toMap(), interrupt)
        } catch (error: ApiException) {
            throw NativeHistoryRejected(error.errorCode, userMessage(error))
        }
    }

/** The session's live model and permission catalogs, each its own Result. */
internal suspend fun SessionDetailController.loadRuntimeCatalogs(sessionId: String): Pair<Result<RemoteRuntimeModelCatalog>, Result<RemoteRuntimePermissionCatalog>> =
    withContext(Dispatchers.IO) { auth().let { liveModelCatalogRequest(this@loadRuntimeCatalogs, it, sessionId) to runtimePermissionCatalogRequest(this@loadRuntimeCatalogs, it, sessionId) } }

/** Reads the session's runtime settings (model, effort, permissionMode), or with values changes them first. */
internal suspend fun SessionDetailController.runtimeConfiguration(sessionId: String, values: Map<String, Any?>? = null): Result<Map<String, Any?>> = call {
    // A new RuntimeWorkflowApi is built for each call, while the other actions use the
    // controller's sessionsApi. With null values the settings are only read. Otherwise they are
    // sent wrapped as {"values": {...}}. Either way the response's "values" object is returned as
    // a map. A response without it throws, and the Result fails.
    val api = RuntimeWorkflowApi()
    (if (values == null) api.configuration(it.serverUrl, it.accessToken, sessionId)
    else api.updateConfiguration(it.serverUrl, it.accessToken, sessionId, JSONObject().put("values", JSONObject(values)))).getJSONObject("values").toMap()
}

/** The session's planning state, or after a command the new one; a command whose answer was lost is PlanningFailure(OutcomeUnknown). */
internal suspend fun SessionDetailController.planning(sessionId: String, command: String? = null, fields: Map<String, Any?> = emptyMap()): Result<RemotePlanningState> = call {
    try {
        if (command == null) sessionsApi.getPlanning(it.serverUrl, it.accessToken, sessionId) else sessionsApi.sendPlanningCommand(it.serverUrl, it.accessToken, sessionId, command, fields)
    } catch (error: ApiException) {
        // Only a command whose ApiException has no statusCode becomes OutcomeUnknown. A failed
        // read, or a command that failed with a status code, rethrows the original ApiException.
        throw if (command != null && error.statusCode == null) PlanningFailure(PlanningFailure.Reason.OutcomeUnknown) else error
    }
}
