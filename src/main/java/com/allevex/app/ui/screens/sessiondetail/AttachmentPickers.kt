/*
 * Lets the user add files, photos or camera shots to the message being composed, and uploads them.
 * Picker results go through addPickedAttachments, which enforces the limit and turns each uri into
 * a PendingAttachment with name, media type and size. It appends them to the shared list and
 * starts one upload per file. Each upload reports back by replacing the entry with the same id in
 * that list, so the list must hold the entry before its upload starts. Retry runs the same upload
 * again for one entry.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.allevex.app.R
import com.allevex.app.api.UploadFilePart
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.uploadAttachments
import com.allevex.app.feature.sessions.NewSessionDraft
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.URLConnection
import java.util.UUID

/** Most attachments one message can carry. */
internal const val MAX_PENDING_ATTACHMENTS = 10

/**
 * Any media type is accepted. If launching throws, for example when no activity can handle the
 * picker, the failure becomes a snackbar instead of a crash.
 */
internal fun openFilePicker(
    filePicker: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    runCatching { filePicker.launch(arrayOf("*/*")) }
        .onFailure { scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.session_file_picker_failed)) } }
}

/**
 * Only images are offered, and a launch failure shows the photo access message.
 */
internal fun openPhotoPicker(
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    runCatching { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
        .onFailure { scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.session_photo_access_required)) } }
}

/** Shows the camera when the permission is held, otherwise asks for it (the launcher's result shows it). */
internal fun openCamera(
    context: Context,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    showCameraState: MutableState<Boolean>,
) {
    // With the permission already held, the camera state flips at once; otherwise the permission
    // launcher asks and its own result decides.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        showCameraState.value = true
    } else {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

/** Photo-picker result. */
internal fun sessionDetailScreenLambda36(
    context: Context, attachments: MutableState<*>, scope: CoroutineScope, snackbarHostState: SnackbarHostState,
    draft: MutableState<*>, retryClientMessageId: MutableState<*>, composerDraftStore: SessionComposerDraftStore, composerDraftSessionId: String, sessionId: String,
    preparedSession: NewSessionDraft?, controller: SessionDetailController, items: List<*>,
): Any? = addPickedAttachments(context, attachments, scope, snackbarHostState, retryClientMessageId, sessionId, preparedSession, controller, items)

/** File-picker result. */
internal fun sessionDetailScreenLambda37(
    context: Context, attachments: MutableState<*>, scope: CoroutineScope, snackbarHostState: SnackbarHostState,
    draft: MutableState<*>, retryClientMessageId: MutableState<*>, composerDraftStore: SessionComposerDraftStore, composerDraftSessionId: String, sessionId: String,
    preparedSession: NewSessionDraft?, controller: SessionDetailController, items: List<*>,
): Any? = addPickedAttachments(context, attachments, scope, snackbarHostState, retryClientMessageId, sessionId, preparedSession, controller, items)

/**
 * Adds the picked files to the pending attachments and drops the retry client message id (a changed
 * message is a new one). Past the limit the pick is refused with its message; otherwise each new file
 * starts uploading.
 */
@Suppress("UNCHECKED_CAST")
private fun addPickedAttachments(
    context: Context, attachmentsState: MutableState<*>, scope: CoroutineScope, snackbarHostState: SnackbarHostState,
    retryClientMessageId: MutableState<*>, sessionId: String, preparedSession: NewSessionDraft?, controller: SessionDetailController, items: List<*>,
) {
    val attachments = attachmentsState as MutableState<List<PendingAttachment>>
    // Items that are not of type Uri are dropped.
    val uris = items.filterIsInstance<Uri>()
    // An empty pick, such as a cancelled picker, changes nothing, not even the retry id.
    if (uris.isEmpty()) return
    // The limit counts pending and new files together and refuses the whole pick. With 8 pending,
    // picking 3 gives 11 and adds none; picking 2 gives exactly 10 and is accepted.
    if (attachments.value.size + uris.size > MAX_PENDING_ATTACHMENTS) {
        scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.session_attachment_limit, MAX_PENDING_ATTACHMENTS)) }
        return
    }
    // Each uri gets a fresh random id, which the uploads later use to find their entry.
    val added = uris.map { context.pendingAttachment(it) }
    // Appended before any upload starts, so update() in uploadPendingAttachment finds the entries.
    attachments.value = attachments.value + added
    (retryClientMessageId as MutableState<String?>).value = null
    // Each file uploads on its own, so one failure marks only that entry.
    added.forEach { uploadPendingAttachment(attachments, sessionId, preparedSession, scope, context, controller, it, UploadPendingAttachmentPartJob(context, it)::invoke) }
}

