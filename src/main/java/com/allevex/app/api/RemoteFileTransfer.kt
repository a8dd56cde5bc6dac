/*
 * Carries one file's path, name, size, SHA-256 digest, media type, transfer ID and download URL.
 */
package com.allevex.app.api

data class RemoteFileTransfer(
    val path: String,
    val name: String,
    val size: Long,
    val sha256: String,
    val mediaType: String,
    val transferId: String,
    val downloadUrl: String,
)
