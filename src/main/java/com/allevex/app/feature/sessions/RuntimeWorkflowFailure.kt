/*
 * Thrown when a workflow guard fails, tagged with a reason and carrying no message.
 */
package com.allevex.app.feature.sessions

class RuntimeWorkflowFailure(
    val reason: Reason
) : IllegalStateException() {
    enum class Reason {
        TargetChanged,
        BindingInProgress,
        CreationMissing,
        SessionMismatch
    }
}
