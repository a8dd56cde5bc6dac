package com.allevex.app.feature.files

import com.allevex.app.api.ApiException
import com.allevex.app.api.FilesApi
import com.allevex.app.feature.auth.AuthSessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.security.MessageDigest

/** Largest file a text preview downloads. */
const val MAX_TEXT_PREVIEW_BYTES = 1024L * 1024L

/**
 * A device's files for the signed-in account: listings, and downloads kept in a cache under
 * [cacheRoot] (one folder per device, workspace and path).
 */
class FilesController(
    private val store: AuthSessionStore,
    private val cacheRoot: File,
    private val api: FilesApi = FilesApi(),
) {
    /** path null lists the device's root: its home folder, or the drive overview on Windows. */
    suspend fun listDirectory(connectorId: String, path: String?): Result<FilesDirectory> = withContext(Dispatchers.IO) {
        runCatching {
            val remote = api.listDirectory(store.readServerUrl(), store.readAccessToken(), connectorId, path)
            FilesDirectory(remote.path, remote.entries.map { FileEntry(it.name, it.path, it.isDirectory, it.size) })
        }
    }

    /**
     * Downloads a file for preview (text up to [MAX_TEXT_PREVIEW_BYTES], images up to
     * [MAX_INLINE_WORKSPACE_IMAGE_BYTES]) and decodes it.
     */
    suspend fun openTextFile(connectorId: String, workspace: String, path: String): Result<Pair<TextFile, File>> {
        val cap = if (isImageFilePath(path)) MAX_INLINE_WORKSPACE_IMAGE_BYTES else MAX_TEXT_PREVIEW_BYTES
        return downloadWorkspaceFile(connectorId, workspace, path, cacheRoot, true, cap).map { readTextFile(it.file, path) to it.file }
    }

    /** Where downloadWorkspaceFile keeps this file; it may not exist yet. */
    fun cachedWorkspaceFile(connectorId: String, workspace: String, path: String): File =
        cacheFile(cacheRoot, connectorId, workspace, path)

    /**
     * Fetches a file through a transfer and checks its size and SHA-256; with useCache a cached
     * copy with the same hash is used instead. Files above maxBytes are refused.
     */
    suspend fun downloadWorkspaceFile(
        connectorId: String,
        workspace: String,
        path: String,
        cacheDir: File,
        useCache: Boolean,
        maxBytes: Long,
    ): Result<DownloadedFile> = withContext(Dispatchers.IO) {
        runCatching {
            val serverUrl = store.readServerUrl()
            val token = store.readAccessToken()
            val transfer = api.createTransfer(serverUrl, token, connectorId, workspace.ifEmpty { null }, path, maxBytes)
            if (transfer.size > maxBytes) throw ApiException("The file is too large.", errorCode = "file_too_large")
            val target = cacheFile(cacheDir, connectorId, workspace, path)
            if (!useCache || !target.exists() || sha256(target.readBytes()) != transfer.sha256) {
                val bytes = api.downloadTransfer(serverUrl, token, transfer)
                if (bytes.size.toLong() != transfer.size || sha256(bytes) != transfer.sha256) {
                    throw ApiException("The downloaded file does not match.")
                }
                target.parentFile?.mkdirs()
                target.writeBytes(bytes)
            }
            DownloadedFile(transfer.path, transfer.name, transfer.mediaType, transfer.size, transfer.sha256, target)
        }
    }

    private fun cacheFile(dir: File, connectorId: String, workspace: String, path: String): File =
        File(File(dir, "workspace-files"), sha256("$connectorId\n$workspace\n$path".toByteArray()).take(32) + "/" +
            path.substringAfterLast('/').substringAfterLast('\\'))

    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
