package com.allevex.app.feature.files

private val windowsPrefix = Regex("^[A-Za-z]:")

internal fun parseRemotePath(path: String, windows: Boolean = false): AbsoluteRemotePath {
    val win = windows || windowsPrefix.containsMatchIn(path) || '\\' in path
    val prefix = if (win) windowsPrefix.find(path)?.value?.uppercase().orEmpty() else "/"
    val segments = path.removePrefix(prefix).split('/', '\\').filter { it.isNotEmpty() }
    return AbsoluteRemotePath(win, prefix, segments)
}

internal fun AbsoluteRemotePath.format(): String =
    if (windows) prefix + "\\" + segments.joinToString("\\") else "/" + segments.joinToString("/")

/** The folder above path; on Windows a drive root goes up to the drive overview (""), null at the top. */
internal fun parentRemotePath(path: String, deviceOs: String?): String? {
    if (path.isEmpty()) return null
    val parsed = parseRemotePath(path, deviceOs == "windows")
    return when {
        parsed.segments.isNotEmpty() -> parsed.copy(segments = parsed.segments.dropLast(1)).format()
        parsed.windows -> ""
        else -> null
    }
}

/** What a row shows for path: Windows paths with backslashes, the drive overview as its label. */
fun displayRemotePath(rootPath: String, path: String, deviceOs: String, windowsDriveOverviewLabel: String): String {
    val windows = deviceOs == "windows"
    if (path.isEmpty()) return if (windows) windowsDriveOverviewLabel else rootPath
    return if (windows) parseRemotePath(path, true).format() else path
}

/**
 * Resolves a path named in a message against the workspace; null when it leads outside it.
 * Windows paths compare case-insensitively.
 */
fun resolvePathInWorkspace(workspace: String, path: String): String? {
    val root = parseRemotePath(workspace)
    val absolute = path.startsWith("/") || path.startsWith("\\") || windowsPrefix.containsMatchIn(path)
    val raw = if (absolute) parseRemotePath(path, root.windows) else root.copy(segments = root.segments + path.split('/', '\\'))
    val segments = mutableListOf<String>()
    for (segment in raw.segments) {
        when (segment) {
            "", "." -> Unit
            ".." -> if (segments.isEmpty()) return null else segments.removeAt(segments.size - 1)
            else -> segments += segment
        }
    }
    val resolved = raw.copy(prefix = if (absolute) raw.prefix.ifEmpty { root.prefix } else root.prefix, segments = segments)
    val inside = resolved.windows == root.windows && resolved.prefix.equals(root.prefix, root.windows) &&
        resolved.segments.size >= root.segments.size &&
        root.segments.indices.all { resolved.segments[it].equals(root.segments[it], root.windows) }
    return if (inside) resolved.format() else null
}
