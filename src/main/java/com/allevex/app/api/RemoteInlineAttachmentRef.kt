/*
 * Describes one attachment whose content is carried inline as Base64 text, with its size and
 * SHA-256 digest.
 */
package com.allevex.app.api

data class RemoteInlineAttachmentRef(
    val fileId: String,
    val name: String,
    val mediaType: String,
    val size: Long,
    val sha256: String,
    val contentBase64: String,
)
