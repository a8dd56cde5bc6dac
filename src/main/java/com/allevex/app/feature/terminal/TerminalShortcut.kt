/*
 * Shortcut-bar keys, each with a display label and the bytes written to the shell.
 */
package com.allevex.app.feature.terminal

enum class TerminalShortcut(
    val label: String,
    val sequence: String,
) {
    Esc("ESC", "\u001B"),
    Slash("/", "/"),
    Dash("-", "-"),
    Home("HOME", "\u001B[H"),
    Up("↑", "\u001B[A"),
    End("END", "\u001B[F"),
    PageUp("PGUP", "\u001B[5~"),
    Tab("TAB", "\t"),
    /**
     * Ctrl and Alt have empty sequences because send() toggles modifiers for them instead of
     * writing.
     */
    Ctrl("CTRL", ""),
    Alt("ALT", ""),
    Left("←", "\u001B[D"),
    Down("↓", "\u001B[B"),
    Right("→", "\u001B[C"),
    PageDown("PGDN", "\u001B[6~"),
}
