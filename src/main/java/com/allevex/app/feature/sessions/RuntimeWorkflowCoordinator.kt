/*
 * Drives server-side runtime operations. run posts a request, then polls once a second and
 * publishes each snapshot to the operation flow. Polling stops when the caller's predicate accepts
 * the state, or throws RuntimeOperationFailure on a terminal phase. All shared state changes go
 * through publish. Under one lock, it checks that the generation, server, user and token captured
 * at the call's start still hold, and drops results for a changed account or a cleared workflow.
 * Creation ids are kept in the reference store so that restore can reload a pending creation.
 * bindAcceptedCreation turns an accepted creation into a loaded session.
 */
package com.allevex.app.feature.sessions

import com.allevex.app.api.RuntimeWorkflowApi
import com.allevex.app.feature.auth.AuthSessionReader
import com.allevex.app.model.AgentSession
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * URLEncoder uses form encoding with + for spaces, so the pluses are rewritten as %20. A literal
 * plus is already escaped as %2B, so only spaces change: "a b" becomes "a%20b".
 */
internal fun String.urlEncoded(): String =
    URLEncoder.encode(this, "UTF-8").replace("+", "%20")

internal fun requireWorkflow(
    condition: Boolean,
    reason: RuntimeWorkflowFailure.Reason
) {
    if (!condition) throw RuntimeWorkflowFailure(reason)
}

