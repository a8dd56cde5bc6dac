/*
 * Turns a per-session key function into an index-based one by applying it to items[index].
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentSession

internal class SessionItemsKey(
    private val key: (AgentSession) -> Any,
    private val items: List<AgentSession>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
