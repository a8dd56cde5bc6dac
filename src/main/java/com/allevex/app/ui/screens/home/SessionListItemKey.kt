/*
 * Maps a list index to the value the key function returns for the session at that index.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentSession

class SessionListItemKey(
    private val key: (AgentSession) -> Any,
    private val items: List<AgentSession>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
