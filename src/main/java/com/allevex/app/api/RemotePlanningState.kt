/*
 * Holds a snapshot of one planning session: its mode, freshness, epoch and revision, an optional
 * draft, proposal and review, its documents and optional action names.
 */
package com.allevex.app.api

data class RemotePlanningState(
    val sessionId: String,
    val effectiveMode: String,
    val freshness: String,
    val epoch: String,
    val revision: Int,
    val draft: PlanDraft?,
    val proposal: PlanDocument?,
    val review: PlanReview?,
    val documents: List<PlanDocument>,
    val actions: List<String>?,
    val executionStatus: String? = null,
    val executionRetryable: Boolean = false,
)
