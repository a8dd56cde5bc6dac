/*
 * Gives every list index the content type "session"; a non-AgentSession item throws
 * ClassCastException.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentSession

class ArchivedSessionContentType(
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index] as AgentSession?
        return "session"
    }
}
