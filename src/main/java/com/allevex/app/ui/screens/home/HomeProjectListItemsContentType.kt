/*
 * Turns a list position into a content type by taking the section key at that index and applying
 * contentType to it.
 */
package com.allevex.app.ui.screens.home

class HomeProjectListItemsContentType(
    private val contentType: (com.allevex.app.feature.sessions.AgentProjectSectionKey) -> Any?,
    private val items: List<com.allevex.app.feature.sessions.AgentProjectSectionKey>,
) : Function1<Int, Any?> {
    /**
     * An index outside items makes List.get throw.
     */
    override fun invoke(index: Int) = contentType(items.get(index))
}
