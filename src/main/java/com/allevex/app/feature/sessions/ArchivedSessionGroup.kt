/*
 * Groups sessions under one project id with its project, if any; both may be null.
 */
package com.allevex.app.feature.sessions

import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

data class ArchivedSessionGroup(
    val projectId: String?,
    val project: AgentProject?,
    val sessions: List<AgentSession>,
)
