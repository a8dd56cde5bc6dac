/*
 * Builds planning models from JSONObject replies. toRemotePlanningState maps a whole session reply
 * and reuses toPlanDocument for the single proposal and for each proposals entry. Required keys
 * use get calls that throw JSONException when missing. Optional keys fall back to defaults or
 * null.
 */
package com.allevex.app.api

import org.json.JSONException
import org.json.JSONObject

/**
 * An absent markdown becomes an empty string, and a blank or absent createdAt becomes null.
 */
@Throws(JSONException::class)
fun JSONObject.toPlanDocument(): PlanDocument {
  return PlanDocument(
    planId = getString("planId"),
    revision = getInt("revision"),
    contentHash = getString("contentHash"),
    title = getString("title"),
    markdown = optString("markdown"),
    createdAt = optString("createdAt").takeIf { it.isNotBlank() }
  )
}

/**
 * A missing sessionId, or a missing required key inside draft, review or a proposal, throws
 * JSONException.
 */
fun JSONObject.toRemotePlanningState(): RemotePlanningState {
  val proposalsJson = optJSONArray("proposals")
  return RemotePlanningState(
    sessionId = getString("sessionId"),
    effectiveMode = optString("effectiveMode", "unknown"),
    freshness = optString("freshness", "unknown"),
    epoch = optString("epoch", ""),
    revision = optInt("revision"),
    draft = optJSONObject("draft")?.let {
      PlanDraft(
        draftId = it.getString("draftId"),
        content = it.optString("content"),
        contentState = it.optString("contentState"),
        planId = it.getString("planId"),
        revision = it.getInt("revision")
      )
    },
    proposal = optJSONObject("proposal")?.toPlanDocument(),
    review = optJSONObject("review")?.let {
      PlanReview(
        reviewId = it.getString("reviewId"),
        planId = it.getString("planId"),
        planRevision = it.getInt("planRevision"),
        contentHash = it.getString("contentHash"),
        status = it.getString("status")
      )
    },
    documents = if (proposalsJson == null) emptyList() else List(proposalsJson.length()) {
      proposalsJson.getJSONObject(it).toPlanDocument()
    },
    actions = optJSONObject("capabilities")?.optJSONArray("actions")?.let { actions ->
      List(actions.length()) { actions.getString(it) }
    },
    executionStatus = optJSONObject("execution")?.optString("status"),
    executionRetryable = optJSONObject("execution")?.optBoolean("retryable") == true
  )
}
