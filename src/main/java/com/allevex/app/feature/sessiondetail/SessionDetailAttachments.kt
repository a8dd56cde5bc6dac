package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.UploadFilePart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

// Attachment, share and edit calls of SessionDetailController, kept apart from its timeline members.

suspend fun SessionDetailController.uploadAttachments(sessionId: String, parts: List<UploadFilePart>): Result<List<TimelineAttachment>> =
    withContext(Dispatchers.IO) {
        runCatching { auth().let { SessionAttachmentTransfer(sessionsApi).upload(it.serverUrl, it.accessToken, sessionId, parts) } }
    }

fun SessionDetailController.imageRequest(sessionId: String, attachment: TimelineAttachment): AttachmentImageRequest =
    auth().let { SessionAttachmentTransfer(sessionsApi).imageRequest(it.serverUrl, it.accessToken, sessionId, attachment) }

suspend fun SessionDetailController.downloadAttachment(sessionId: String, attachment: TimelineAttachment): Result<DownloadedAttachment> =
    withContext(Dispatchers.IO) {
        runCatching { auth().let { SessionAttachmentTransfer(sessionsApi).download(it.serverUrl, it.accessToken, sessionId, attachment) } }
    }

/** scope is "session" or "reply" (with itemId); gives the share URL. */
suspend fun SessionDetailController.createShare(sessionId: String, scope: String, itemId: String?): Result<String> =
    withContext(Dispatchers.IO) {
        runCatching { auth().let { sessionsApi.createShare(it.serverUrl, it.accessToken, sessionId, scope, itemId) } }
    }

/** An edited user message is sent again as a new message with the edited text. */
suspend fun SessionDetailController.sendEditedMessage(sessionId: String, text: String): Result<Unit> =
    withContext(Dispatchers.IO) {
        runCatching { auth().let { sessionsApi.sendMessage(it.serverUrl, it.accessToken, sessionId, UUID.randomUUID().toString(), text, emptyList()) }; Unit }
    }

/** Writes the bytes to attachments/<fileId>/<name> under this folder, where the FileProvider can share them. */
suspend fun File.cacheDownloadedAttachment(downloaded: DownloadedAttachment): File = withContext(Dispatchers.IO) {
    val folder = File(this@cacheDownloadedAttachment, "attachments/${downloaded.fileId}").apply { mkdirs() }
    File(folder, File(downloaded.name).name.ifBlank { downloaded.fileId }).apply { writeBytes(downloaded.bytes) }
}
