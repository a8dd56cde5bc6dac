/*
 * Turns a chat line beginning with "/plan" into a planning command. A bare "/plan" enters
 * planning, "/plan off" exits, and other text is submitted as a task.
 */
package com.allevex.app.feature.sessiondetail

internal data class PlanningCommand(
    val command: String,
    val content: String? = null,
) {
    companion object {
        fun parse(text: String): PlanningCommand? {
            val trimmed = text.trimStart()
            // Rejects words like "/planner": the prefix must end the text or be followed by
            // whitespace.
            if (!trimmed.startsWith("/plan") || trimmed.length > 5 && !trimmed[5].isWhitespace()) return null
            val rest = trimmed.drop(5)
            // Drops only the one separator after the prefix, two characters for CRLF.
            val content = rest.drop(if (rest.startsWith("\r\n")) 2 else 1)
            return when {
                rest.trim() == "off" -> PlanningCommand("exit_plan")
                rest.isBlank() -> PlanningCommand("enter_plan")
                else -> PlanningCommand("submit_task", content)
            }
        }
    }
}
