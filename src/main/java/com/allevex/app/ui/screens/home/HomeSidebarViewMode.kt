/*
 * Sidebar view modes kept as strings. normalize maps anything except exactly "session", including
 * null, to "project".
 */
package com.allevex.app.ui.screens.home

object HomeSidebarViewMode {
    const val Project: String = "project"
    const val Session: String = "session"

    fun normalize(value: String?): String = if (value == Session) Session else Project
}
