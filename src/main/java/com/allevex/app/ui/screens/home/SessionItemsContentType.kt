/*
 * Adapts a per-session content-type function to the index-based form that lazy list items take, by
 * reading items[index].
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentSession

internal class SessionItemsContentType(
    private val contentType: (AgentSession) -> Any?,
    private val items: List<AgentSession>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
