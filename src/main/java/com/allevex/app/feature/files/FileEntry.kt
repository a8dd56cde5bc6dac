/*
 * Describes one named entry at a path, marked as a directory or not, with an optional size.
 */
package com.allevex.app.feature.files

data class FileEntry(
    val name: String,
    val path: String,
    val isDirectory: Boolean,
    val size: Long?,
)
