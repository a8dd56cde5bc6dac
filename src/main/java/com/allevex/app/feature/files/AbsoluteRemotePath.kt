/*
 * Holds a remote path as a Windows flag, a prefix and ordered segments.
 */
package com.allevex.app.feature.files

internal data class AbsoluteRemotePath(
    val windows: Boolean,
    val prefix: String,
    val segments: List<String>,
)
