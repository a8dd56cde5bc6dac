/*
 * Bundles a local File with its path, name, media type, size and sha256 string.
 */
package com.allevex.app.feature.files

import java.io.File

data class DownloadedFile(
    val path: String,
    val name: String,
    val mediaType: String,
    val size: Long,
    val sha256: String,
    val file: File,
)
