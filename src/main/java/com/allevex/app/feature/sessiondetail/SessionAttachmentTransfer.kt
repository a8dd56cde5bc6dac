/*
 * Moves session attachments through SessionsApi. Uploads are checked against the sent bytes before
 * becoming timeline attachments. Downloads pair the server's file data with the caller's media
 * type, and image requests pair a URL with the token and a cache key.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteUploadedAttachment
import com.allevex.app.api.SessionsApi
import com.allevex.app.api.UploadFilePart
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONException

internal class SessionAttachmentTransfer(
    private val sessionsApi: SessionsApi,
) {
    /**
     * An IOException from verification means the server's records did not match the parts sent.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
    fun upload(
        serverUrl: String,
        accessToken: String,
        sessionId: String,
        attachments: List<UploadFilePart>,
    ): List<TimelineAttachment> {
        return verifyUploadedAttachments(
            attachments = sessionsApi.uploadSessionAttachments(serverUrl, accessToken, sessionId, attachments),
            uploads = attachments,
        )
    }

    fun imageRequest(
        serverUrl: String,
        accessToken: String,
        sessionId: String,
        attachment: TimelineAttachment,
    ): AttachmentImageRequest {
        // The cache key joins session and file id, as in "attachment:s1:f9", so the same file id
        // in two sessions caches separately.
        return AttachmentImageRequest(
            url = sessionsApi.attachmentOpenUrl(serverUrl, sessionId, attachment.fileId),
            authorizationToken = accessToken,
            cacheKey = "attachment:$sessionId:${attachment.fileId}",
        )
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun download(
        serverUrl: String,
        accessToken: String,
        sessionId: String,
        attachment: TimelineAttachment,
    ): DownloadedAttachment {
        val remote = sessionsApi.downloadSessionAttachment(serverUrl, accessToken, sessionId, attachment.fileId)
        // The media type comes from the caller's attachment, while the other fields come from the
        // download response.
        return DownloadedAttachment(
            fileId = remote.fileId,
            name = remote.name,
            mediaType = attachment.mediaType,
            size = remote.size,
            sha256 = remote.sha256,
            bytes = remote.bytes,
        )
    }
}

/** The server's record of each upload must match what was sent: count, size and SHA-256. */
@Throws(IOException::class, NoSuchAlgorithmException::class)
internal fun verifyUploadedAttachments(attachments: List<RemoteUploadedAttachment>, uploads: List<UploadFilePart>): List<TimelineAttachment> {
    // The count is checked first because zip would silently drop the extra items of the longer
    // list.
    if (attachments.size != uploads.size) throw IOException("upload incomplete")
    return attachments.zip(uploads) { remote, upload ->
        if (remote.size != upload.bytes.size.toLong()) throw IOException("size mismatch: ${upload.name}")
        // The %02x format yields a lowercase hex digest, so the comparison below ignores case to
        // accept an uppercase server hash.
        val sha = MessageDigest.getInstance("SHA-256").digest(upload.bytes).joinToString("") { "%02x".format(it) }
        // A null server hash skips this check, and the locally computed hash is stored instead.
        if (remote.sha256 != null && !remote.sha256.equals(sha, ignoreCase = true)) throw IOException("sha256 mismatch: ${upload.name}")
        // An empty server name or media type falls back to the uploaded part's own value.
        TimelineAttachment(remote.fileId, remote.name.ifEmpty { upload.name }, remote.mediaType.ifEmpty { upload.mediaType }, remote.size, remote.sha256 ?: sha)
    }
}
