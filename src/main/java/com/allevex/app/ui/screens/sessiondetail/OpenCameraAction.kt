/*
 * Wraps camera opening as a no-argument callable object: each call runs openCamera with the
 * context, permission launcher and camera-visibility state given at construction.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class OpenCameraAction(
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val showCameraState: MutableState<Boolean>,
) : () -> Unit by {
    openCamera(context, cameraPermissionLauncher, showCameraState)
}
