/*
 * Turns a list position into a key by applying key to the section key found at that index.
 */
package com.allevex.app.ui.screens.home

class HomeProjectListItemsKey(
    private val key: (com.allevex.app.feature.sessions.AgentProjectSectionKey) -> Any,
    private val items: List<com.allevex.app.feature.sessions.AgentProjectSectionKey>,
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items.get(index))
}
