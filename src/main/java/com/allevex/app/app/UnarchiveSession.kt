package com.allevex.app.app

import com.allevex.app.model.AgentSession

/** Clears the archived flag of the session with the given id. */
internal suspend fun unarchiveSession(
    sessionId: String,
    onSetSessionArchived: suspend (String, Boolean) -> Result<AgentSession>,
): Result<AgentSession> = onSetSessionArchived(sessionId, false)
