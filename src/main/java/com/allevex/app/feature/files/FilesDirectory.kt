/*
 * Pairs a directory path with its entries, which default to an empty list.
 */
package com.allevex.app.feature.files

data class FilesDirectory(
    val path: String,
    val entries: List<FileEntry> = emptyList(),
)
