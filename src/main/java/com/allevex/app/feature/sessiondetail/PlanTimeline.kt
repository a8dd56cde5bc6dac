/*
 * Places plan documents among conversation groups, detects system messages that only repeat a
 * plan, fingerprints plan text, finds each plan's newest revision, and maps a review to a status
 * string resource. Placement compares parsed timestamps. Echo detection checks the current draft,
 * then document hashes or markdown. A review status applies only to the document whose plan id and
 * revision the review names. Timestamps that are blank or fail to parse count as missing.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.R
import com.allevex.app.api.PlanDocument
import com.allevex.app.api.RemotePlanningState
import java.security.MessageDigest
import java.time.Instant
import java.time.OffsetDateTime

// Each document goes to the first group whose earliest user message is later than the document;
// documents without such a group (or without a timestamp) end up in the fallback list.
internal fun placePlanDocuments(
    documents: List<PlanDocument>,
    groups: List<Pair<String, List<TimelineMessage>>>,
): PlanPlacement {
    // Holds the earliest user-message time per group, index-aligned with groups. It is null when a
    // group has no user message with a parsable time, so that group never receives documents.
    val groupStarts = groups.map { (_, messages) ->
        messages.asSequence()
            .filter { it.author == MessageAuthor.User }
            .mapNotNull { it.createdAt.parseInstant() }
            .minOrNull()
    }
    val attached = mutableMapOf<String, MutableList<PlanDocument>>()
    val fallback = mutableListOf<PlanDocument>()
    // Sorts oldest first, then by revision, so each attached list keeps that order. Documents
    // without a timestamp sort last.
    documents.sortedWith(compareBy<PlanDocument, Instant?>(nullsLast(naturalOrder())) {
        it.createdAt.parseInstant()
    }.thenBy { it.revision }).forEach { document ->
        val createdAt = document.createdAt.parseInstant()
        // With starts [10:00, null, 10:05], a document at 10:02 gets index 2. A document at 10:05
        // finds no strictly later start, gets -1 and goes to fallback.
        val groupIndex = if (createdAt == null) -1 else groupStarts.indexOfFirst { start ->
            start != null && start > createdAt
        }
        if (groupIndex < 0) fallback += document else {
            // Groups sharing a key share one list.
            attached.getOrPut(groups[groupIndex].first) { mutableListOf() } += document
        }
    }
    return PlanPlacement(attached, fallback)
}

// A system message echoes a plan when it repeats the current draft or matches a known plan document.
internal fun isPlanEcho(
    state: RemotePlanningState?,
    documents: List<PlanDocument>,
    message: TimelineMessage,
): Boolean {
    if (message.sourceRole != "system") return false
    // Falls back to the body when the text is blank.
    val text = message.text.trim().ifEmpty { message.body.trim() }
    if (text.isEmpty()) return false
    val draft = state?.draft?.content?.trim().orEmpty()
    // A message that is any leading part of the draft counts as an echo.
    if (draft.isNotEmpty() && draft.startsWith(text)) return true
    // The hash covers the raw, untrimmed message.text, while the markdown check compares the
    // trimmed text.
    val hash = planContentHash(message.text)
    return documents.any { it.contentHash == hash || it.markdown.isNotBlank() && it.markdown.trim() == text }
}

/**
 * Yields "sha256:" plus 64 lowercase hex characters, two per digest byte.
 */
internal fun planContentHash(text: String): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
    return "sha256:" + digest.joinToString("") { "%02x".format(it) }
}

/**
 * Maps each planId to its highest revision. An empty input gives an empty map.
 */
internal fun latestPlanRevisions(documents: List<PlanDocument>): Map<String, Int> =
    documents.groupBy { it.planId }.mapValues { it.value.maxOf { document -> document.revision } }

internal fun planReviewStatus(
    state: RemotePlanningState?,
    document: PlanDocument,
): Int? {
    val review = state?.review ?: return null
    if (review.planId != document.planId || review.planRevision != document.revision) return null
    // For approved reviews, the execution status refines the result. Unrecognised review statuses
    // give null.
    return when (review.status) {
        "open" -> R.string.planning_status_open
        "responding" -> R.string.planning_status_responding
        "revision_requested" -> R.string.planning_status_revision_requested
        "approved" -> when (state.executionStatus) {
            "started" -> R.string.planning_status_executed
            "rejected" -> R.string.planning_status_execution_pending
            else -> R.string.planning_status_approved
        }
        "dismissed" -> R.string.planning_status_dismissed
        "withdrawn" -> R.string.planning_status_withdrawn
        "unknown" -> R.string.planning_status_unknown
        else -> null
    }
}

/**
 * Tries an offset date-time first, then a plain instant, and returns null if both fail.
 */
private fun String?.parseInstant(): Instant? {
    if (isNullOrBlank()) return null
    return runCatching { OffsetDateTime.parse(this).toInstant() }
        .getOrElse { runCatching { Instant.parse(this) }.getOrNull() }
}
