/*
 * Classifies names and paths as images by their lowercased extension, and sets per-message image
 * count and byte limits.
 */
package com.allevex.app.feature.files

import java.util.Locale

const val MAX_WORKSPACE_IMAGES_PER_MESSAGE = 3
/**
 * 16 × 1024 × 1024 = 16,777,216 bytes.
 */
const val MAX_INLINE_WORKSPACE_IMAGE_BYTES = 16L * 1024L * 1024L

private val imageFileExtensions = setOf(
    "png",
    "jpg",
    "jpeg",
    "webp",
    "gif",
    "bmp",
    "heic",
    "heif",
)

fun isImageFileName(name: String): Boolean {
    // A name with no dot gives an empty extension and fails, so "photo" is false, while "A.PNG"
    // lowercases to "png" and matches.
    val extension = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
    return extension in imageFileExtensions
}

/**
 * Both separators are stripped, so "dir\\sub/img.JPG" checks only "img.JPG".
 */
fun isImageFilePath(path: String): Boolean =
    isImageFileName(path.substringAfterLast('/').substringAfterLast('\\'))
