/*
 * Pairs a session with its row's on-screen bounds, plus an optional project-view flag and context
 * label.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.ui.geometry.Rect

import com.allevex.app.model.AgentSession

data class HomeSessionActionMenu(
    val session: AgentSession,
    val rowBounds: Rect,
    val projectView: Boolean = false,
    val contextLabel: String = "",
)
