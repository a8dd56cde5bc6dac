package com.allevex.app.feature.files

import java.io.File

/** A downloaded file decoded for preview; text is null when the bytes are not UTF-8 text. */
data class TextFile(
    val path: String,
    val text: String?,
    val size: Long,
)

/** Decodes a downloaded file; bytes that are not UTF-8 text (or an image) give text null. */
fun readTextFile(file: File, path: String): TextFile {
    val text = if (isImageFilePath(path)) null else file.readBytes().toString(Charsets.UTF_8).takeIf { '\u0000' !in it && '\uFFFD' !in it }
    return TextFile(path, text, file.length())
}
