/*
 * Keys a session load by project id and archived flag, with data-class equality.
 */
package com.allevex.app.feature.sessions

data class ProjectSessionLoadKey(
    val projectId: String,
    val archived: Boolean
)
