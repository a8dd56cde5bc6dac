/*
 * Turns the photo-picker launch into a no-argument callable that hands the stored launcher,
 * context, scope and snackbar host to openPhotoPicker.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class OpenPhotoPickerAction(
    private val photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit by {
    /**
     * The same four stored values are passed on every call, and this class keeps no other state
     * between calls.
     */
    openPhotoPicker(photoPicker, context, scope, snackbarHostState)
}
