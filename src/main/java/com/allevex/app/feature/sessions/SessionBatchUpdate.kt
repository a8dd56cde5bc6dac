/*
 * Bundles refreshed sessions, not-found ids and an optional server time.
 */
package com.allevex.app.feature.sessions

import com.allevex.app.model.AgentSession

data class SessionBatchUpdate(
    val sessions: List<AgentSession>,
    val notFound: List<String>,
    val serverTime: String?
)
