/*
 * Maps an item index to the key the given function returns for the project at that position.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentProject

class ProjectKeyLookup(
    private val key: (AgentProject) -> Any,
    private val items: List<AgentProject>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
