/*
 * Wraps timeline messages into renderable items, each exposing the messages it covers and a string
 * key built from a kind prefix plus the first message's id.
 */
package com.allevex.app.ui.screens.sessiondetail

import com.allevex.app.feature.sessiondetail.TimelineMessage

sealed interface TimelineRenderItem {
    val key: String
    val messages: List<TimelineMessage>

    data class Single(val message: TimelineMessage) : TimelineRenderItem {
        override val key = message.id
        override val messages = listOf(message)
    }

    data class Reconnect(
        override val messages: List<TimelineMessage>
    ) : TimelineRenderItem {
        /**
         * An empty list yields "reconnect:unknown", so two empty groups would share one key.
         */
        override val key = "reconnect:${messages.firstOrNull()?.id ?: "unknown"}"
    }

    data class ToolRun(
        override val messages: List<TimelineMessage>
    ) : TimelineRenderItem {
        override val key = "tool-run:${messages.firstOrNull()?.id ?: "unknown"}"
    }

    data class AgentCalls(
        val parentItemId: String,
        override val messages: List<TimelineMessage>
    ) : TimelineRenderItem {
        /**
         * Including parentItemId keeps keys distinct when groups under different parents start
         * with the same message id.
         */
        override val key =
            "agent-calls:$parentItemId:${messages.firstOrNull()?.id ?: "unknown"}"
    }
}
