/*
 * Holds a workspace path with an optional project id, null by default.
 */
package com.allevex.app.ui.screens.home

data class WorkspaceChoice(
    val path: String,
    val projectId: String? = null
)
