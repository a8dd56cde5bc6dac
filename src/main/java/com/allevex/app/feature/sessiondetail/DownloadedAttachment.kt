/*
 * Holds a downloaded file's bytes with its id, name, media type, size and SHA-256.
 */
package com.allevex.app.feature.sessiondetail

data class DownloadedAttachment(
    val fileId: String,
    val name: String,
    val mediaType: String,
    val size: Long,
    val sha256: String,
    val bytes: ByteArray
)
