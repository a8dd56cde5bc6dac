/*
 * Same index-to-content-type mapping over its own project list; an index outside items throws.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentProject

class ProjectContentTypeLookupAlt(
    private val contentType: (AgentProject) -> Any?,
    private val items: List<AgentProject>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