class RuntimeWorkflowCoordinator(
    private val api: RuntimeWorkflowApi,
    private val auth: AuthSessionReader,
    private val references: RuntimeWorkflowReferenceStore? = null,
) {
    private val mutableOperation = MutableStateFlow<JSONObject?>(null)
    val operation: StateFlow<JSONObject?> = mutableOperation.asStateFlow()
    private val mutableError = MutableStateFlow<Throwable?>(null)
    val error: StateFlow<Throwable?> = mutableError.asStateFlow()
    private val mutableBinding = MutableStateFlow(false)
    val binding: StateFlow<Boolean> = mutableBinding.asStateFlow()
    private val stateLock = Any()
    private var generation = 0
    // Keeps one response operation id per identical response body, so retries reuse it.
    private val responseIds = mutableMapOf<String, String>()
    private data class Scope(val generation: Int, val server: String, val user: String, val token: String)
    private fun scope() = synchronized(stateLock) { Scope(generation, auth.readServerUrl(), auth.readUserId(), auth.readAccessToken()) }
    /**
     * Only publish calls this, while holding stateLock. The scope becomes stale after a clear or
     * any change of server, user or token since it was taken.
     */
    private fun current(target: Scope) = target.generation == generation && target.server == auth.readServerUrl() &&
        target.user == auth.readUserId() && target.token == auth.readAccessToken()
    // Runs the action only while the target is still current and, if given, the operation id still matches.
    private fun publish(target: Scope, operationId: String? = null, action: () -> Unit) =
        synchronized(stateLock) { if (!current(target) || operationId != null && mutableOperation.value?.optString("id") != operationId) false else run { action(); true } }
    /**
     * Advancing the generation makes every earlier scope stale, so in-flight calls publish nothing
     * afterwards. Reused response ids are forgotten too.
     */
    fun clear() = synchronized(stateLock) {
        generation++; mutableOperation.value = null; mutableError.value = null; mutableBinding.value = false; responseIds.clear()
    }

    /**
     * Returns the last response once done accepts its state. A phase of failed, rejected, expired,
     * cancelled or outcome_unknown throws, using the failure object's code and message with the
     * phase as fallback. For example, phase expired with no failure object gives code and message
     * "expired".
     */
    suspend fun run(path: String, body: JSONObject, done: (JSONObject) -> Boolean): JSONObject {
        // Any earlier workflow on this coordinator is discarded first. A blank server or token
        // fails before any request is made.
        clear(); val target = scope(); require(target.server.isNotBlank() && target.token.isNotBlank())
        val createOperationId = body.optString("createOperationId")
        // A creation id is stored before the post is sent, so restore can find it even if no
        // response ever arrives.
        requireWorkflow(publish(target) { if (path == "creations" && createOperationId.isNotBlank()) references?.remember(target.server, target.user, createOperationId) }, RuntimeWorkflowFailure.Reason.TargetChanged)
        var response = withContext(Dispatchers.IO) { api.post(target.server, target.token, path, body) }
        while (true) {
            val snapshot = response
            // If the account or generation changes mid-poll, this aborts with TargetChanged
            // instead of polling on.
            requireWorkflow(publish(target) { mutableOperation.value = snapshot }, RuntimeWorkflowFailure.Reason.TargetChanged)
            val state = snapshot.getJSONObject("state")
            if (done(state)) break
            if (state.optString("phase") in setOf("failed", "rejected", "expired", "cancelled", "outcome_unknown")) {
                state.optJSONObject("failure")?.let {
                    throw RuntimeOperationFailure(it.optString("code").ifBlank { state.optString("phase") },
                        it.optString("message").ifBlank { state.optString("phase") })
                }
                throw RuntimeOperationFailure(state.optString("phase"), state.optString("phase"))
            }
            delay(1_000)
            response = withContext(Dispatchers.IO) { api.get(target.server, target.token, snapshot.getString("kind"), snapshot.getString("id")) }
        }
        // A finished creation stays in the operation flow for bindAcceptedCreation; any other kind
        // is cleared.
        requireWorkflow(publish(target) { if (response.optString("kind") != "creation") mutableOperation.value = null }, RuntimeWorkflowFailure.Reason.TargetChanged)
        return response
    }

    /**
     * Needs the current operation to be a creation whose state has messageAccepted true. It then
     * loads that creation's sessionId. On success it marks the id consumed in the reference store
     * and clears the operation and error.
     */
    suspend fun bindAcceptedCreation(load: suspend (String, String, String) -> AgentSession): AgentSession {
        val target = scope(); val operation = mutableOperation.value ?: throw RuntimeWorkflowFailure(RuntimeWorkflowFailure.Reason.CreationMissing)
        val operationId = operation.getString("id")
        require(operation.optString("kind") == "creation" && operation.getJSONObject("state").optBoolean("messageAccepted"))
        val sessionId = operation.getString("sessionId")
        // The binding flag is checked and set under the lock, before the try. A second concurrent
        // call therefore fails with BindingInProgress without resetting the flag held by the first
        // call.
        requireWorkflow(publish(target, operationId) {
            requireWorkflow(!mutableBinding.value, RuntimeWorkflowFailure.Reason.BindingInProgress); mutableBinding.value = true
        }, RuntimeWorkflowFailure.Reason.TargetChanged)
        return try {
            val session = withContext(Dispatchers.IO) { load(target.server, target.token, sessionId) }
            requireWorkflow(session.id == sessionId, RuntimeWorkflowFailure.Reason.SessionMismatch)
            requireWorkflow(publish(target, operationId) {
                references?.remember(target.server, target.user, operationId, consumed = true)
                mutableOperation.value = null; mutableError.value = null
            }, RuntimeWorkflowFailure.Reason.TargetChanged); session
        } catch (error: Throwable) {
            // Cancellation and non-Exception throwables skip the error flow. The failure is
            // rethrown either way, so publish's result is ignored here.
            if (error is Exception && error !is CancellationException) publish(target, operationId) { mutableError.value = error }
            throw error
        } finally { publish(target) { mutableBinding.value = false } }
    }

    /**
     * Marks the id consumed only when state has a non-null messageAccepted that is false and the
     * phase is failed, rejected or cancelled. In every other case the id stays stored for restore.
     */
    fun dismiss() = synchronized(stateLock) {
        mutableOperation.value?.let { operation ->
            val state = operation.optJSONObject("state")
            if (state?.has("messageAccepted") == true && !state.isNull("messageAccepted") &&
                !state.optBoolean("messageAccepted") && state.optString("phase") in setOf("failed", "rejected", "cancelled"))
                references?.remember(auth.readServerUrl(), auth.readUserId(), operation.getString("id"), consumed = true)
        }
        clear()
    }

    suspend fun restore() {
        // Only the first id in the stored set's iteration order is fetched, and always as kind
        // creation.
        clear(); val target = scope(); val operationId = references?.read(target.server, target.user)?.firstOrNull() ?: return
        try { val operation = withContext(Dispatchers.IO) { api.get(target.server, target.token, "creation", operationId) }; publish(target) { mutableOperation.value = operation } }
        catch (error: CancellationException) { throw error } catch (error: Exception) { publish(target) { mutableError.value = error } }
    }
    suspend fun refresh() { val target = scope(); val operation = mutableOperation.value ?: return; refresh(target, operation) }
    private suspend fun refresh(target: Scope, operation: JSONObject) {
        val operationId = operation.getString("id")
        try { val next = withContext(Dispatchers.IO) { api.get(target.server, target.token, operation.getString("kind"), operationId) }; publish(target, operationId) { mutableOperation.value = next } }
        catch (error: CancellationException) { throw error } catch (error: Exception) { publish(target, operationId) { mutableError.value = error } }
    }

    /**
     * Answers the current operation's interaction request at {kind}/{id}/responses, then refreshes
     * the operation if it is still current.
     */
    suspend fun respond(request: JSONObject, action: String, input: JSONObject?) {
        val target = scope(); val operation = mutableOperation.value ?: return; val operationId = operation.getString("id")
        val body = JSONObject().put("interactionId", request.getString("interactionId"))
            .put("ownerGeneration", request.getString("ownerGeneration"))
            .put("requestRevision", request.getLong("requestRevision"))
            .put("actionId", action).apply { input?.let { put("input", it) } }
        // The body is serialized before responseOperationId is added. Resending the same
        // interaction, revision, action and input therefore reuses one responseOperationId, while
        // any change gets a new one.
        val payload = body.toString()
        if (!publish(target, operationId) {
                body.put("responseOperationId", responseIds.getOrPut(payload) { UUID.randomUUID().toString() })
            }) return
        try { withContext(Dispatchers.IO) { api.post(target.server, target.token, "${operation.getString("kind")}/${operationId.urlEncoded()}/responses", body) }
            if (publish(target, operationId) { mutableError.value = null }) refresh(target, operation) }
        catch (error: CancellationException) { throw error } catch (error: Exception) { publish(target, operationId) { mutableError.value = error } }
    }

    /**
     * Each call sends a fresh random operationId. The server's returned snapshot replaces the
     * current operation if that operation is still shown.
     */
    suspend fun cancel() {
        val target = scope(); val operation = mutableOperation.value ?: return; val operationId = operation.getString("id")
        try { val next = withContext(Dispatchers.IO) {
            api.post(target.server, target.token, "${operation.getString("kind")}/${operationId.urlEncoded()}/cancel", JSONObject().put("operationId", UUID.randomUUID().toString()))
        }; publish(target, operationId) { mutableOperation.value = next } }
        catch (error: CancellationException) { throw error } catch (error: Exception) { publish(target, operationId) { mutableError.value = error } }
    }
}
