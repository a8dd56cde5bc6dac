/*
 * Exception carrying one of four fixed reasons a planning action failed.
 */
package com.allevex.app.feature.sessiondetail

internal class PlanningFailure(val reason: Reason) : IllegalStateException() {
    enum class Reason { TaskRequired, WorkspaceRequired, WorkspaceUnavailable, OutcomeUnknown }
}
