/*
 * Sticky Ctrl and Alt flags, cleared after the next write.
 */
package com.allevex.app.feature.terminal

data class TerminalModifierState(
    val ctrl: Boolean = false,
    val alt: Boolean = false,
)
