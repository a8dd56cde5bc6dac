/*
 * Holds an announcement; publishedAtMillis is computed once from publishedAt when the object is
 * built.
 */
package com.allevex.app.api

data class PublicAnnouncement(
  val markdown: String,
  val publishedAt: String
) {
  val publishedAtMillis: Long = announcementTimestamp(publishedAt)
}
