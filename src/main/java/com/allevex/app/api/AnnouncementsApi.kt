/*
 * Fetches a server's current public announcement, or null when the reply has no announcement
 * object.
 */
package com.allevex.app.api

internal class AnnouncementsApi(private val client: ApiClient = ApiClient()) {
    fun current(serverUrl: String): PublicAnnouncement? {
        val announcement =
            client
                .getJson(serverUrl, "/announcement")
                .optJSONObject("announcement")
                ?: return null
        // Announcements with blank markdown or a publishedAtMillis of zero or less are dropped as
        // null.
        return PublicAnnouncement(
            markdown = announcement.optString("markdown", ""),
            publishedAt = announcement.optString("publishedAt", ""),
        ).takeIf { it.markdown.isNotBlank() && it.publishedAtMillis > 0L }
    }
}
