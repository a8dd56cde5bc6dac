/*
 * Resolves an index to the key the supplied function gives for that project in items.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentProject

class ProjectKeyLookupAlt(
    private val key: (AgentProject) -> Any,
    private val items: List<AgentProject>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
