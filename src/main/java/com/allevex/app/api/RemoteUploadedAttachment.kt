/*
 * Immutable record of an uploaded attachment whose SHA-256 hash may be absent.
 */
package com.allevex.app.api

data class RemoteUploadedAttachment(
  val fileId: String,
  val name: String,
  val mediaType: String,
  val size: Long,
  val sha256: String? = null,
)