/**
 * Name and size come from the provider's display name and size columns when it answers. Size stays
 * -1 when the query gives nothing, and a failing query is ignored.
 */
private fun Context.pendingAttachment(uri: Uri): PendingAttachment {
    var name: String? = null
    var size = -1L
    runCatching {
        // The projection fixes the column order read below: index 0 is the name, index 1 the size.
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
            if (it.moveToFirst()) { name = it.getString(0); size = it.getLong(1) }
        }
    }
    // Fallbacks in order are the display name, the last path segment after its final slash, then a
    // string resource. lastPathSegment is decoded, so a segment "primary%3ADCIM%2Fa.jpg" reads as
    // "primary:DCIM/a.jpg" and yields "a.jpg".
    val fileName = name ?: uri.lastPathSegment?.substringAfterLast('/') ?: getString(R.string.session_attachment_name_fallback)
    // The provider's type wins, then a guess from the file extension, then the generic binary
    // type.
    val mediaType = contentResolver.getType(uri) ?: URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"
    return PendingAttachment(UUID.randomUUID().toString(), uri, fileName, mediaType, size)
}

/** Reads the picked file into a part for the upload. */
internal suspend fun Context.uploadPart(attachment: PendingAttachment): UploadFilePart = withContext(Dispatchers.IO) {
    // The whole file is read into memory on the IO dispatcher. A provider returning no stream
    // throws IOException naming the file.
    val bytes = contentResolver.openInputStream(attachment.uri)?.use { it.readBytes() } ?: throw IOException("Could not read ${attachment.name}.")
    UploadFilePart(attachment.name, attachment.mediaType, bytes)
}

/**
 * Uploads one attachment to the session and records the outcome on it. A prepared session does not
 * exist yet: its files are read and sent with the create call instead.
 */
private fun uploadPendingAttachment(
    attachments: MutableState<List<PendingAttachment>>, sessionId: String, preparedSession: NewSessionDraft?,
    scope: CoroutineScope, context: Context, controller: SessionDetailController, attachment: PendingAttachment,
    part: suspend () -> UploadFilePart,
) {
    // Replaces only the entry with this attachment's id. If the user removed it meanwhile, the map
    // finds nothing and the update is dropped.
    fun update(change: (PendingAttachment) -> PendingAttachment) {
        attachments.value = attachments.value.map { if (it.id == attachment.id) change(it) else it }
    }
    // A prepared session has no server session yet, so the entry is marked Uploaded at once
    // without any network call.
    if (preparedSession != null) return update { it.copy(uploadState = AttachmentUploadState.Uploaded) }
    // Uploading is set before the coroutine starts, so the state shows at once.
    update { it.copy(uploadState = AttachmentUploadState.Uploading) }
    scope.launch {
        // Read, upload and getOrThrow failures all end in Failed. So does a response holding
        // anything other than exactly one uploaded file, since single() throws then.
        runCatching { part() }
            .mapCatching { controller.uploadAttachments(sessionId, listOf(it)).getOrThrow().single() }
            .onSuccess { uploaded -> update { it.copy(uploadState = AttachmentUploadState.Uploaded, uploaded = uploaded) } }
            .onFailure { update { it.copy(uploadState = AttachmentUploadState.Failed) } }
    }
}

@Suppress("FunctionName")
internal fun `SessionDetailScreen$retryPendingAttachment`(
    attachments: MutableState<List<PendingAttachment>>,
    retryClientMessageId: MutableState<String?>,
    draft: MutableState<String>,
    composerDraftStore: SessionComposerDraftStore,
    composerDraftSessionId: String?,
    sessionId: String,
    preparedSession: NewSessionDraft?,
    scope: CoroutineScope,
    context: Context,
    controller: SessionDetailController,
    attachment: PendingAttachment,
) {
    // Uses the existing entry's id, so the retry's Uploading, Uploaded or Failed states overwrite
    // that entry in place.
    uploadPendingAttachment(attachments, sessionId, preparedSession, scope, context, controller, attachment, UploadPendingAttachmentPartTask(context, attachment)::invoke)
}
