/*
 * Pairs a project with its row rectangle, an optional anchor rectangle and an expanded flag that
 * defaults to collapsed.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.ui.geometry.Rect
import com.allevex.app.model.AgentProject

data class HomeProjectActionMenu(
    val project: AgentProject,
    val rowBounds: Rect,
    val anchorBounds: Rect? = null,
    val expanded: Boolean = false,
)
