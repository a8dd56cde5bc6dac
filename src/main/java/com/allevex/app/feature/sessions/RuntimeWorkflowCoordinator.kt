package com.allevex.app.feature.sessions

import java.net.URLEncoder

/**
 * URLEncoder writes spaces as plus signs and literal pluses as %2B, so this rewrites only spaces.
 */
internal fun String.urlEncoded(): String =
    URLEncoder.encode(this, "UTF-8").replace("+", "%20")

internal fun requireWorkflow(
    condition: Boolean,
    reason: RuntimeWorkflowFailure.Reason
) {
    if (!condition) throw RuntimeWorkflowFailure(reason)
}
